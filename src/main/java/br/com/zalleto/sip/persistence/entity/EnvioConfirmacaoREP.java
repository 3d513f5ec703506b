/*
 * Three choices: no confirmation, confirmation by e-mail, or confirmation by SMS.
 */
package br.com.zalleto.sip.persistence.entity;

/** How a web time-clock punch is confirmed to the worker. */
public enum EnvioConfirmacaoREP {
    NENHUM, EMAIL, SMS
}
