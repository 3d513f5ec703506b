/*
 * Finds closed monthly-payroll references for an entity, meaning Referencia rows of type
 * FOLHA_MENSAL with encerrado true, projected into ReferenciaMinVo, and checks whether a given
 * month is closed. Both latest-reference methods share SELECT_MIN and the private latest, which
 * appends the ordering and binds the fixed type. They differ only in the extra sipweb filter and
 * in how an empty result is reported.
 */
package br.com.zalleto.sip.business.impl;

import br.com.zalleto.sip.business.api.CadastroReferenciaService;
import br.com.zalleto.sip.business.util.exception.LastReferenciaNotFoundException;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.vo.ReferenciaMinVo;
import java.util.List;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class CadastroReferenciaServiceImpl implements CadastroReferenciaService {

    /**
     * Ends in a space and leaves the entidade and tipo parameters unbound, so callers can append
     * further AND clauses; latest binds both.
     */
    private static final String SELECT_MIN = "SELECT NEW br.com.zalleto.sip.persistence.vo.ReferenciaMinVo("
            + "r.codigo, r.entidadeCodigo, r.ano, r.mesCodigo, r.primeiroDia, r.ultimoDia, r.primeiroDiaFreq, r.ultimoDiaFreq) "
            + "FROM Referencia r WHERE r.entidadeCodigo = :entidade AND r.tipo = :tipo AND r.encerrado = true ";

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @Override
    public ReferenciaMinVo getUltimaReferenciaMensalEncerrada(String entidadeCodigo) throws LastReferenciaNotFoundException {
        ReferenciaMinVo ultima = latest(SELECT_MIN, entidadeCodigo);
        // Unlike the sipweb variant, an empty result is an error here, not null.
        if (ultima == null) {
            throw new LastReferenciaNotFoundException("Nenhuma referência mensal encerrada da entidade " + entidadeCodigo);
        }
        return ultima;
    }

    @Override
    public ReferenciaMinVo getUltimaReferenciaMensalEncerradaSipweb(String entidadeCodigo) {
        return latest(SELECT_MIN + "AND r.sipweb = true ", entidadeCodigo);
    }

    private ReferenciaMinVo latest(String jpql, String entidadeCodigo) {
        // Orders newest first by year, then by month, with codigo as tie-break, and fetches only
        // the top row.
        List<ReferenciaMinVo> list = em.createQuery(jpql + "ORDER BY r.ano DESC, r.mesCodigo DESC, r.codigo DESC", ReferenciaMinVo.class)
                .setParameter("entidade", entidadeCodigo)
                .setParameter("tipo", ReferenciaTipo.FOLHA_MENSAL.getCodigo())
                .setMaxResults(1)
                .getResultList();
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public boolean isReferenciaEncerrada(String entidadeCodigo, String ano, String mes, ReferenciaTipo tipo) {
        // tipo must not be null, because its code is read before the query runs.
        Long n = em.createQuery("SELECT COUNT(r) FROM Referencia r WHERE r.entidadeCodigo = :entidade AND r.ano = :ano "
                + "AND r.mesCodigo = :mes AND r.tipo = :tipo AND r.encerrado = true", Long.class)
                .setParameter("entidade", entidadeCodigo)
                .setParameter("ano", ano)
                .setParameter("mes", mes)
                .setParameter("tipo", tipo.getCodigo())
                .getSingleResult();
        return n > 0;
    }
}
