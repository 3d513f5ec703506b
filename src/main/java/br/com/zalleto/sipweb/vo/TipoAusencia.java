/*
 * Enumerates the absence kinds, each with a numeric id and a display text.
 */
package br.com.zalleto.sipweb.vo;

/** Kinds of absence in the attendance feed; the id is FrequenciaVO.tipo. */
public enum TipoAusencia {
    FERIAS(1, "Férias"), AFASTAMENTO(2, "Afastamento"), FALTA(3, "Falta"), LICENCA_PREMIO(4, "Licença-prêmio");

    private final Integer id;
    private final String descricao;

    TipoAusencia(Integer id, String descricao) {
        this.id = id;
        this.descricao = descricao;
    }

    public Integer getId() { return id; }

    public String getDescricao() { return descricao; }

    public boolean isAfastamento() { return this == AFASTAMENTO; }

    /**
     * Scans values() in order and returns the first constant with an equal id, so of(3) gives
     * FALLA's neighbour FALTA; an unknown id, or null, matches nothing and yields null, which
     * callers must check.
     */
    public static TipoAusencia of(Integer id) {
        for (TipoAusencia t : values()) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }
}
