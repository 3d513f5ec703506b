/*
 * Reference states, each with a text code, plus a JPA converter that stores the code as an integer
 * column. The converter declares no autoApply, so entity fields must name it with @Convert.
 */
package br.com.zalleto.sip.persistence.entity;

import javax.persistence.AttributeConverter;

/** Situation of a reference (REFERENCIA.SITUACAO, numeric: JPQL compares it with 0). */
public enum SituacaoReferencia {
    NORMAL("0"), CANCELADA("1");

    private final String codigo;

    SituacaoReferencia(String codigo) { this.codigo = codigo; }

    public String getCodigo() { return codigo; }

    @javax.persistence.Converter
    public static class Converter implements AttributeConverter<SituacaoReferencia, Integer> {
        @Override
        public Integer convertToDatabaseColumn(SituacaoReferencia value) { return value == null ? null : Integer.valueOf(value.codigo); }

        @Override
        public SituacaoReferencia convertToEntityAttribute(Integer value) {
            // Searches the constants by text: 1 becomes "1", which matches CANCELADA. Null or any
            // unknown number, such as 7, gives null.
            for (SituacaoReferencia s : values()) {
                if (value != null && s.codigo.equals(value.toString())) {
                    return s;
                }
            }
            return null;
        }
    }
}
