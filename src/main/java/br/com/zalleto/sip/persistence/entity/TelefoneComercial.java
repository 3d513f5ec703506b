/*
 * Embeds the worker's work phone into the worker row.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.Getter;
import lombok.Setter;

/** Work phone of a worker, as typed in (TRABALHADOR.TELEFONE_COMERCIAL). */
@Embeddable
@Getter
@Setter
public class TelefoneComercial implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the number as typed; no normalization happens in this class.
     */
    @Column(name = "TELEFONE_COMERCIAL")
    private String numeroOriginal;
}
