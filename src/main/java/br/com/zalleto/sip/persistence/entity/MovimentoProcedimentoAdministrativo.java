/*
 * Maps one step of an administrative procedure, with its type, time, text and attached documents.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A step in the course of an administrative procedure (table MOV_PROC_ADM). */
@Entity
@Table(name = "MOV_PROC_ADM")
@Getter
@Setter
public class MovimentoProcedimentoAdministrativo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 0 until saved; then drawn from GEN_MOV_PROC_ADM. */
    @Id
    @Column(name = "ID")
    private int id;

    @Column(name = "ID_PROC_ADM")
    private int procAdmId;

    /**
     * TIPO_MOVIMENTO is written from this id; the tipoMovimento link reads the same column and
     * cannot set it.
     */
    @Column(name = "TIPO_MOVIMENTO")
    private int tipoMovimentoId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TIPO_MOVIMENTO", insertable = false, updatable = false)
    private TipoMovimentoProcedimentoAdministrativo tipoMovimento;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_HORA")
    private Date dataHora;

    @Column(name = "TEXTO", length = 2000)
    private String texto;

    /**
     * Deleting the step through JPA also deletes its documents; the list is loaded by
     * ID_MOV_PROC_ADM, but adding to it does not fill that column.
     */
    @OneToMany(cascade = CascadeType.REMOVE)
    @JoinColumn(name = "ID_MOV_PROC_ADM", insertable = false, updatable = false)
    private List<DocumentoMovimentoProcedimentoAdministrativo> docMovProcAdms;
}
