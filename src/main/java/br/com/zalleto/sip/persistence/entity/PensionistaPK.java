/*
 * Composite primary key for a pension, made of three string columns and embedded by the entity
 * that owns it. Lombok's equals and hashCode compare all three fields, which JPA needs so that
 * equal keys resolve to the same row.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Key of a pension: entity, the deceased worker's and the pensioner's registrations. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class PensionistaPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EMPRESA", length = 3)
    private String entidade;

    @Column(name = "REGISTROMORTO", length = 10)
    private String registromorto;

    /**
     * The all-args constructor takes entidade, registromorto and registropensionista, in that
     * order of declaration.
     */
    @Column(name = "REGISTROPENSIONISTA", length = 10)
    private String registropensionista;
}
