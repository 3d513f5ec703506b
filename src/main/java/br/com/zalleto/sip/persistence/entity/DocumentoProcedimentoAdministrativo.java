/*
 * Shares the file name and the PDF link among the attachment entities. Each subclass supplies its
 * own key, and that key carries ID_PDF.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A PDF attached to an administrative procedure (opinion) or to one of its movements. */
@MappedSuperclass
@Getter
@Setter
public abstract class DocumentoProcedimentoAdministrativo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * File name, up to 200 characters.
     */
    @Column(name = "NOME_ARQUIVO", length = 200)
    private String nomeArquivo;

    /** Read-only: the key holds the PDF id. */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_PDF", insertable = false, updatable = false)
    private DocumentoDigitalPDF documentoDigitalPdf;
}
