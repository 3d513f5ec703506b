/*
 * Maps a document stored with a registration-change request to a JPA entity. Its owning request
 * links it.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A document presented with a registration-change request. */
@Entity
@Table(name = "SOLICITACAO_ALT_CAD_DOC")
@Getter
@Setter
public class SolicitacaoAlteracaoCadastralDoc implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * Read-only back reference. The parent's documentosApresentados list writes SOLICITACAO, so
     * setting this field does not move the document.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SOLICITACAO", insertable = false, updatable = false)
    private SolicitacaoAlteracaoCadastral solicitacao;

    /**
     * Large object; the whole file is held in memory as one array.
     */
    @Lob
    @Column(name = "ARQUIVO")
    private byte[] documento;
}
