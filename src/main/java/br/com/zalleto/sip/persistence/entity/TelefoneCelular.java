/*
 * Embeds the worker's mobile number into the worker row.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.Getter;
import lombok.Setter;

/** Mobile phone of a worker, as typed in (TRABALHADOR.CELULAR). */
@Embeddable
@Getter
@Setter
public class TelefoneCelular implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept exactly as typed, with no formatting or validation applied here.
     */
    @Column(name = "CELULAR")
    private String numeroOriginal;
}
