/*
 * Lists the three homologation states; it carries no fields or behavior.
 */
package br.com.zalleto.sip.persistence.entity;

/** State of an eventual posted from outside, in its homologation. */
public enum SituacaoEventuaisExternos {
    AGUARDANDO, APROVADO, REJEITADO
}
