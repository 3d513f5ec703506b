/*
 * Maps one salary advance request row to a JPA entity whose accessors Lombok generates. The
 * protocol string is the key and has no generator, so the caller sets it before persisting. The
 * worker is joined by EMPRESA plus REGISTRO.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's request of the salary advance (table SIPWEB_SOLICITACAO_ADTO). */
@Entity
@Table(name = "SIPWEB_SOLICITACAO_ADTO")
@Getter
@Setter
public class SipwebSolicitacaoAdiantamento implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "PROTOCOLO", length = 30)
    private String protocolo;

    /**
     * Lazy fetch, so touching the worker outside an open persistence context can fail.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO")})
    private Trabalhador trabalhador;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_SOLICITACAO")
    private Date dataSolicitacao;

    /**
     * Ordinal column: PENDENTE is stored as 0, APROVADA as 1, and so on.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "SITUACAO")
    private SipwebSolicitacaoSituacao situacao;

    @Column(name = "PAGTO_ANO", length = 4)
    private String pagamentoAno;

    @Column(name = "PAGTO_MES", length = 2)
    private String pagamentoMes;

    @Column(name = "VALOR")
    private Double valorAdiantamento;

    /**
     * Shallow copy from Object.clone: the worker and the dates are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
