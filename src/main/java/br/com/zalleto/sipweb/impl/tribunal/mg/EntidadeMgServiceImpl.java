/*
 * Loads the TCE-MG settings row for one entity code. A missing row is turned into a
 * BusinessException that carries the entity code as context, so callers can rely on receiving a
 * non-null result.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.EntidadeTceMg;
import br.com.zalleto.sipweb.api.tribunal.mg.EntidadeMgService;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class EntidadeMgServiceImpl implements EntidadeMgService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public EntidadeTceMg getTribunalContasMg(String entidadeCodigo) throws BusinessException {
        // The query names the entity by its fully qualified class name and binds the code as a
        // parameter.
        final String ql = "select e from " + EntidadeTceMg.class.getName() + " e where e.entidadeCodigo = :entidadeCodigo";
        final TypedQuery<EntidadeTceMg> query = em.createQuery(ql, EntidadeTceMg.class);
        query.setParameter("entidadeCodigo", entidadeCodigo);
        try {
            // If more than one row matches, the NonUniqueResultException from getSingleResult is
            // not caught and propagates to the caller.
            return query.getSingleResult();
        } catch (NoResultException e) {
            throw new BusinessException("Parâmetros para o Tribunal de Contas de Minas Gerais não Informados na Entidade")
                    .addContextValue("Entidade", entidadeCodigo);
        }
    }

}
