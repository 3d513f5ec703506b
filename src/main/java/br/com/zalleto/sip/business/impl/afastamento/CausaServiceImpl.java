/*
 * Reads Causa records by code, outside any transaction.
 */
package br.com.zalleto.sip.business.impl.afastamento;

import br.com.zalleto.sip.business.afastamento.CausaService;
import br.com.zalleto.sip.persistence.entity.Causa;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class CausaServiceImpl implements CausaService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public Causa getBy(String codigo) {
        // A null code returns null without a lookup, since em.find would reject a null key.
        return codigo == null ? null : em.find(Causa.class, codigo);
    }

    @Override
    public boolean doesExistBy(String codigo) {
        // Loads the whole entity to test existence, so a null code reports false.
        return getBy(codigo) != null;
    }
}
