/*
 * Groups the calculation columns of EMPRESA for embedding in Entidade; it has no table of its own.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.Getter;
import lombok.Setter;

/** Calculation settings of an entity (columns of EMPRESA). */
@Embeddable
@Getter
@Setter
public class EntidadeCalculo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The mayor's pay, ceiling of the entity's pay. */
    @Column(name = "BASEPREFEITO")
    private Double basePrefeito;
}
