/*
 * How often an entry is paid; UNICO is the only value.
 */
package br.com.zalleto.sip.persistence.entity;

/** How often an eventual entry is paid. */
public enum TipoControleEventuaisDiversos {
    UNICO
}
