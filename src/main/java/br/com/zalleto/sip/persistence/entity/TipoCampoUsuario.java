/*
 * Stored by ordinal: adding constants at the end is harmless, but reordering them changes existing
 * data.
 */
package br.com.zalleto.sip.persistence.entity;

/** Type of a user-defined field, stored by ordinal. */
public enum TipoCampoUsuario {
    CampoUsuarioTexto, CampoUsuarioData, CampoUsuarioInteiro, CampoUsuarioMoeda, CampoUsuarioBoolean, CampoUsuarioCombo
}
