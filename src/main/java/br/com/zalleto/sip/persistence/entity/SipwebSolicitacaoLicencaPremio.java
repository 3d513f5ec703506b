/*
 * Maps a long-service leave request to a JPA entity with a manager step and an HR step. It holds
 * the enjoyment period, bonus days, an optional payment month and the acquisition period item.
 * getReferencia formats the payment month.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's long-service leave request, approved by its manager and by HR (table SIPWEB_SOLICITACAO_LIC_PREMIO). */
@Entity
@Table(name = "SIPWEB_SOLICITACAO_LIC_PREMIO")
@Getter
@Setter
public class SipwebSolicitacaoLicencaPremio implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "PROTOCOLO", length = 30)
    private String protocolo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO")})
    private Trabalhador trabalhador;

    /**
     * Manager registration as a plain string; no association loads the manager.
     */
    @Column(name = "RESPONSAVEL", length = 10)
    private String responsavelRegistro;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_SOLICITACAO")
    private Date dataSolicitacao;

    @Enumerated(EnumType.ORDINAL)
    @Column(name = "SITUACAO_RESPONSAVEL")
    private SipwebSolicitacaoSituacao situacaoResponsavel;

    /**
     * HR decision, stored by ordinal apart from the manager's decision.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "SITUACAO_RH")
    private SipwebSolicitacaoSituacao situacaoRh;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_RESPOSTA_RESPONSAVEL")
    private Date dataRespostaResponsavel;

    @Column(name = "HASH", length = 32)
    private String hash;

    /**
     * DATE temporal type: the time of day is not kept for the enjoyment start or end.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "GOZOINI")
    private Date gozoInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "GOZOFIM")
    private Date gozoFim;

    @Column(name = "DIASABONO")
    private Short diasAbono;

    /**
     * The payment year and month strings both feed getReferencia, and it returns null unless both
     * are set.
     */
    @Column(name = "PAGTOANO", length = 4)
    private String pagamentoAno;

    @Column(name = "PAGTOMES", length = 2)
    private String pagamentoMes;

    /** Item of the acquisition period (LICENCAPREMIO.ITEM). */
    @Column(name = "PERIODO_AQUISITIVO")
    private Integer periodoAquisitivoId;

    @Column(name = "TEXTO_SOLICITACAO", length = 500)
    private String textoSolicitacao;

    /** Payment month as MM/yyyy, or null when none is asked. */
    public String getReferencia() {
        // No padding is added: month "05" gives "05/" plus the year string. A null part gives null
        // instead of a partial text.
        return pagamentoMes == null || pagamentoAno == null ? null : pagamentoMes + "/" + pagamentoAno;
    }

    public String getTrabalhadorRegistro() {
        return trabalhador == null ? null : trabalhador.getTrabalhadorPK().getRegistro();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the worker and the date objects are shared with the original.
        return super.clone();
    }
}
