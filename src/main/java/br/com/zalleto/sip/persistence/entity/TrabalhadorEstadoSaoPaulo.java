/*
 * Embeddable holding a column specific to São Paulo state entities, mapped into the worker's own
 * row so that nothing is stored elsewhere.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.Getter;
import lombok.Setter;

/** State data of workers of São Paulo state entities (SMA_ columns of TRABALHADOR). */
@Embeddable
@Getter
@Setter
public class TrabalhadorEstadoSaoPaulo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "SMA_UNIDADE_ADMINISTRATIVA")
    private String unidadeAdministrativa;
}
