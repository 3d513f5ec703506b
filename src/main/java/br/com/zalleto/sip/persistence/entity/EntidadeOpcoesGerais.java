/*
 * Embeds the general-option columns of the same row into Entidade. It keeps only an event code,
 * not a link to the event.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.Getter;
import lombok.Setter;

/** General options of an entity. */
@Embeddable
@Getter
@Setter
public class EntidadeOpcoesGerais implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EVENTO_CONVENIO_TETO")
    private String eventoConvenioTetoCodigo;
}
