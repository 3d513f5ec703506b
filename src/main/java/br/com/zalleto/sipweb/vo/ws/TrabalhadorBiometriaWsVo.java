/*
 * Immutable, serializable pair of a time-card number and a fingerprint template, set once through
 * the Lombok all-arguments constructor in field order and read by getters.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** A fingerprint template of a worker, by time-card number. */
@Getter
@AllArgsConstructor
public class TrabalhadorBiometriaWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numeroCartao;
    private String digital;
}
