/*
 * Maps one leave request row to a JPA entity that holds the worker key as two plain strings rather
 * than an association. The request owns its attached PDF row.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's leave request with its PDF (table SIPWEB_SOLICITACAO_AFASTAMENTO). */
@Entity
@Table(name = "SIPWEB_SOLICITACAO_AFASTAMENTO")
@Getter
@Setter
public class SipwebSolicitacaoAfastamento implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "PROTOCOLO", length = 30)
    private String protocolo;

    /**
     * Plain strings, so nothing checks that a worker with this EMPRESA and REGISTRO exists.
     */
    @Column(name = "EMPRESA", length = 3)
    private String entidade;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_SOLICITACAO")
    private Date dataSolicitacao;

    @Enumerated(EnumType.ORDINAL)
    @Column(name = "SITUACAO_RH")
    private SipwebSolicitacaoSituacao situacaoRh;

    /**
     * Cascade ALL with orphan removal: persisting or removing the request does the same to its
     * PDF, and replacing or nulling the PDF deletes the old PDF row.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "SOLICITACAO_PDF")
    private SipwebSolicitacaoPdf solicitacaoPdf;

    /**
     * Shallow copy, so the clone points at the same SipwebSolicitacaoPdf instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
