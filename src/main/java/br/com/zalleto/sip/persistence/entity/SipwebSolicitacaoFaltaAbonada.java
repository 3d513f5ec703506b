/*
 * Maps an excused-absence request to a JPA entity with a manager step and an HR step, each with
 * its own state and response date, and an owned PDF. JPA needs the Lombok no-argument constructor
 * because the class also declares a three-argument one. That second constructor builds entries
 * that were launched directly rather than requested.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A worker's request of an excused absence, approved by its manager and by HR (table SIPWEB_SOLICITACAO_FALTA_ABON). */
@Entity
@Table(name = "SIPWEB_SOLICITACAO_FALTA_ABON")
@Getter
@Setter
@NoArgsConstructor
public class SipwebSolicitacaoFaltaAbonada implements Serializable, Cloneable {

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
     * Manager registration as a plain string with no association, so no Trabalhador is loaded for
     * it.
     */
    @Column(name = "RESPONSAVEL", length = 10)
    private String responsavelRegistro;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_SOLICITACAO")
    private Date dataSolicitacao;

    @Enumerated(EnumType.ORDINAL)
    @Column(name = "SITUACAO_RESPONSAVEL")
    private SipwebSolicitacaoSituacao situacaoResponsavel;

    @Enumerated(EnumType.ORDINAL)
    @Column(name = "SITUACAO_RH")
    private SipwebSolicitacaoSituacao situacaoRh;

    /**
     * Manager's response time; dataRespostaRh records the HR step separately.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_RESPOSTA_RESPONSAVEL")
    private Date dataRespostaResponsavel;

    @Column(name = "HASH", length = 32)
    private String hash;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_RESPOSTA_RH")
    private Date dataRespostaRh;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_ABONO")
    private Date dataAbono;

    @Column(name = "MOTIVO", length = 500)
    private String motivo;

    /**
     * Cascade ALL with orphan removal: replacing or nulling the PDF deletes the old PDF row when
     * the request is saved.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "SOLICITACAO_PDF")
    private SipwebSolicitacaoPdf solicitacaoPdf;

    /** An absence launched directly (no request), shown among the requests. */
    public SipwebSolicitacaoFaltaAbonada(Date dataAbono, Date dataInclusao, Trabalhador trabalhador) {
        // Protocol, hash, motive, response dates and PDF stay null. Both states start as APROVADA,
        // so the entry reads as already approved at both steps. The inclusion date is used as the
        // request date.
        this.dataAbono = dataAbono;
        this.dataSolicitacao = dataInclusao;
        this.trabalhador = trabalhador;
        this.situacaoRh = SipwebSolicitacaoSituacao.APROVADA;
        this.situacaoResponsavel = SipwebSolicitacaoSituacao.APROVADA;
    }

    public String getEntidadeId() {
        // Null when no worker is set; otherwise the EMPRESA part of the worker's key.
        return trabalhador == null ? null : trabalhador.getTrabalhadorPK().getEntidade();
    }

    public String getTrabalhadorRegistro() {
        return trabalhador == null ? null : trabalhador.getTrabalhadorPK().getRegistro();
    }

    /**
     * Shallow copy, so the worker, the dates and the PDF are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
