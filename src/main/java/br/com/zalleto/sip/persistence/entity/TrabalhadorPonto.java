/*
 * Embeddable holding the time-card number and the web-punch permission, both stored in the
 * worker's TRABALHADOR row.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Embeddable;
import lombok.Getter;
import lombok.Setter;

/** Time-clock data of a worker, kept in TRABALHADOR. */
@Embeddable
@Getter
@Setter
public class TrabalhadorPonto implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "NUMEROCARTAO")
    private String numeroCartao;

    /**
     * This is the writable mapping of PONTO_WEB_AUTORIZADO; Trabalhador.pontoWebAutorizadoCodigo
     * reads the same column but never writes it.
     */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "PONTO_WEB_AUTORIZADO", length = 1)
    private Boolean pontoWebAutorizado;
}
