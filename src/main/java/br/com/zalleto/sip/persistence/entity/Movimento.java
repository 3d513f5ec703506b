/*
 * Maps one computed payroll line of a worker: the event, its base, quantity, value and
 * classification, plus flags for tax and pension treatment. The scalar code fields are what get
 * written; the worker, reference and event links are read-only views over the same columns.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A computed payroll line: one event of a worker in a reference (table MOVIMENTO). */
@Entity
@Table(name = "MOVIMENTO")
@Getter
@Setter
public class Movimento implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    /**
     * EMPRESA, REGISTRO, REFERENCIA and EVENTO are stored through these plain fields; the links
     * below cannot write them, so change these to move a line.
     */
    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "REFERENCIA")
    private Integer referenciaCodigo;

    @Column(name = "EVENTO", length = 10)
    private String eventoCodigo;

    @Column(name = "BASECALCULO")
    private Double base;

    @Column(name = "QTDE")
    private Double quantidade;

    @Column(name = "VALOR")
    private Double valor;

    /**
     * Classification is stored as a two-character code through EventoClassificacao.Converter.
     */
    @Convert(converter = EventoClassificacao.Converter.class)
    @Column(name = "CLASSIFICACAO", length = 2)
    private EventoClassificacao classificacao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "REFERENCIA", insertable = false, updatable = false)
    private Referencia referencia;

    /**
     * The event is found by EMPRESA plus EVENTO matched against the event's CODIGO, so the same
     * event code can mean different events in different entities.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "EVENTO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Evento evento;

    /** Counts for the pension fund. */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "PREVFUNDO", length = 1)
    private Boolean prevfundo;

    /** Counts for income tax. */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "IRRF", length = 1)
    private Boolean irrf;

    /** The reference column printed on the payslip. */
    @Column(name = "REFHOLLERIT", length = 20)
    private String refhollerit;

    @Column(name = "NATUREZA", length = 1)
    private Character natureza;

    @Column(name = "CLASSIFICACAO_CONTABIL", length = 10)
    private String classificacaoContabil;

    /**
     * Also stored through SimNaoConverter.
     */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "DESCONTAR_TOTAL_EMPENHAR", length = 1)
    private Boolean descontarDoTotalAEmpenhar;
    /** Percentage launched (13th-salary advance, event 912). */
    @Column(name = "PORCENTAGEM")
    private Double porcentagem;
}
