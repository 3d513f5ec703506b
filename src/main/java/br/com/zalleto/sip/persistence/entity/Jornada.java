/*
 * Maps a working-hours scheme by the composite key JornadaPK, entity plus a short code, so one
 * code may repeat across entities; only its name is mapped beside the key.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** A working-hours scheme of an entity (table JORNADA). */
@Entity
@Table(name = "JORNADA")
@Getter
@Setter
public class Jornada implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private JornadaPK jornadaPK;

    @Column(name = "NOME")
    private String nome;
}
