/*
 * Records transport voucher deliveries to workers found by time-card number, ties each delivery to
 * the entity's last closed monthly reference, and reports delivery progress per entity. registrar
 * asks CadastroReferenciaService for that reference, checks that the worker has a base 13 movement
 * in it, then inserts an EntregaValeTransporte row with an id from gen_entrega_vale_transporte.
 * getProgress uses the same reference to count entitled movements against recorded deliveries. A
 * repeated delivery is detected through the UNQ_ENTREGA_VALE_TRANSPORTE unique constraint.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.CadastroReferenciaService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.LastReferenciaNotFoundException;
import br.com.zalleto.sip.business.util.exception.UnqValeTransporteBusinessException;
import br.com.zalleto.sip.commons.util.Progress;
import br.com.zalleto.sip.persistence.entity.EntregaValeTransporte;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.EntregaValeTransporteTrabalhadorVo;
import br.com.zalleto.sip.persistence.vo.ReferenciaMinVo;

import java.util.Date;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

@Stateless
public class EntregaValeTransporteService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    
    @EJB
    private CadastroReferenciaService referenciaService;
    
    @EJB
    private GenIdService genid;

    /**
     * Same card lookup as the basket service but producing EntregaValeTransporteTrabalhadorVo. It
     * runs outside any caller transaction and turns a missing card into a BusinessException that
     * carries the card number.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public EntregaValeTransporteTrabalhadorVo findTrabalhador(String numeroCracha)  throws BusinessException {
        String jpql = new StringBuilder()
                .append("select new ").append(EntregaValeTransporteTrabalhadorVo.class.getName()).append("(t.trabalhadorPK as pk, ")
                .append("t.nome as nome, ")
                .append("t.entidade.nome as nomeEntidade, ")
                .append("t.localTrabalho.nome as nomeLocalTrabalho) ")
                .append("from Trabalhador t ")
                .append("where t.ponto.numeroCartao = :numeroCartao")
                .toString();
        
        try {
            return em.createQuery(jpql, EntregaValeTransporteTrabalhadorVo.class)
                    .setParameter("numeroCartao", numeroCracha)
                    .getSingleResult();
        } catch (NoResultException e) {
            throw new BusinessException("Trabalhador Não Encontrado")
                    .addContextValue("Cartão de Ponto Informado", numeroCracha);
        }
    }
    
    /**
     * Month and year are not passed in: they come from the last closed monthly reference of the
     * worker's entity, so every delivery is credited to that period, and the entitlement check
     * uses the same reference.
     */
    public void registrar(TrabalhadorPK pk, String obs) throws BusinessException {
        ReferenciaMinVo ultimaReferenciaEncerrada = referenciaService.getUltimaReferenciaMensalEncerrada(pk.getEntidade());
        if (!temDireitoAoValeTransporte(ultimaReferenciaEncerrada, pk))
            throw new BusinessException("Trabalhador não tem direito ao vale transporte");
        
        EntregaValeTransporte registro = new EntregaValeTransporte();
        registro.setId(genid.getNext("gen_entrega_vale_transporte").intValue());
        registro.setEntidadeCodigo(pk.getEntidade());
        registro.setRegistro(pk.getRegistro());
        registro.setAno(ultimaReferenciaEncerrada.getAno());
        registro.setMes(ultimaReferenciaEncerrada.getMesCodigo());
        registro.setDataHoraEntrega(new Date());
        registro.setObs(obs);
        
        // flush makes the unique constraint fire inside this try rather than at commit, so a
        // repeated delivery can be reported as UnqValeTransporteBusinessException.
        try {
            em.persist(registro);
            em.flush();
        } catch (Exception e) {
            // violation of the unique constraint means the voucher was already delivered
            if (org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e).contains("UNQ_ENTREGA_VALE_TRANSPORTE")) 
                throw new UnqValeTransporteBusinessException("Vale transporte já entregue");
            // Failures that do not mention the constraint name are rethrown as they are.
            throw e;
        }
    }

    /**
     * True when the worker has at least one Movimento with base 13 in a type '1' or '7' reference
     * for the closed reference's year and month; a count of 0 means the worker is not entitled.
     */
    private boolean temDireitoAoValeTransporte(ReferenciaMinVo ultimaReferenciaEncerrada, TrabalhadorPK pk) {
        String jpql = "select count(m.codigo) "
                + "from Movimento m "
                + "left join m.referencia r "
                + "where m.entidadeCodigo = :entidadeCodigo "
                + "  and m.registro = :registro "
                + "  and r.ano = :ano "
                + "  and r.mesCodigo = :mes "
                + "  and r.tipo in ('1','7') "
                + "  and m.base = 13 ";
        
        return em.createQuery(jpql, Long.class)
                .setParameter("entidadeCodigo", pk.getEntidade())
                .setParameter("registro", pk.getRegistro())
                .setParameter("ano", ultimaReferenciaEncerrada.getAno())
                .setParameter("mes", ultimaReferenciaEncerrada.getMesCodigo())
                .getSingleResult() > 0;
    }

    /**
     * Both counts are limited to one entity and to that entity's last closed reference, not to a
     * month the caller chooses: total counts base 13 movements in type '1' or '7' references, and
     * entregues counts delivery rows for the same entity, year and month.
     */
    public Progress getProgress(String entidadeCodigo) throws LastReferenciaNotFoundException {
        ReferenciaMinVo ultimaReferenciaEncerrada = referenciaService.getUltimaReferenciaMensalEncerrada(entidadeCodigo);
        
        String jpqlTotal = "select count(m.codigo) "
                + "from Referencia r "
                + "left join r.movimentoList m "
                + "where r.entidadeCodigo = :entidadeCodigo  "
                + " and r.ano = :ano  "
                + " and r.mesCodigo = :mes  "
                + " and r.tipo in ('1','7')    "
                + "and m.base = '13'";
        
        // The entity code bound here is the one carried on the returned reference, not the
        // entidadeCodigo argument.
        Long total = em.createQuery(jpqlTotal, Long.class)
                .setParameter("entidadeCodigo", ultimaReferenciaEncerrada.getEntidade())
                .setParameter("ano", ultimaReferenciaEncerrada.getAno())
                .setParameter("mes", ultimaReferenciaEncerrada.getMesCodigo())
                .getSingleResult();
        
        String jpqlEntregues = "select count(e.id) "
                + "from EntregaValeTransporte e "
                + "where e.entidadeCodigo = :entidadeCodigo  "
                + " and e.ano = :ano  "
                + " and e.mes = :mes ";
        
        Long entregues = em.createQuery(jpqlEntregues, Long.class)
                .setParameter("entidadeCodigo", ultimaReferenciaEncerrada.getEntidade())
                .setParameter("ano", ultimaReferenciaEncerrada.getAno())
                .setParameter("mes", ultimaReferenciaEncerrada.getMesCodigo())
                .getSingleResult();
        
        return new Progress(total, entregues);
    }


    
    
}
