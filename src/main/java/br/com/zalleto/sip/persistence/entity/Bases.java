package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's totals in a payroll run (table BASES). */
@Entity
@Table(name = "BASES")
@Getter
@Setter
public class Bases implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private BasesPK basesPK;

    @Column(name = "CARGO", length = 10)
    private String cargoCodigo;

    @Column(name = "TIPO_CARGO_ATUAL")
    private String tipoCargoAtual;

    @Column(name = "TOTAL_PROVENTOS")
    private Double totalProventos;

    @Column(name = "TOTAL_DESCONTOS")
    private Double totalDescontos;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "REFERENCIA", insertable = false, updatable = false)
    private Referencia referencia;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CARGO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Cargo cargo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "DIVISAO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Divisao divisao;
}
