/*
 * Looks up Cid entities by their String codigo, which em.find treats as the primary key. findBy
 * returns the entity, or null when none exists. doesExistBy counts matching keys, so it checks for
 * the row without loading the entity.
 */
package br.com.zalleto.sipweb.impl.afastamento;

import br.com.zalleto.sip.persistence.entity.Cid;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@LocalBean
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class CidServiceImpl {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    public Cid findBy(String codigo) {
        return em.find(Cid.class, codigo);
    }

    public boolean doesExistBy(String codigo) {
        StringBuilder sb = new StringBuilder(" SELECT COUNT(c.codigo) ");
        sb.append(" FROM Cid c ");
        sb.append(" WHERE c.codigo = :codigo ");

        Long quantidade = em.createQuery(sb.toString(), Long.class).setParameter("codigo", codigo).getSingleResult();
        // Because codigo is the key, the count can only be 0 or 1.
        return quantidade != null && quantidade > 0;
    }

}
