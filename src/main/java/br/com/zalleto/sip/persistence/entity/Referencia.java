/*
 * Maps REFERENCIA: one payroll run per entity, year, month and kind, with its status, closing and
 * publishing flags, payment date, and pay and attendance periods. Several columns are mapped
 * twice, once as a writable value and once as a read-only view: TIPO as text and as
 * ReferenciaTipo, EMPRESA as a code and as an Entidade, and ANO and MES as strings and as a Mes.
 * Writes go through the string fields, and the views follow after a reload. The three lists are
 * inverse sides owned by the referencia field of Movimento, Bases and BasesRateio.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A payroll run of an entity in a month (table REFERENCIA). */
@Entity
@Table(name = "REFERENCIA")
@Getter
@Setter
public class Referencia implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "ANO", length = 4)
    private String ano;

    @Column(name = "MES", length = 2)
    private String mesCodigo;

    /** Code of ReferenciaTipo. */
    @Column(name = "TIPO", length = 1)
    private String tipo;

    /**
     * Reads the same TIPO column through ReferenciaTipo.Converter: a stored 5 becomes "5" and
     * yields FECHAMENTO_13, and an unknown code yields null.
     */
    @Convert(converter = ReferenciaTipo.Converter.class)
    @Column(name = "TIPO", insertable = false, updatable = false)
    private ReferenciaTipo tipoReferencia;

    @Convert(converter = SituacaoReferencia.Converter.class)
    @Column(name = "SITUACAO", length = 1)
    private SituacaoReferencia situacao;

    /**
     * Goes through SimNaoConverter: 'S' or 's' reads as true, any other letter as false, and a
     * NULL column as null.
     */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "ENCERRADO", length = 1)
    private Boolean encerrado;

    /** Published on the portal. */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "SIPWEB", length = 1)
    private Boolean sipweb;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTPAGTO")
    private Date dataPagamento;

    @Temporal(TemporalType.DATE)
    @Column(name = "PRIMEIRO_DIA")
    private Date primeiroDia;

    @Temporal(TemporalType.DATE)
    @Column(name = "ULTIMO_DIA")
    private Date ultimoDia;

    @Temporal(TemporalType.DATE)
    @Column(name = "PRIMEIRO_DIA_FREQ")
    private Date primeiroDiaFreq;

    @Temporal(TemporalType.DATE)
    @Column(name = "ULTIMO_DIA_FREQ")
    private Date ultimoDiaFreq;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EMPRESA", insertable = false, updatable = false)
    private Entidade entidade;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "ANO", referencedColumnName = "ANO", insertable = false, updatable = false),
        @JoinColumn(name = "MES", referencedColumnName = "MES", insertable = false, updatable = false)})
    private Mes mes;

    @OneToMany(mappedBy = "referencia")
    private List<Movimento> movimentoList;

    @OneToMany(mappedBy = "referencia")
    private List<Bases> basesList;

    @OneToMany(mappedBy = "referencia")
    private List<BasesRateio> basesRateioList;
}
