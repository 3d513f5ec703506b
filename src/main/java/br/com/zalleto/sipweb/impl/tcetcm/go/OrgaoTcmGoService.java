/*
 * Lists TCM-GO agencies using query strings kept as constants on OrgaoTcmgo, either all of them or
 * those for one entity.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class OrgaoTcmGoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    public List<OrgaoTcmgo> findAll() {
        // The query is untyped, so its result is used as an unchecked list.
        return em.createQuery(OrgaoTcmgo.FIND_ALL).getResultList();
    }

    public List<OrgaoTcmgo> findAllNEW(String entidade) {
        // Binds the entidade parameter that FIND_ALL_NEW expects. No match gives an empty list.
        List<OrgaoTcmgo> lista =  em.createQuery(OrgaoTcmgo.FIND_ALL_NEW).setParameter("entidade", entidade).getResultList();
        return lista;
    }

}
