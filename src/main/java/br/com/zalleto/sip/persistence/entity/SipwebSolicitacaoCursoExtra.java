/*
 * Maps an extra-course request to a JPA entity with two approval steps, one by the manager and one
 * by HR, each with its own state. The manager is mapped twice on the same table. A writable
 * RESPONSAVEL string holds the manager, and a read-only Trabalhador association reads the same
 * column. setResponsavel keeps the two in step.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's request to attend an extra course, approved by its manager (table SIPWEB_SOLICITACAO_CURSO_EXTRA). */
@Entity
@Table(name = "SIPWEB_SOLICITACAO_CURSO_EXTRA")
@Getter
@Setter
public class SipwebSolicitacaoCursoExtra implements Serializable, Cloneable {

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
     * The writable side of the manager link: only this field puts a value into RESPONSAVEL.
     */
    @Column(name = "RESPONSAVEL", length = 10)
    private String responsavelRegistro;

    /**
     * Read-only, since it shares EMPRESA with the worker join and RESPONSAVEL with
     * responsavelRegistro. The manager is therefore always looked up in the worker's own company.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "RESPONSAVEL", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador responsavel;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_SOLICITACAO")
    private Date dataSolicitacao;

    /**
     * Manager's decision, kept apart from situacaoRh; both are stored by ordinal.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "SITUACAO_RESPONSAVEL")
    private SipwebSolicitacaoSituacao situacaoResponsavel;

    @Enumerated(EnumType.ORDINAL)
    @Column(name = "SITUACAO_RH")
    private SipwebSolicitacaoSituacao situacaoRh;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_RESPOSTA_RESPONSAVEL")
    private Date dataRespostaResponsavel;

    @Column(name = "HASH", length = 32)
    private String hash;

    @Column(name = "NOME_CURSO")
    private String nomeCurso;

    @Column(name = "NOME_INSTITUICAO")
    private String nomeInstituicao;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_INICIO_CURSO")
    private Date dataInicioCurso;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_TERMINO_CURSO")
    private Date dataTerminoCurso;

    @Column(name = "MOTIVO", length = 500)
    private String motivo;

    /** Sets the manager and the registration stored for it. */
    public void setResponsavel(Trabalhador responsavel) {
        // Setting both fields keeps the object consistent before any reload. A Trabalhador whose
        // key has REGISTRO "123" writes "123" to RESPONSAVEL, and null clears both fields.
        // Lombok's setResponsavelRegistro changes only the string, so the association stays stale
        // until the entity is reloaded.
        this.responsavel = responsavel;
        this.responsavelRegistro = responsavel == null ? null : responsavel.getTrabalhadorPK().getRegistro();
    }

    public String getTrabalhadorRegistro() {
        // Null when no worker is set; otherwise the REGISTRO part of the worker's embedded key.
        return trabalhador == null ? null : trabalhador.getTrabalhadorPK().getRegistro();
    }

    /**
     * Shallow copy: the worker, manager and date objects are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
