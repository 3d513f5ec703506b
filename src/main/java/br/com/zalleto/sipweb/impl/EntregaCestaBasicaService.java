/*
 * Records the handing out of monthly food baskets (CestaBasica) to workers identified by their
 * time-card number, and reports how many have been handed out. findTrabalhador turns a card number
 * into a worker summary; registrar checks entitlement for the given month and year, then inserts a
 * delivery row with a GEN_CESTABASICA id; getProgress compares entitled movements against recorded
 * deliveries across entities. A second delivery for the same worker and period is caught by the
 * database's UNQ_CESTABASICA unique constraint, not by an earlier lookup.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.CadastroReferenciaService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.UnqCestaBasicaBusinessException;
import br.com.zalleto.sip.commons.util.Progress;
import br.com.zalleto.sip.persistence.entity.CestaBasica;
import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import br.com.zalleto.sip.persistence.entity.MesNomeEnum;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.EntregaCestaBasicaTrabalhadorVo;

import java.util.Date;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

@Stateless
public class EntregaCestaBasicaService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    
    @EJB
    private CadastroReferenciaService referenciaService;
    
    @EJB
    private GenIdService genid;

    /**
     * NOT_SUPPORTED runs this read outside any caller transaction. The constructor expression
     * builds the VO from the worker key, its name, its entity's name and its work place's name. No
     * match becomes a BusinessException that carries the card number as context; more than one
     * match is not caught here.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public EntregaCestaBasicaTrabalhadorVo findTrabalhador(String numeroCracha)  throws BusinessException {
        String jpql = new StringBuilder()
                .append("select new ").append(EntregaCestaBasicaTrabalhadorVo.class.getName()).append("(t.trabalhadorPK as pk, ")
                .append("t.nome as nome, ")
                .append("t.entidade.nome as nomeEntidade, ")
                .append("t.localTrabalho.nome as nomeLocalTrabalho) ")
                .append("from Trabalhador t ")
                .append("where t.ponto.numeroCartao = :numeroCartao")
                .toString();
        
        try {
            return em.createQuery(jpql, EntregaCestaBasicaTrabalhadorVo.class)
                    .setParameter("numeroCartao", numeroCracha)
                    .getSingleResult();
        } catch (NoResultException e) {
            throw new BusinessException("Trabalhador Não Encontrado")
                    .addContextValue("Cartão de Ponto Informado", numeroCracha);
        }
    }
    
    /**
     * The delivery row stores ano and mes.getCodigo() exactly as temDireitoCestaBasica matched
     * them, so the counts in getProgress line up with both the entitlement check and the
     * deliveries.
     */
    public void registrar(TrabalhadorPK pk, String obs, MesNomeEnum mes, String ano) throws BusinessException {
        if (!temDireitoCestaBasica(mes, ano, pk))
            throw new BusinessException("Trabalhador não tem direito a cesta básica");
        
        CestaBasica registro = new CestaBasica();
        registro.setCodigo(genid.getNext("GEN_CESTABASICA").intValue());
        registro.setEntidadeCodigo(pk.getEntidade());
        registro.setRegistro(pk.getRegistro());
        registro.setAnoCodigo(ano);
        registro.setMesCodigo(mes.getCodigo());
        registro.setDataentrega(new Date());
        registro.setObs(obs);

        // flush forces the insert inside this try, so a constraint violation surfaces here instead
        // of at commit, where it could no longer be turned into UnqCestaBasicaBusinessException.
        try {
            em.persist(registro);
            em.flush();
        } catch (Exception e) {
            // violation of the unique constraint means the basket was already delivered
            if (org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e).contains("UNQ_CESTABASICA")) 
                throw new UnqCestaBasicaBusinessException("Cesta básica já entregue");
            // Any failure whose stack trace does not mention the constraint name is rethrown
            // unchanged.
            throw e;
        }
    }

    /**
     * True when the worker has at least one Movimento classified as CESTA_BASICA in a reference of
     * type '1' or '7' for that year and month. For example, two such movements give a count of 2,
     * which is greater than 0, so the worker is entitled.
     */
    private boolean temDireitoCestaBasica(MesNomeEnum mes, String ano, TrabalhadorPK pk) {
        String jpql = "select count(m.codigo) "
                + "from Movimento m "
                + "left join m.referencia r "
                + "where m.entidadeCodigo = :entidadeCodigo "
                + "  and m.registro = :registro "
                + "  and r.ano = :ano "
                + "  and r.mesCodigo = :mes "
                + "  and r.tipo in ('1','7') "
                + "  and m.classificacao = :classificacaoCestaBasica ";
        
        return em.createQuery(jpql, Long.class)
                .setParameter("entidadeCodigo", pk.getEntidade())
                .setParameter("registro", pk.getRegistro())
                .setParameter("ano", ano)
                .setParameter("mes", mes.getCodigo())
                .setParameter("classificacaoCestaBasica", EventoClassificacao.CESTA_BASICA)
                .getSingleResult() > 0;
    }

    /**
     * total counts CESTA_BASICA movements in type '1' or '7' references for the month, across
     * every entity code that compares greater than '000' as a string. entregues counts delivery
     * rows for the same month under the same entity filter, and both counts are passed to
     * Progress.
     */
    public Progress getProgress(MesNomeEnum mes, String ano) {
        
        String jpqlTotal = "select count(m.codigo) "
                + "from Referencia r "
                + "left join r.movimentoList m "
                + "where r.entidadeCodigo > '000'  "
                + " and r.ano = :ano  "
                + " and r.mesCodigo = :mes  "
                + " and r.tipo in ('1','7')    "
                + "and m.classificacao = :classificacaoCestaBasica";
        
        Long total = em.createQuery(jpqlTotal, Long.class)
                .setParameter("ano", ano)
                .setParameter("mes", mes.getCodigo())
                .setParameter("classificacaoCestaBasica", EventoClassificacao.CESTA_BASICA)
                .getSingleResult();
        
        String jpqlEntregues = "select count(c.codigo) "
                + "from CestaBasica c "
                + "where c.entidadeCodigo > '000'  "
                + " and c.anoCodigo = :ano  "
                + " and c.mesCodigo = :mes ";
        
        Long entregues = em.createQuery(jpqlEntregues, Long.class)
                .setParameter("ano", ano)
                .setParameter("mes", mes.getCodigo())
                .getSingleResult();
        
        return new Progress(total, entregues);
    }


    
    
}
