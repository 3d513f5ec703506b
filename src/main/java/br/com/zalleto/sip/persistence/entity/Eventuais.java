/*
 * Maps EVENTUAIS: an occasional posting of an event for a worker. It holds the start date, target
 * year and month, reference kind, control type, settled flag, quantity, percentage, unit value,
 * user and unit. EMPRESA, REGISTRO and EVENTO are written only through the plain code fields,
 * because the worker and event links are read-only joins; the setters keep the two in step. The
 * selected reference is transient and never stored.
 */
package br.com.zalleto.sip.persistence.entity;

import br.com.zalleto.sipweb.vo.ReferenciaSelecionada;
import java.io.Serializable;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import lombok.Getter;
import lombok.Setter;

/** An eventual payroll entry of a worker (table EVENTUAIS), paid in the month ANO/MES. */
@Entity
@Table(name = "EVENTUAIS")
@Getter
@Setter
public class Eventuais implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "EVENTO", length = 10)
    private String eventoCodigo;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_INICIAL")
    private Date dataInicial;

    @Column(name = "ANO", length = 4)
    private String ano;

    @Column(name = "MES", length = 2)
    private String mes;

    @Convert(converter = ReferenciaTipo.Converter.class)
    @Column(name = "TIPO_REFERENCIA", length = 1)
    private ReferenciaTipo referenciaTipo;

    /**
     * Stored by constant name in up to ten characters, so renaming a TipoControleEventuaisDiversos
     * constant leaves existing rows unmatched.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "CONTROLE", length = 10)
    private TipoControleEventuaisDiversos controle;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "QUITADO", length = 1)
    private Boolean quitado;

    @Column(name = "QUANTIDADE")
    private Double quantidade;

    @Column(name = "PERCENTUAL")
    private Double percentual;

    @Column(name = "VALOR_UNITARIO")
    private Double valorUnitario;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "USUARIO")
    private Usuario usuario;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "UNIDADE")
    private Unidade unidade;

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

    /** The month chosen on posting; saving takes ANO, MES and the reference kind from it. */
    @Transient
    private ReferenciaSelecionada referenciaSelecionada;

    /**
     * The only way EMPRESA and REGISTRO get values through the link is by copying the worker's key
     * here. A null worker throws NullPointerException.
     */
    public void setTrabalhador(Trabalhador trabalhador) {
        this.trabalhador = trabalhador;
        this.entidadeCodigo = trabalhador.getTrabalhadorPK().getEntidade();
        this.registro = trabalhador.getTrabalhadorPK().getRegistro();
    }

    /**
     * Sets only EVENTO. EMPRESA comes from the worker, so the join finds the event within the
     * worker's entity.
     */
    public void setEvento(Evento evento) {
        this.evento = evento;
        this.eventoCodigo = evento.getEventoPK().getCodigo();
    }
}
