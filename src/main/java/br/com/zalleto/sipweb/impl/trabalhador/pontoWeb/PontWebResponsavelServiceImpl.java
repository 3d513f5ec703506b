/*
 * Serves a supervisor's review of a worker's web clock-punch changes: one query lists the day
 * records that carry pending changes or occurrences, and two methods approve or reject a single
 * change. Both decisions stamp the change with a status and analysis date, and approval also
 * copies the requested time onto the stored punch found by its NSR. The class defaults to running
 * without a container transaction, so each delegated save call decides its own transaction
 * handling.
 */
package br.com.zalleto.sipweb.impl.trabalhador.pontoWeb;

import br.com.zalleto.sip.business.api.PontoWebAlteracaoService;
import br.com.zalleto.sip.business.api.PontoWebService;
import br.com.zalleto.sip.persistence.entity.Ponto;
import br.com.zalleto.sip.persistence.entity.PontoWeb;
import br.com.zalleto.sip.persistence.entity.PontoWebAlteracao;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.PontoWebStatus;
import br.com.zalleto.sip.persistence.vo.ReferenciaMinVo;
import br.com.zalleto.sipweb.api.trabalhador.pontoWeb.PontoWebResponsavelService;

import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class PontWebResponsavelServiceImpl implements PontoWebResponsavelService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    private PontoWebService pontoWebService;
    @EJB
    private PontoWebAlteracaoService pontoWebAlteracaoService;

    /**
     * Builds the JPQL as text so the final condition can depend on the status. An empty status
     * selects every record with any change or occurrence, while any other value keeps only records
     * where a change or an occurrence has that status.
     */
    @Override
    public List<Ponto> findPontosWithAlteracaoByReferenciaAndTrabalhadorAndStatus(ReferenciaMinVo referencia, TrabalhadorPK pkTrabalhador, String status) {
        // DISTINCT is needed because the two left joins repeat a record once per matching change
        // and occurrence. The fetch join loads each record's day schedule in the same query.
        String jpql = "SELECT DISTINCT p FROM Ponto p"
                + " INNER JOIN p.trabalhador t"
                + " LEFT JOIN FETCH p.jornadaDia"
                + " LEFT JOIN p.trabAlteracoes a"
                + " LEFT JOIN p.trabOcorrencias o"
                + " WHERE p.entidadeCodigo = :entidadeCodigo"
                + " 	AND p.referenciaCodigo = :referenciaCodigo "
                + "    AND t.trabalhadorPK = :pkTrabalhador "
                + "    AND ";
       jpql += !"".equals(status)?"(a.status = :status OR o.status = :status) " : "(a IS NOT NULL OR o IS NOT NULL) ";

        jpql +="ORDER BY p.data";

        TypedQuery<Ponto> query = em
                .createQuery(jpql, Ponto.class)
                .setParameter("pkTrabalhador", pkTrabalhador)
                .setParameter("entidadeCodigo", pkTrabalhador.getEntidade())
                .setParameter("referenciaCodigo", referencia.getCodigo());
        // The status parameter is bound only when the query text above contains it, since binding
        // a parameter the query lacks fails.
        if(!"".equals(status)){
            query.setParameter("status", status);
        }
        return query.getResultList();
    }

    @Override
    public PontoWebAlteracao aprovarAlteracao(PontoWebAlteracao alteracao ) {

        alteracao.setStatus(PontoWebStatus.APROVADO.getId());
        alteracao.setDataAnalise(new Date());

        // Reloads the punch by its NSR instead of using the instance held by the change, then
        // overwrites its time with the requested one.
        PontoWeb pontoWeb = pontoWebService.findBy(alteracao.getPontoWeb().getNsr());
        pontoWeb.setDataHora(alteracao.getDataHora());

        // The change is saved before the punch, each through its own service call.
        pontoWebAlteracaoService.save(alteracao, alteracao.getPontoWeb());
        pontoWebService.save(pontoWeb);
        return alteracao;
    }

    @Override
    public PontoWebAlteracao reprovarAlteracao(PontoWebAlteracao alteracao ) {

        alteracao.setStatus(PontoWebStatus.REPROVADO.getId());
        alteracao.setDataAnalise(new Date());

        pontoWebAlteracaoService.save(alteracao, alteracao.getPontoWeb());
        return alteracao;
    }


}
