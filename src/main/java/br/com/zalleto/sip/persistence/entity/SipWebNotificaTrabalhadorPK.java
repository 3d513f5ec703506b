/*
 * Composite key of an entity code and an id. equals and hashCode cover both, as JPA requires of a
 * key, and only the default constructor exists.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/** Key of a worker notification: entity and id. */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class SipWebNotificaTrabalhadorPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EMPRESA", length = 3)
    private String empresa;

    @Column(name = "ID")
    private Integer id;
}
