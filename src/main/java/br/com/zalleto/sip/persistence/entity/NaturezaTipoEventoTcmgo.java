/*
 * Two-valued classification of a TCM-GO pay item type.
 */
package br.com.zalleto.sip.persistence.entity;

/** Whether a TCM-GO pay item type is a remuneration or a discount. */
public enum NaturezaTipoEventoTcmgo {
    REMUNERACAO, DESCONTO
}
