/*
 * Ways a form question is answered, persisted by constant name.
 */
package br.com.zalleto.sip.persistence.entity;

/** How a form question is answered. */
public enum PericiaFormularioTipoOpcao {
    NENHUM, UNICA_ESCOLHA, MULTIPLA_ESCOLHA
}
