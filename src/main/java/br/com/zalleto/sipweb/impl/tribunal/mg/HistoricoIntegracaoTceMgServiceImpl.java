/*
 * Reads or deletes the newest TCE-MG integration record, meaning the one with the highest positive
 * id. Reads run without a transaction, but deletion runs in a required transaction.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg;

import br.com.zalleto.sip.persistence.entity.IntegracaoTceMg;
import br.com.zalleto.sipweb.api.tribunal.mg.HistoricoIntegracaoTceMgService;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class HistoricoIntegracaoTceMgServiceImpl implements HistoricoIntegracaoTceMgService {
    
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteLast() {
        // Calling through this stays in deleteLast's transaction, so the returned entity is
        // managed and em.remove can accept it.
        final IntegracaoTceMg integracao = this.findLast();
        if (integracao != null) {
            em.remove(integracao);
        }
    }

    @Override
    public IntegracaoTceMg findLast() {
        // JOIN FETCH loads the user together with the record, so callers outside a transaction can
        // read it. Being an inner join, it also skips records that have no user.
        final String query = "SELECT i FROM IntegracaoTceMg i JOIN FETCH i.usuario where i.id > 0 ORDER BY i.id DESC";
        try {
            return em.createQuery(query, IntegracaoTceMg.class)
                    .setMaxResults(1)
                    .getSingleResult();
        } catch (NoResultException e) {
            // Null signals that no record exists, and deleteLast relies on this to do nothing.
            return null;
        }
    }
}
