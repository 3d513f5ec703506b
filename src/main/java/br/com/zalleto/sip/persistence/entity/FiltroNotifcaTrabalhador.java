/*
 * Each kind carries a fixed id from 1 to 4 that does not depend on declaration order, so
 * reordering the constants keeps stored values valid.
 */
package br.com.zalleto.sip.persistence.entity;

/** What a filter of a worker notification matches: the id is kept in the filter's TIPO. */
public enum FiltroNotifcaTrabalhador {
    TRABALHADOR(1), LOCAL(2), DIVISAO(3), CARGO(4);

    private final Integer id;

    FiltroNotifcaTrabalhador(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
