/*
 * Plain enum; the second constant's name contains an accented letter.
 */
package br.com.zalleto.sip.persistence.enums.geral;

/** Order of a listing: by date or by name. */
public enum OrdemConsulta {
    DATA, ALFABÉTICA
}
