/*
 * Lists event natures with one-letter codes and descriptions. toEntity maps a code back and
 * returns null for an unknown or null code.
 */
package br.com.zalleto.sip.persistence.entity;

/** Nature of a payroll event (EVENTOS.NATUREZA); toString gives the code, as the JPQL pastes it. */
public enum EventoNatureza {
    PROVENTO("P", "Provento"),
    DESCONTO("D", "Desconto"),
    VANTAGEM("V", "Vantagem");

    private final String codigo;
    private final String descricao;

    EventoNatureza(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() { return codigo; }

    public String getDescricao() { return descricao; }

    /**
     * Requires an exact match, so "p" or " P" gives null; EventoNaturezaConverter trims before it
     * calls here.
     */
    public static EventoNatureza toEntity(String codigo) {
        for (EventoNatureza n : values()) {
            if (n.codigo.equals(codigo)) {
                return n;
            }
        }
        return null;
    }

    @Override
    public String toString() { return codigo; }
}
