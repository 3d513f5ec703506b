/*
 * Key of a dependant; equals and hashCode compare entity, register and item.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/** Key of a Dependente: worker and item. */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class DependentePK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EMPRESA", length = 3)
    private String entidade;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    /**
     * A primitive short, so it is 0 until set; it tells apart the dependants of one worker.
     */
    @Column(name = "ITEM")
    private short item;
}
