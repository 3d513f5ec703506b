/*
 * Maps one row of PONTO_WEB_ALTERACAO to a JPA entity with Lombok accessors and no logic of its
 * own. Each row ties a web punch, and optionally a time-card day, to a requested time, a
 * one-character status, and the time and person of its analysis. Code that writes it must keep
 * STATUS within the PontoWebStatus ids.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import lombok.Getter;
import lombok.Setter;

/** A worker's request to change a web punch (table PONTO_WEB_ALTERACAO); STATUS is a PontoWebStatus id. */
@Entity
@Table(name = "PONTO_WEB_ALTERACAO")
@Getter
@Setter
public class PontoWebAlteracao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * JPA fetches a ManyToOne eagerly by default, so loading a change also loads its web punch,
     * unlike the lazy time-card day below.
     */
    @ManyToOne
    @JoinColumn(name = "ID_PONTO_WEB")
    private PontoWeb pontoWeb;

    /** The time-card day the punch belongs to, when there is one. */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_PONTO")
    private Ponto ponto;

    /**
     * One character only, so a status id longer than that can't be stored.
     */
    @Column(name = "STATUS", length = 1)
    private String status;

    /** The time asked for. */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATAHORA")
    private Date dataHora;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_ANALISE")
    private Date dataAnalise;

    /**
     * Ten characters, the same width as REGISTRO in RpssHistoricoFinanceiro.
     */
    @Column(name = "REGISTRO_RESPONSAVEL", length = 10)
    private String registroResponsavel;
}
