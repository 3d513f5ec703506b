/*
 * Looks up CodigoAfastamento rows by their composite key and runs outside any transaction.
 * doesExistBy reuses getBy, so both follow the same null rule.
 */
package br.com.zalleto.sip.business.impl.afastamento;

import br.com.zalleto.sip.business.afastamento.CodigoAfastamentoService;
import br.com.zalleto.sip.persistence.entity.CodigoAfastamento;
import br.com.zalleto.sip.persistence.entity.SefipReduzidoPK;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class CodigoAfastamentoServiceImpl implements CodigoAfastamentoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public CodigoAfastamento getBy(SefipReduzidoPK pk) {
        // A key with a null entidade or codigo short-circuits to null, so em.find never receives a
        // partial key.
        return pk.getEntidade() == null || pk.getCodigo() == null ? null : em.find(CodigoAfastamento.class, pk);
    }

    @Override
    public boolean doesExistBy(SefipReduzidoPK pk) {
        return getBy(pk) != null;
    }
}
