/*
 * Maps the pension scheme constants to one-character codes and converts them to and from a JPA
 * column.
 */
package br.com.zalleto.sip.persistence.entity;

import javax.persistence.AttributeConverter;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** Pension scheme of a link: general (RGPS) or the municipality's own (RPPS). */
@Getter
@AllArgsConstructor
public enum VinculoTabelaPrevidencia {

    TABELA_RGPS("1"), TABELA_RPPS("2");

    private final String codigo;

    @javax.persistence.Converter
    public static class Converter implements AttributeConverter<VinculoTabelaPrevidencia, String> {

        @Override
        public String convertToDatabaseColumn(VinculoTabelaPrevidencia v) {
            // A null attribute is stored as a null column.
            return v == null ? null : v.codigo;
        }

        @Override
        public VinculoTabelaPrevidencia convertToEntityAttribute(String codigo) {
            // The match is exact: "1" gives TABELA_RGPS and "2" gives TABELA_RPPS, while null or
            // any other value gives null.
            for (VinculoTabelaPrevidencia v : values()) {
                if (v.codigo.equals(codigo)) {
                    return v;
                }
            }
            return null;
        }
    }
}
