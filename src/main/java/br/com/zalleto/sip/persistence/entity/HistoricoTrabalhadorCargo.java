/*
 * Maps one career-history row: entity, registration, new and previous post codes, document number,
 * and the dates of the document, taking office, start and end. Read-only links resolve the worker,
 * entity, post and current and previous divisions from the same columns. historicoAnterior chains
 * each row to the one before it, so a worker's history can be walked backwards.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A step of a worker's career: the post held from a document on (table HISTORICO_CARGO). */
@Entity
@Table(name = "HISTORICO_CARGO")
@Getter
@Setter
public class HistoricoTrabalhadorCargo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "CARGO", length = 10)
    private String cargoCodigo;

    @Column(name = "CARGO_ANTERIOR", length = 10)
    private String cargoAnteriorCodigo;

    @Column(name = "NUMERO_DOCUMENTO")
    private String numeroDocumento;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTDOCUMENTO")
    private Date dataDocumento;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTPOSSE")
    private Date dataPosse;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTEXERCICIO")
    private Date dataExercicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTTERMINO")
    private Date dataTermino;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EMPRESA", insertable = false, updatable = false)
    private Entidade entidade;

    /**
     * Cargo and Divisao are keyed by EMPRESA and CODIGO together, so each join pairs this row's
     * EMPRESA with the matching code column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CARGO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Cargo cargo;

    /**
     * DIVISAO and DIVISAO_ANTERIOR have no field here and their joins are read-only, so this
     * entity reads divisions but never writes those columns.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "DIVISAO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Divisao divisao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "DIVISAO_ANTERIOR", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Divisao divisaoAnterior;

    /**
     * The only writable relation: setting historicoAnterior writes the previous row's ID into
     * HISTORICO_ANTERIOR, and a null link leaves the column empty, ending the chain.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "HISTORICO_ANTERIOR")
    private HistoricoTrabalhadorCargo historicoAnterior;
}
