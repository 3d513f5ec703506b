/*
 * Maps a named work location of an entity, identified by the entity code and the location code
 * held in its embedded key.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** Row of LOCAL_TRABALHO (per entity). */
@Entity
@Table(name = "LOCAL_TRABALHO")
@Getter
@Setter
public class LocalTrabalho implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private LocalTrabalhoPK localTrabalhoPK;

    @Column(name = "NOME")
    private String nome;
}
