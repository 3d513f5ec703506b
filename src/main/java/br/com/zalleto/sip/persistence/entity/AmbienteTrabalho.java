/*
 * JPA entity for a work environment, keyed by the embedded entity and code, with a name.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A work environment of an entity. */
@Entity
@Table(name = "AMBIENTE_TRABALHO")
@Getter
@Setter
public class AmbienteTrabalho implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private AmbienteTrabalhoPK ambienteTrabalhoPK;

    @Column(name = "NOME")
    private String nome;
}
