/*
 * Lists the medical exam kinds; the enum carries no fields or behavior.
 */
package br.com.zalleto.sip.persistence.entity;

/** Kinds of occupational medical exam. */
public enum TipoExameEnum {
    ADMISSIONAL, PERIODICO, RETORNO_AO_TRABALHO, MUDANCA_DE_FUNCAO, DEMISSIONAL, PERICIA
}
