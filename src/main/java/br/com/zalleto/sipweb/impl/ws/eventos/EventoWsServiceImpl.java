/*
 * Read-only lookup service over one JPA persistence unit. Each public method runs one JPQL query
 * that is held as a constant on a result VO class, binds its named parameters from the arguments,
 * and returns the matching rows or the single matching row. The bean is stateless and keeps no
 * state beyond the injected EntityManager, so its methods can be called in any order.
 */
package br.com.zalleto.sipweb.impl.ws.eventos;

import br.com.zalleto.sip.persistence.entity.EventoPK;
import br.com.zalleto.sipweb.vo.ws.EventoMinWsVo;
import br.com.zalleto.sipweb.vo.ws.EventoWsVo;
import br.com.zalleto.sipweb.vo.ws.EventuaisWsVo;
import br.com.zalleto.sipweb.vo.ws.MovimentoWsVo;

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
public class EventoWsServiceImpl {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    public List<EventoMinWsVo> getListMinBy(String entidade) {
        return em.createQuery(EventoMinWsVo.SQL_BY_ENTIDADE, EventoMinWsVo.class)
                .setParameter("entidade", entidade)
                .getResultList();
    }
    
    public List<EventuaisWsVo> getListEventuaisBy(String entidade){
        // This query is created untyped, so the raw result list is returned as List<EventuaisWsVo>
        // through an unchecked conversion.
        return em.createQuery(EventuaisWsVo.EventoWsVoSql.GET_LIST_BY_ENTIDADE)
                .setParameter("entidade", entidade)
                .getResultList();
    }
    
    public EventuaisWsVo getEventuaisBy(EventoPK pk) {
        // getSingleResult throws NoResultException when no row matches the key and
        // NonUniqueResultException when more than one does; getBy below behaves the same way.
        return em.createQuery(EventuaisWsVo.EventoWsVoSql.GET_BY_PK, EventuaisWsVo.class)
                .setParameter("entidade", pk.getEntidade())
                .setParameter("codigo", pk.getCodigo())
                .getSingleResult();
    }

    public EventoWsVo getBy(EventoPK pk) {
        return em.createQuery(EventoWsVo.SQL_BY_PK, EventoWsVo.class)
                .setParameter("entidade", pk.getEntidade())
                .setParameter("codigo", pk.getCodigo())
                .getSingleResult();
    }
    
    public List<MovimentoWsVo> getListMovimentoBy(String entidade, String ano, String mes, String tipo, String evento, String classificacao) {
        return em.createQuery(MovimentoWsVo.SQL_FIND_BY_CODIGO_OR_CLASSIFICACAO, MovimentoWsVo.class)
                .setParameter("entidade", entidade)
                .setParameter("ano", ano)
                .setParameter("mes", mes)
                .setParameter("tipo", tipo)
                .setParameter("evento", evento)
                .setParameter("classificacao", classificacao)
                .getResultList();
    }
    
    

}
