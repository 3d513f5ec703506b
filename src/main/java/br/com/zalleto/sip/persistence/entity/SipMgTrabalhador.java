/*
 * Maps the TCE-MG data kept per worker: the registration sent to the tribunal and the classroom
 * flag, keyed like the worker itself.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's TCE-MG data (table TRABALHADOR_TCEMG). */
@Entity
@Table(name = "TRABALHADOR_TCEMG")
@Getter
@Setter
public class SipMgTrabalhador implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Uses the same composite key as the worker, so there is at most one row per worker.
     */
    @EmbeddedId
    private TrabalhadorPK trabalhadorPK;

    /** The worker's registration number as sent to the TCE, when it differs. */
    @Column(name = "REGISTRO_TCE")
    private String registroTce;

    /** Teaches in a classroom: S or N, as the FLPGO file writes it. */
    @Column(name = "EXERCE_SALA_AULA", length = 1)
    private String exerceSalaAula;
}
