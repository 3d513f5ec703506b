/*
 * Maps a registration-change request to a JPA entity tied to one worker and one form. It owns
 * three child lists: the changed fields, the documents and the photos. This parent writes the
 * SOLICITACAO foreign key of every child, and the children map that key read-only.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's request to change registration data of one form. */
@Entity
@Table(name = "SOLICITACAO_ALT_CAD")
@Getter
@Setter
public class SolicitacaoAlteracaoCadastral implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator; the caller assigns the id. The protocolo below is a plain column, not the key.
     */
    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "PROTOCOLO", length = 30)
    private String protocolo;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_SOLICITACAO")
    private Date dataSolicitacao;

    /**
     * Stored by ordinal, like the other requests.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "SITUACAO")
    private SipwebSolicitacaoSituacao situacao;

    /** Id of DadoAlteravelFormulario. */
    @Column(name = "FORMULARIO")
    private Integer formulario;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO")})
    private Trabalhador trabalhador;

    /**
     * Unidirectional join column on the child table. Cascade ALL persists the children with the
     * request, and removing an item from the list deletes its row.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "SOLICITACAO")
    private List<SolicitacaoAlteracaoCadastralRegistro> registrosList;

    /**
     * Same ownership as registrosList: dropping a document from this list deletes it on save.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "SOLICITACAO")
    private List<SolicitacaoAlteracaoCadastralDoc> documentosApresentados;

    /**
     * Same ownership rule as the other lists: the parent writes SOLICITACAO, and removing an item
     * deletes it.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "SOLICITACAO")
    private List<SolicitacaoAlteracaoCadastralFoto> fotosApresentadas;
}
