/*
 * Collects EventualResponseWsVo rows for a date range. For each kind of filter it runs two JPQL
 * queries held as constants on EventualResponseWsVo: a general one and a FALTA one. Each overload
 * binds the same filter and both dates to the two queries and appends their results into one new
 * list, general rows first, with no sorting or removal of duplicates. The bean is stateless and
 * never joins a transaction.
 */
package br.com.zalleto.sipweb.impl.ws.eventos;

import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.vo.ws.EventualResponseWsVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class EventualWsServiceImpl {
    
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    
    /**
     * Filters by entidade alone. dataInicial and dataFinal are bound unchanged, so whether the
     * bounds are inclusive is decided by the query text.
     */
    public List<EventualResponseWsVo> getListBy(String entidade, Date dataInicial, Date dataFinal) {
        
        List<EventualResponseWsVo> eventuais = new ArrayList<>();
        
        // Both queries are created untyped and return raw lists, which addAll accepts without a
        // type check; the list stays empty if neither query matches.
        eventuais.addAll(em.createQuery(EventualResponseWsVo.EventualResponseWsVoSql.GET_BY_ENTIDADE_PERIODO)
                .setParameter("entidade", entidade)
                .setParameter("dataInicial", dataInicial)
                .setParameter("dataFinal", dataFinal)
                .getResultList());
        
        eventuais.addAll(em.createQuery(EventualResponseWsVo.EventualResponseWsVoSql.GET_FALTA_BY_ENTIDADE_PERIODO)
                .setParameter("entidade", entidade)
                .setParameter("dataInicial", dataInicial)
                .setParameter("dataFinal", dataFinal)
                .getResultList());
        
        return eventuais;
    }

    /**
     * Takes entidade and the registro from the composite key, binding the registro as
     * registroTrabalhador; pkTrabalhador must be non-null.
     */
    public List<EventualResponseWsVo> getListBy(TrabalhadorPK pkTrabalhador, Date dataInicial, Date dataFinal) {
        
        List<EventualResponseWsVo> eventuais = new ArrayList<>();
        
        eventuais.addAll(em.createQuery(EventualResponseWsVo.EventualResponseWsVoSql.GET_BY_PKTRABALHADOR_PERIODO)
                .setParameter("entidade", pkTrabalhador.getEntidade())
                .setParameter("registroTrabalhador", pkTrabalhador.getRegistro())
                .setParameter("dataInicial", dataInicial)
                .setParameter("dataFinal", dataFinal)
                .getResultList());
        
        eventuais.addAll(em.createQuery(EventualResponseWsVo.EventualResponseWsVoSql.GET_FALTA_BY_PKTRABALHADOR_PERIODO)
                .setParameter("entidade", pkTrabalhador.getEntidade())
                .setParameter("registroTrabalhador", pkTrabalhador.getRegistro())
                .setParameter("dataInicial", dataInicial)
                .setParameter("dataFinal", dataFinal)
                .getResultList());
        
        return eventuais;
    }

    /**
     * contrato must be non-null because shortValue() is called on it. Values outside the short
     * range wrap, so 70000 is bound as 4464 (70000 - 65536).
     */
    public List<EventualResponseWsVo> getListBy(String entidade, Integer matricula, Integer contrato, Date dataInicial, Date dataFinal) {

        List<EventualResponseWsVo> eventuais = new ArrayList<>();
        
        eventuais.addAll(em.createQuery(EventualResponseWsVo.EventualResponseWsVoSql.GET_BY_MATRICULA_AND_CONTRATO_PERIODO)
                .setParameter("entidade", entidade)
                .setParameter("matricula", matricula)
                .setParameter("contrato", contrato.shortValue())
                .setParameter("dataInicial", dataInicial)
                .setParameter("dataFinal", dataFinal)
                .getResultList());
        
        // The FALTA query repeats the same five bindings, so any change to the filter must be made
        // in both calls.
        eventuais.addAll(em.createQuery(EventualResponseWsVo.EventualResponseWsVoSql.GET_FALTA_BY_MATRICULA_AND_CONTRATO_PERIODO)
                .setParameter("entidade", entidade)
                .setParameter("matricula", matricula)
                .setParameter("contrato", contrato.shortValue())
                .setParameter("dataInicial", dataInicial)
                .setParameter("dataFinal", dataFinal)
                .getResultList());
        
        return eventuais;
    }
    
}
