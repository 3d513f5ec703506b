/*
 * Ids run from 1 to 6 in punch order: odd ids are entries and even ids are exits.
 */
package br.com.zalleto.sip.persistence.enums;

/** Slot of a punch in the day; the id is PONTO_WEB.TIPO. */
public enum PontoWebTipo {
    ENTRADA1(1), SAIDA1(2), ENTRADA2(3), SAIDA2(4), ENTRADA3(5), SAIDA3(6);

    private final Integer id;

    PontoWebTipo(Integer id) { this.id = id; }

    public Integer getId() { return id; }
}
