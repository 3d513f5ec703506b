/*
 * Embedded id of FeriasMovimento. Lombok's equals and hashCode over entity, registration and item
 * give the value identity JPA uses to match entries in the persistence context.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Key of a vacation movement: entity, registration and item. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
public class FeriasMovimentoPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EMPRESA", length = 3)
    private String entidade;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "ITEM")
    private Integer item;
}
