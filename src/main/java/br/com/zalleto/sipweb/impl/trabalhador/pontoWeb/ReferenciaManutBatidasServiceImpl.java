/*
 * Looks up an entity's monthly payroll references as ReferenciaManutencaoBatidasVo objects built
 * by a JPQL constructor expression from code, month, year, frequency period bounds and the closed
 * flag. One method lists all of them from oldest to newest; the other picks the one whose
 * frequency period contains a given date.
 */
package br.com.zalleto.sipweb.impl.trabalhador.pontoWeb;

import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sipweb.api.trabalhador.pontoWeb.ReferenciaManutBatidasService;
import br.com.zalleto.sipweb.vo.ReferenciaManutencaoBatidasVo;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ReferenciaManutBatidasServiceImpl implements ReferenciaManutBatidasService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * Returns every monthly reference of the entity, sorted by year and then month. The type code
     * is concatenated into the query text as a quoted literal instead of being bound as a
     * parameter.
     */
    @Override
    public List<ReferenciaManutencaoBatidasVo> findBy(final String entidadeCodigo) {
        final String jpql = new StringBuilder("select distinct new ")
                .append(ReferenciaManutencaoBatidasVo.class.getName())
                .append("(r.codigo, r.mes.mesPK.mes, r.mes.mesPK.ano, r.primeiroDiaFreq, r.ultimoDiaFreq, r.encerrado) ")
                .append("from Referencia r ")
                .append("where r.entidadeCodigo = :entidadeCodigo ")
                .append("\tand r.tipo = '").append(ReferenciaTipo.FOLHA_MENSAL.getCodigo()).append("' ")
                .append("order by r.mes.mesPK.ano, r.mes.mesPK.mes")
                .toString();

        return em.createQuery(jpql)
                .setParameter("entidadeCodigo", entidadeCodigo)
                .getResultList();
    }

    /**
     * BETWEEN includes both ends, so a date equal to the first or last frequency day matches. If
     * periods overlap, setMaxResults(1) with the year/month ordering keeps the earliest reference
     * and stops getSingleResult from failing. When no period covers the date, null is returned.
     */
    @Override
    public ReferenciaManutencaoBatidasVo findBy(final String entidadeCodigo, final Date data) {
        try {
            final String jpql = new StringBuilder("select new ")
                    .append(ReferenciaManutencaoBatidasVo.class.getName())
                    .append("(r.codigo, r.mes.mesPK.mes, r.mes.mesPK.ano, r.primeiroDiaFreq, r.ultimoDiaFreq, r.encerrado) ")
                    .append("from Referencia r ")
                    .append("where r.entidadeCodigo = :entidadeCodigo ")
                    .append("\tand r.tipo = '").append(ReferenciaTipo.FOLHA_MENSAL.getCodigo()).append("' ")
                    .append("   and :data between r.primeiroDiaFreq and r.ultimoDiaFreq ")
                    .append("order by r.mes.mesPK.ano, r.mes.mesPK.mes")
                    .toString();

            return (ReferenciaManutencaoBatidasVo) em.createQuery(jpql)
                    .setParameter("entidadeCodigo", entidadeCodigo)
                    .setParameter("data", data)
                    .setMaxResults(1)
                    .getSingleResult();
        } catch (NoResultException nre) {
            return null;
        }
    }
}
