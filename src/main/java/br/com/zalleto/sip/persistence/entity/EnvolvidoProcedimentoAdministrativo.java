/*
 * Maps ENVOLVIDO_PROC_ADM, keyed by entity, registration and procedure id, with a note for each
 * involved worker.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker involved in an administrative procedure (table ENVOLVIDO_PROC_ADM). */
@Entity
@Table(name = "ENVOLVIDO_PROC_ADM")
@Getter
@Setter
public class EnvolvidoProcedimentoAdministrativo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the key columns. EMPRESA and REGISTRO are written only through this key, because the
     * worker link below is read-only.
     */
    @EmbeddedId
    private EnvolvidoProcedimentoAdministrativoPK envolvidoProcedimentoAdministrativoPK;

    @Column(name = "OBSERVACAO", length = 200)
    private String observacao;

    /** Eager: the list of involved people shows their names. */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;
}
