/*
 * Lists the entity kinds with their numeric codes and labels, and converts between a kind and the
 * integer in EMPRESA.TIPO. The codes are sparse, so ordinals cannot stand in for them:
 * ENTIDADE_ESTADUAL is code 10 but ordinal 7.
 */
package br.com.zalleto.sip.persistence.entity;

import javax.persistence.AttributeConverter;

/** Kind of entity (EMPRESA.TIPO). */
public enum EntidadeTipo {
    PREFEITURA(1, "Prefeitura"),
    CAMARA(2, "Câmara"),
    AUTARQUIA_EDUCACIONAL(3, "Autarquia Educacional"),
    FUNDACAO(4, "Fundação"),
    EMPRESA_PUBLICA(5, "Empresa Pública"),
    EMPRESA_PRIVADA(6, "Empresa Privada"),
    SAUDE_PUBLICA(7, "Saúde Pública"),
    ENTIDADE_ESTADUAL(10, "Entidade Estadual"),
    PREVIDENCIA_MUNICIPAL(25, "Previdência Municipal");

    private final Integer codigo;
    private final String label;

    EntidadeTipo(Integer codigo, String label) {
        this.codigo = codigo;
        this.label = label;
    }

    public String getLabel() { return label; }

    /**
     * Does a linear search by code, and an unknown or null code gives null. For example, of(8) and
     * of(null) both return null, because no constant has code 8 and equals(null) is false.
     */
    public static EntidadeTipo of(Integer codigo) {
        for (EntidadeTipo t : values()) {
            if (t.codigo.equals(codigo)) {
                return t;
            }
        }
        return null;
    }

    @javax.persistence.Converter
    public static class Converter implements AttributeConverter<EntidadeTipo, Integer> {
        @Override
        public Integer convertToDatabaseColumn(EntidadeTipo value) { return value == null ? null : value.codigo; }

        @Override
        public EntidadeTipo convertToEntityAttribute(Integer value) { return value == null ? null : of(value); }
    }
}
