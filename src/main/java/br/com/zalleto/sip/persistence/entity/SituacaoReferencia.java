package br.com.zalleto.sip.persistence.entity;

import javax.persistence.AttributeConverter;

/** Situation of a reference (REFERENCIA.SITUACAO). */
public enum SituacaoReferencia {
    NORMAL("0"), CANCELADA("C");

    private final String codigo;

    SituacaoReferencia(String codigo) { this.codigo = codigo; }

    public String getCodigo() { return codigo; }

    @javax.persistence.Converter
    public static class Converter implements AttributeConverter<SituacaoReferencia, String> {
        @Override
        public String convertToDatabaseColumn(SituacaoReferencia value) { return value == null ? null : value.codigo; }

        @Override
        public SituacaoReferencia convertToEntityAttribute(String value) {
            for (SituacaoReferencia s : values()) {
                if (value != null && s.codigo.equals(value.trim())) {
                    return s;
                }
            }
            return null;
        }
    }
}
