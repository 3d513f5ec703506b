/*
 * Stores PDF documents. An id of null or 0 marks a new document, which gets a generator id and is
 * persisted as it is; any other id is merged, and the managed copy is returned.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.CadastroDocumentoDigitalService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.persistence.entity.DocumentoDigitalPDF;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class CadastroDocumentoDigitalServiceImpl implements CadastroDocumentoDigitalService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private GenIdService genIdService;

    @Override
    public DocumentoDigitalPDF salvaDocumentoPdf(DocumentoDigitalPDF pdf) {
        if (pdf.getId() == null || pdf.getId() == 0) {
            pdf.setId(genIdService.getNext("GEN_DOCUMENTO_DIGITAL_PDF").intValue());
            em.persist(pdf);
            return pdf;
        }
        return em.merge(pdf);
    }

    @Override
    public void removerDocumentoPdf(DocumentoDigitalPDF pdf) {
        // Looked up again by id because remove needs a managed instance and the argument may be
        // detached; an id with no row is ignored.
        DocumentoDigitalPDF managed = em.find(DocumentoDigitalPDF.class, pdf.getId());
        if (managed != null) {
            em.remove(managed);
        }
    }
}
