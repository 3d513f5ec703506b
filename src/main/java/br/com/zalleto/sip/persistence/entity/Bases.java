/*
 * Holds one payroll result per entity, worker and reference: totals, FGTS and social-security
 * bases and values, and the worker's placement codes for that result. The key and the plain code
 * columns are the only writable fields. Every association reuses those same columns read-only, so
 * changing a division, cargo or reference means setting the code, and a loaded association shows
 * the new value only once it is loaded again. The lazy links to entity, reference, worker, cargo
 * and division, and the list of movements, all resolve from the EMPRESA, REGISTRO and REFERENCIA
 * values.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Payroll result of a worker in a reference: totals, bases and placement (table BASES). */
@Entity
@Table(name = "BASES")
@Getter
@Setter
public class Bases implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Writes the EMPRESA, REGISTRO and REFERENCIA columns that every link below reads.
     */
    @EmbeddedId
    private BasesPK basesPK;

    /**
     * Read-only copy of REFERENCIA for queries by number; set basesPK.referencia to change it.
     */
    @Column(name = "REFERENCIA", insertable = false, updatable = false)
    private Integer referenciaCodigo;

    @Column(name = "TOTAL_PROVENTOS")
    private Double totalProventos;

    @Column(name = "TOTAL_DESCONTOS")
    private Double totalDescontos;

    @Column(name = "LIQUIDO")
    private Double liquido;

    @Column(name = "VALOR_ADTO_SALARIO")
    private Double valorAdtoSalario;

    @Column(name = "QTD_HORAS_EXTRAS")
    private Double qtdHorasExtras;

    @Column(name = "BASE_FGTS_MES")
    private Double baseFgtsMes;

    @Column(name = "BASE_FGTS_AD13")
    private Double baseFgtsAdiantamento13;

    @Column(name = "BASE_FGTS_FEC13")
    private Double baseFgtsFechamento13;

    @Column(name = "VALOR_FGTS_MES")
    private Double valorFgtsMes;

    @Column(name = "VALOR_FGTS_AD13")
    private Double valorFgtsAdiantamento13;

    @Column(name = "VALOR_FGTS_FEC13")
    private Double valorFgtsFechamento13;

    @Column(name = "BASE_PREV_MES")
    private Double basePrevidenciaMes;

    @Column(name = "BASE_PREV_FERIAS")
    private Double basePrevidenciaFerias;

    @Column(name = "BASE_PREV_13")
    private Double basePrevidencia13;

    @Column(name = "BASE_PREV_SEGURADO")
    private Double basePrevidenciaSegurado;

    @Column(name = "VALORPREVIDENCIAMES")
    private Double valorPrevidenciaMes;

    @Column(name = "VALOR_PREV_13")
    private Double valorPrevidencia13;

    @Column(name = "TOTAL_PATRONAL")
    private Double totalPatronal;

    /**
     * Placement codes are stored as text of up to 10 characters; DIVISAO also drives the divisao
     * link, joined together with EMPRESA.
     */
    @Column(name = "DIVISAO", length = 10)
    private String divisaoCodigo;

    @Column(name = "SUBDIVISAO", length = 10)
    private String subdivisaoCodigo;

    @Column(name = "DEPDESPESA", length = 10)
    private String unidadeCodigo;

    @Column(name = "VINCULO", length = 10)
    private String vinculoCodigo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EMPRESA", insertable = false, updatable = false)
    private Entidade entidade;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "REFERENCIA", insertable = false, updatable = false)
    private Referencia referencia;

    /**
     * The worker is found by EMPRESA and REGISTRO together, so the same registro in another entity
     * is never matched.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    /**
     * Movement rows whose EMPRESA, REGISTRO and REFERENCIA match this result; with no fetch type
     * given, the list loads lazily on first access, as any to-many mapping does by default.
     */
    @OneToMany
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false),
        @JoinColumn(name = "REFERENCIA", referencedColumnName = "REFERENCIA", insertable = false, updatable = false)})
    private List<Movimento> movimentoList;

    @Column(name = "CARGO", length = 10)
    private String cargoCodigo;

    @Column(name = "TIPO_CARGO_ATUAL")
    private String tipoCargoAtual;

    /**
     * The cargo is matched by EMPRESA plus CARGO against the cargo's CODIGO, so an equal code in
     * another entity is never picked.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CARGO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Cargo cargo;

    /**
     * Same pairing as cargo: EMPRESA plus DIVISAO against the division's CODIGO.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "DIVISAO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Divisao divisao;
}
