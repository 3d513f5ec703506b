/*
 * Maps a punch read from a clock's AFD file, keyed by NSR, with the worker's key columns, the
 * punch instant and its date. The worker relation only reads EMPRESA and REGISTRO.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import lombok.Getter;
import lombok.Setter;

/** A punch read from a time clock's AFD file (table PONTO_AFD_BATIDAS). */
@Entity
@Table(name = "PONTO_AFD_BATIDAS")
@Getter
@Setter
public class PontoAfdBatidas implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * As the primary key, each NSR is stored only once in this table, and a second punch with the
     * same NSR refers to the same row.
     */
    @Id
    @Column(name = "NSR")
    private Integer nsr;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    /**
     * dataHora and data are separate columns and nothing here derives one from the other, so both
     * must be set.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATAHORA")
    private Date dataHora;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA")
    private Date data;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;
}
