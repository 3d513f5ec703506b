/*
 * Lists event classifications with their two-character codes and converts them to and from the
 * column. It also names the classifications that are left out of the movement lists.
 */
package br.com.zalleto.sip.persistence.entity;

import java.util.Arrays;
import java.util.List;
import javax.persistence.AttributeConverter;

/** Classification of a payroll event (EVENTOS.CLASSIFICACAO, MOVIMENTO.CLASSIFICACAO). */
public enum EventoClassificacao {
    NORMAL("00"),
    FALTA("07"),
    BASE_CALCULO("10"),
    INDICADOR("11"),
    CESTA_BASICA("12"),
    CONVENIO_CONSIGNACAO("14"),
    FALTA_ABONADA("23");

    private final String id;

    EventoClassificacao(String id) {
        this.id = id;
    }

    public String getId() { return id; }

    /**
     * Codes match as whole strings, so of("07") is FALTA but of("7") is null. Null gives null too.
     */
    public static EventoClassificacao of(String id) {
        for (EventoClassificacao c : values()) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** Classifications whose events are not shown among the movements (bases and indicators). */
    public static List<EventoClassificacao> getOcultosNoMovimento() {
        // Returns a new fixed-size list on each call; adding to it throws
        // UnsupportedOperationException.
        return Arrays.asList(BASE_CALCULO, INDICADOR);
    }

    @javax.persistence.Converter
    public static class Converter implements AttributeConverter<EventoClassificacao, String> {
        @Override
        public String convertToDatabaseColumn(EventoClassificacao value) { return value == null ? null : value.id; }

        /**
         * Trims first, so a stored "07 " still maps to FALTA.
         */
        @Override
        public EventoClassificacao convertToEntityAttribute(String value) { return value == null ? null : of(value.trim()); }
    }
}
