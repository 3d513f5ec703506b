/*
 * Three transport modes, none, SSL and TLS, with no codes or behaviour attached.
 */
package br.com.zalleto.sip.persistence.entity;

/** Transport security of the entity's SMTP account. */
public enum SipMailSecurityType {
    NENHUM, SSL, TLS
}
