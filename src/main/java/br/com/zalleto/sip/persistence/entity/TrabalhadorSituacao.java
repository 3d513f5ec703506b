/*
 * Maps the one-character worker situation codes to constants. It offers lookup by code and turns a
 * list of constants into the list of codes that queries use.
 */
package br.com.zalleto.sip.persistence.entity;

import java.util.ArrayList;
import java.util.List;

/** Situation of a worker (TRABALHADOR.SITUACAO). */
public enum TrabalhadorSituacao {
    NORMAL("1", "Normal"),
    AFASTADO("2", "Afastado"),
    DESLIGADO("3", "Desligado");

    private final String codigo;
    private final String descricao;

    TrabalhadorSituacao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() { return codigo; }

    public String getDescricao() { return descricao; }

    /**
     * The match is exact and untrimmed: get("2") gives AFASTADO, while null, " 2" or "9" give
     * null.
     */
    public static TrabalhadorSituacao get(String codigo) {
        for (TrabalhadorSituacao s : values()) {
            if (s.codigo.equals(codigo)) {
                return s;
            }
        }
        return null;
    }

    /** Situations of a worker still bound to the entity. */
    public static TrabalhadorSituacao[] getAtivos() {
        // A new array is built on each call, so a caller that changes it does not affect later
        // calls.
        return new TrabalhadorSituacao[]{NORMAL, AFASTADO};
    }

    /**
     * Keeps input order and duplicates, e.g. [DESLIGADO, NORMAL] gives ["3", "1"]; the list must
     * not be null.
     */
    public static List<String> getCodigos(List<TrabalhadorSituacao> situacoes) {
        List<String> codigos = new ArrayList<>();
        for (TrabalhadorSituacao s : situacoes) {
            codigos.add(s.codigo);
        }
        return codigos;
    }
}
