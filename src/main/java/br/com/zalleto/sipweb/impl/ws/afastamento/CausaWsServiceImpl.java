/*
 * Lists the causes available for a leave as CausaWsVo objects, using a JPQL query held on
 * CausaWsVo.
 */
package br.com.zalleto.sipweb.impl.ws.afastamento;

import br.com.zalleto.sipweb.vo.ws.afastamento.CausaWsVo;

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
public class CausaWsServiceImpl {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    public List<CausaWsVo> getAll() {
        // The untyped query's result list is returned as List<CausaWsVo>; its elements are
        // whatever the query selects.
        return em.createQuery(CausaWsVo.CausaWsVoSql.GET_FOR_AFASTAMENTO).getResultList();
    }


}
