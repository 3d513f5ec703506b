package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A vacation taken or paid (table MOVTOFERIAS). */
@Entity
@Table(name = "MOVTOFERIAS")
@Getter
@Setter
public class FeriasMovimento implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private FeriasMovimentoPK feriasMovimentoPK;

    /** Item of the acquisition period (FERIAS.ITEM). */
    @Column(name = "FERIAS")
    private Integer codigoFerias;

    @Temporal(TemporalType.DATE)
    @Column(name = "GOZOINI")
    private Date gozoInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "GOZOFIM")
    private Date gozoFim;

    @Column(name = "PAGTODIAS")
    private Short pagamentoDias;

    @Column(name = "DIASABONO")
    private Short diasAbono;

    @Column(name = "PAGTOMES", length = 2)
    private String pagamentoMes;

    @Column(name = "PAGTOANO", length = 4)
    private String pagamentoAno;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "APENAS_ABONO", length = 1)
    private Boolean apenasAbono;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "APENAS_TERCO", length = 1)
    private Boolean apenasTerco;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false),
        @JoinColumn(name = "FERIAS", referencedColumnName = "ITEM", insertable = false, updatable = false)})
    private Ferias ferias;

    @OneToMany
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false),
        @JoinColumn(name = "ITEM_MOVTOFERIAS", referencedColumnName = "ITEM", insertable = false, updatable = false)})
    private java.util.List<CancelamentoFerias> cancelaFeriasList;
}
