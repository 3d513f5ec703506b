/*
 * Three audit actions whose stored code is their ordinal: INCLUIU 0, EXCLUIU 1, ALTEROU 2.
 */
package br.com.zalleto.sip.persistence.entity;

/** Action of an audit entry; stored by ordinal in SIPLOG.ACAO, so the order is the code. */
public enum SiplogAction {
    INCLUIU, EXCLUIU, ALTEROU
}
