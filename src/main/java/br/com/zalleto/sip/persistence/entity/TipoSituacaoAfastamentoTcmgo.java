/*
 * Plain enum with no codes, so any stored form depends on its callers.
 */
package br.com.zalleto.sip.persistence.entity;

/** Kind of a TCM-GO leave code: a leave (with return) or a dismissal. */
public enum TipoSituacaoAfastamentoTcmgo {
    AFASTAMENTO, EXONERACAO
}
