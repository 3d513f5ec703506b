/*
 * Maps a JORNADA_DIA row by its integer ID, the single column this entity reads or writes,
 * assigned by the caller since no generator is declared.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** Expected times of one day of a working-hours scheme (table JORNADA_DIA). */
@Entity
@Table(name = "JORNADA_DIA")
@Getter
@Setter
public class JornadaDia implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;
}
