/*
 * Lists every document type as a TipoDocumentoWsVo, using a JPQL query held on TipoDocumentoWsVo,
 * with any caller transaction suspended.
 */
package br.com.zalleto.sipweb.impl.ws.afastamento;

import br.com.zalleto.sipweb.vo.ws.documentacao.TipoDocumentoWsVo;

import java.util.List;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@LocalBean
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class TipoDocumentoWsServiceImpl{

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    public List<TipoDocumentoWsVo> getAll() {
        // These are the document types that leave validation accepts for the exit and return
        // document codes.
        return em.createQuery(TipoDocumentoWsVo.TipoDocumentoWsVoSql.GET_ALL).getResultList();
    }


}
