/*
 * Course states, each with a display label and an id taken from its ordinal.
 */
package br.com.zalleto.sip.persistence.entity;

/** Situation of a higher-education course, stored by ordinal (the id). */
public enum SituacaoEnsinoSuperior {
    CURSANDO("Cursando"), CONCLUIDO("Concluído"), TRANCADO("Trancado");

    private final String label;

    SituacaoEnsinoSuperior(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getId() {
        // CURSANDO gives 0, CONCLUIDO 1 and TRANCADO 2. Reordering the constants changes the
        // stored ids.
        return ordinal();
    }
}
