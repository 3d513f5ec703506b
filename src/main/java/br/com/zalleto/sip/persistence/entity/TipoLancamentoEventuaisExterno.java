/*
 * The unit an outside entry's value is given in.
 */
package br.com.zalleto.sip.persistence.entity;

/** What the value of an outside eventual is. */
public enum TipoLancamentoEventuaisExterno {
    QUANTIDADE, PORCENTAGEM, VALOR, HORA, DIA, DECIMAL
}
