/*
 * Maps a stored PDF to a JPA entity. Requests reference it through their SOLICITACAO_PDF column.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** PDF a worker attaches to a request (table SIPWEB_SOLICITACAO_PDF). */
@Entity
@Table(name = "SIPWEB_SOLICITACAO_PDF")
@Getter
@Setter
public class SipwebSolicitacaoPdf implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator, so the id must be assigned before persisting.
     */
    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * Mapped as a large object, and the whole file is held in one byte array.
     */
    @Lob
    @Column(name = "PDF")
    private byte[] pdf;
}
