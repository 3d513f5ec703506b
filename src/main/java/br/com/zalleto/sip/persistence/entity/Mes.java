/*
 * Maps a payroll month keyed by year and month, linking lazily to the MESES row of the same month
 * number for its name.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A payroll month (table MES). */
@Entity
@Table(name = "MES")
@Getter
@Setter
public class Mes implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private MesPK mesPK;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "MES", referencedColumnName = "MES", insertable = false, updatable = false)
    private Meses meses;
}
