/*
 * Lists the reduced SEFIP codes of one entity as SefipReduzidoWsVo objects, using a JPQL query
 * held on SefipReduzidoWsVo.
 */
package br.com.zalleto.sipweb.impl.ws.afastamento;

import br.com.zalleto.sipweb.vo.ws.afastamento.SefipReduzidoWsVo;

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
public class SefipReduzidoWsServiceImpl{

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * The entity is bound as the named parameter "entidade", matching the per-entity key that
     * leave validation uses for reduced SEFIP codes.
     */
    public List<SefipReduzidoWsVo> getAllBy(String entidade) {
        return em.createQuery(SefipReduzidoWsVo.SQL_GET_ALL_BY_ENTIDADE).setParameter("entidade", entidade).getResultList();
    }


}
