/*
 * Enum with a single service kind, whose id 1 selects its configuration row.
 */
package br.com.zalleto.sip.persistence.enums.admin;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** SCPI web services whose address is kept in ScpiWsConfig (tipo = id). */
@Getter
@AllArgsConstructor
public enum TipoWsScpi {

    ISVSCPI(1);

    private final Integer id;
}
