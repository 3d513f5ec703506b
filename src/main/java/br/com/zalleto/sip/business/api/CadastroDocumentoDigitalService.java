/*
 * Saving and removing of stored PDF documents.
 */
package br.com.zalleto.sip.business.api;

import br.com.zalleto.sip.persistence.entity.DocumentoDigitalPDF;
import javax.ejb.Local;

/** Storage of PDF files. */
@Local
public interface CadastroDocumentoDigitalService {

    /** Stores the PDF (a new one gets its id) and returns the managed copy. */
    DocumentoDigitalPDF salvaDocumentoPdf(DocumentoDigitalPDF pdf);

    /**
     * Removes the stored PDF with this one's id; nothing happens when none exists.
     */
    void removerDocumentoPdf(DocumentoDigitalPDF pdf);
}
