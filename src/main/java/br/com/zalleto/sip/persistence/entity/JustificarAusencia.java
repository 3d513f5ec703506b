/*
 * Maps one absence-justification request to its table, holding who asked, who answers, the period,
 * the type and the two approval states; clone gives a copy of the whole record.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's justification of an absence, evaluated by its manager and HR (table SIPWEB_JUSTIFICAR_AUSENCIA). */
@Entity
@Table(name = "SIPWEB_JUSTIFICAR_AUSENCIA")
@Getter
@Setter
public class JustificarAusencia implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** The protocol. */
    @Id
    @Column(name = "ID", length = 30)
    private String id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeTrabalhadorCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registroTrabalhador;

    /**
     * EMPRESA_RESPONSAVEL and REGISTRO_RESPONSAVEL name the evaluating manager as plain codes,
     * with no mapped relation to a worker.
     */
    @Column(name = "EMPRESA_RESPONSAVEL", length = 3)
    private String entidadeResponsavelCodigo;

    @Column(name = "REGISTRO_RESPONSAVEL", length = 10)
    private String registroResponsavel;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATAHORA_SOLICITACAO")
    private Date timestampSolicitacao;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "PERIODO_INICIO")
    private Date periodoInicio;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "PERIODO_TERMINO")
    private Date periodoTermino;

    @ManyToOne
    @JoinColumn(name = "TIPO")
    private TipoJustificativaAusencia tipo;

    @Column(name = "OBS", length = 500)
    private String obs;

    /**
     * Both approval states are stored by enum position (ORDINAL), so reordering or inserting
     * constants of SipwebSolicitacaoSituacao would change the meaning of rows already saved.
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

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field by field, so the copy shares the same Date objects and tipo
        // instance with the original; changing a Date in place affects both.
        return super.clone();
    }
}
