/*
 * Maps a payroll line split to a budget unit, carrying reference, event, quantity, value, nature
 * and classifications, with read-only links to the worker and the event.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A payroll line of a worker apportioned to a budget unit (table MOVIMENTO_RATEIO). */
@Entity
@Table(name = "MOVIMENTO_RATEIO")
@Getter
@Setter
public class MovimentoRateio implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * REFERENCIA is kept as a bare code with no mapped link here.
     */
    @Column(name = "REFERENCIA")
    private Integer referenciaCodigo;

    @Column(name = "EVENTO", length = 10)
    private String eventoCodigo;

    @Column(name = "QTDE")
    private Double quantidade;

    @Column(name = "VALOR")
    private Double valor;

    @Column(name = "NATUREZA", length = 1)
    private Character natureza;

    /**
     * Stored as a two-character code through EventoClassificacao.Converter;
     * DESCONTAR_TOTAL_EMPENHAR below goes through SimNaoConverter.
     */
    @Convert(converter = EventoClassificacao.Converter.class)
    @Column(name = "CLASSIFICACAO", length = 2)
    private EventoClassificacao classificacao;

    @Column(name = "CLASSIFICACAO_CONTABIL", length = 10)
    private String classificacaoContabil;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "DESCONTAR_TOTAL_EMPENHAR", length = 1)
    private Boolean descontarDoTotalAEmpenhar;

    /**
     * Both links are read-only and share the EMPRESA column; the event is matched by EMPRESA plus
     * EVENTO against its CODIGO, so an event code only makes sense within its entity.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "EVENTO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Evento evento;
}
