/*
 * Finds the digital document holding the RPPS law registered for an agency code. It first loads
 * the EntidadeTcmGo for that code. It then uses the entity code, legal type, document date and
 * number stored on that record to look up a DocumentoDigital that has a PDF attached.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.persistence.entity.DocumentoDigital;
import br.com.zalleto.sip.persistence.entity.EntidadeTcmGo;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Stateless
public class EntidadeTcmGoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * The first lookup is outside the try, so NoResultException or NonUniqueResultException from
     * it reaches the caller. Only the document lookup turns no result into null.
     */
    public DocumentoDigital findDocLeiRpps(String entidadeCodigo) {
        StringBuilder sb = new StringBuilder(" SELECT ego ");
        sb.append(" FROM EntidadeTcmGo ego ");
        sb.append(" WHERE ego.codigoOrgao = :entidadeCodigo ");
        EntidadeTcmGo entidadeTcmGo = em.createQuery(sb.toString(), EntidadeTcmGo.class)
                .setParameter("entidadeCodigo", entidadeCodigo)
                .getSingleResult();

        // Empties the builder so the second query can reuse it.
        sb.setLength(0);
        // The inner join on documentoDigitalPdf means a document without a PDF counts as not found
        // and yields null.
        sb.append(" SELECT dd ");
        sb.append(" FROM DocumentoDigital dd ");
        sb.append(" INNER JOIN dd.documentoDigitalPdf ddp ");
        sb.append(" WHERE dd.entidadeCodigo = :entidadeCodigo ");
        sb.append(" AND dd.tipoLegalCodigo = :tipoLegalCodigo ");
        sb.append(" AND dd.dataDocumento = :dataDocumento ");
        sb.append(" AND dd.numeroDocumento = :numeroDocumento ");

        try {
            // Several documents matching all four values would raise NonUniqueResultException,
            // which is not caught here.
            return em.createQuery(sb.toString(), DocumentoDigital.class)
                    .setParameter("entidadeCodigo", entidadeTcmGo.getEntidadeCodigo())
                    .setParameter("tipoLegalCodigo", entidadeTcmGo.getTipoLegalDoc())
                    .setParameter("dataDocumento", entidadeTcmGo.getDataDocumento())
                    .setParameter("numeroDocumento", entidadeTcmGo.getNumeroDocumento())
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        }

    }

}
