/*
 * Lists every CID record as a CidWsVo, using a JPQL query held on CidWsVo, with any caller
 * transaction suspended.
 */
package br.com.zalleto.sipweb.impl.ws.afastamento;

import br.com.zalleto.sipweb.vo.ws.afastamento.CidWsVo;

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
public class CidWsServiceImpl {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    public List<CidWsVo> getAll() {
        // The untyped result list is returned unchecked, so its element type comes from the
        // query's select clause.
        return em.createQuery(CidWsVo.CidWsVoSql.GET_ALL).getResultList();
    }

}
