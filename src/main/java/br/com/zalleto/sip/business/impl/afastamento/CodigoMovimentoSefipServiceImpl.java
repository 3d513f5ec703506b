/*
 * Reads a SEFIP movement code, restricted to the newest grupo of the table, outside any
 * transaction; doesExistBy is getBy tested against null.
 */
package br.com.zalleto.sip.business.impl.afastamento;

import br.com.zalleto.sip.business.afastamento.CodigoMovimentoSefipService;
import br.com.zalleto.sip.persistence.entity.CodigoMovimentoSefip;
import java.util.List;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class CodigoMovimentoSefipServiceImpl implements CodigoMovimentoSefipService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public CodigoMovimentoSefip getBy(String codigo) {
        // The subquery takes MAX(grupo) over the whole table, not over the rows of this codigo, so
        // a code present only in older grupos yields no row. setMaxResults keeps a single row when
        // several match.
        List<CodigoMovimentoSefip> codigos = em.createQuery("SELECT c FROM CodigoMovimentoSefip c WHERE c.codigo = :codigo "
                + "AND c.grupo = (SELECT MAX(g.grupo) FROM CodigoMovimentoSefip g)", CodigoMovimentoSefip.class)
                .setParameter("codigo", codigo)
                .setMaxResults(1)
                .getResultList();
        return codigos.isEmpty() ? null : codigos.get(0);
    }

    @Override
    public boolean doesExistBy(String codigo) {
        return getBy(codigo) != null;
    }
}
