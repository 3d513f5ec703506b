/*
 * Identifies a Bases row by entity code, worker registro and reference number.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Key of a payroll result: entity, worker and reference. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
public class BasesPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EMPRESA", length = 3)
    private String entidade;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    /**
     * Bases.referenciaCodigo and its referencia link read this same column without writing it.
     */
    @Column(name = "REFERENCIA")
    private Integer referencia;
}
