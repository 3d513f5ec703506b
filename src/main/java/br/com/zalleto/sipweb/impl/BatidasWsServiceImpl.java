/*
 * Records and reads time-clock punches (PontoWeb) received through web services. A punch arrives
 * either with entity and registro given directly (save) or with a card number that is resolved to
 * a worker (savePorCartaoPonto). Both paths turn dd-MM-yyyy strings into dates and hand the entity
 * to PontoWebService, returning its NSR. Reads turn stored punches back into the same string
 * formats, or project them straight into VOs in JPQL. Only the two save methods run in a
 * transaction; the class default suspends any caller transaction.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.PontoWebService;
import br.com.zalleto.sip.business.api.TrabalhadorService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.persistence.entity.PontoWeb;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.api.BatidasWsService;
import br.com.zalleto.sipweb.api.tribunal.mg.TrabalhadorByService;
import br.com.zalleto.sipweb.vo.ws.BatidaExternaWsVo;
import br.com.zalleto.sipweb.vo.ws.BatidaWsVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class BatidasWsServiceImpl implements BatidasWsService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private PontoWebService pontoWebService;
    @EJB
    private TrabalhadorService trabalhadorService;
    @EJB
    private TrabalhadorByService trabalhadorByService;

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public int save(BatidaWsVo batida) throws BusinessException, ParseException {

        PontoWeb pontoWeb;
        // Any NullPointerException raised while reading the request or parsing its dates is
        // reported as missing required data; the collector type alone is checked for null and is
        // left null when absent.
        try {

            pontoWeb = PontoWeb.builder().
                    dataHora(SIPDateUtil.toDate("dd-MM-yyyy HH:mm", batida.getDataHora())).
                    entidadeCodigo(batida.getEntidadeCodigo()).
                    ip(batida.getIp()).
                    latitude(batida.getLatitude()).
                    longitude(batida.getLongitude()).
                    registro(batida.getRegistro()).
                    tipo(batida.getTipoBatida()).
                    dataReferencia(SIPDateUtil.toDate("dd-MM-yyyy", batida.getDataReferencia())).
                    tipoColetor(batida.getTipoColetor() != null? batida.getTipoColetor().getCodigo() : null).
                    build();
            
        } catch (NullPointerException e) {
            throw new BusinessException("Dados obrigatórios ausentes no request informado.");
        }
        
        // The worker is checked only after the entity is built, so a malformed request fails
        // before this lookup; an unknown entity/registro pair stops the punch from being saved.
        if (trabalhadorService.findBy(new TrabalhadorPK(batida.getEntidadeCodigo(), batida.getRegistro())) == null) {
            throw new BusinessException("Trabalhador não encontrado");
        }

        // The returned number is the NSR of the saved punch, taken from the entity that
        // PontoWebService.save returns.
        return pontoWebService.save(pontoWeb).getNsr();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public int savePorCartaoPonto(BatidaExternaWsVo batida) throws BusinessException, ParseException {
        PontoWeb pontoWeb;
        try {
            // No collector is set; entity and registro are the active worker holding the card.
            // SimpleDateFormat is lenient by default, so a day of 32 rolls into the next
            // month instead of failing.
            pontoWeb = PontoWeb.builder()
                    .dataHora(new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(batida.getDataHora()))
                    .ip(batida.getIp())
                    .latitude(batida.getLatitude())
                    .longitude(batida.getLongitude())
                    .tipo(batida.getTipoBatida())
                    .dataReferencia(new SimpleDateFormat("dd-MM-yyyy").parse(batida.getDataReferencia()))
                    .build();
        } catch (NullPointerException e) {
            throw new BusinessException("Dados obrigatórios ausentes no request informado.");
        }

        try {
            // The lookup signals a card with no matching worker by throwing
            // ClassNotFoundException, which becomes the same not-found BusinessException that save
            // uses.
            TrabalhadorPK pk = trabalhadorByService.findFirstAtivoByCartaoPonto(batida.getNumeroCartao());
            pontoWeb.setEntidadeCodigo(pk.getEntidade());
            pontoWeb.setRegistro(pk.getRegistro());
        } catch (ClassNotFoundException e) {
            throw new BusinessException("Trabalhador não encontrado");
        }

        return pontoWebService.save(pontoWeb).getNsr();
    }

    @Override
    public BatidaWsVo findBy(Integer id) throws ClassNotFoundException {
        // A missing id is reported with ClassNotFoundException rather than a null return.
        PontoWeb pontoWeb = pontoWebService.findBy(id);
        if (pontoWeb == null) {
            throw new ClassNotFoundException();
        }
        // Dates are formatted with the same patterns that save parses, so a VO read here can be
        // sent back unchanged; the collector type is not copied into it.
        return BatidaWsVo.builder().
                dataHora(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(pontoWeb.getDataHora())).
                entidadeCodigo(pontoWeb.getEntidadeCodigo()).
                ip(pontoWeb.getIp()).
                latitude(pontoWeb.getLatitude()).
                longitude(pontoWeb.getLongitude()).
                registro(pontoWeb.getRegistro()).
                tipoBatida(pontoWeb.getTipo()).
                dataReferencia(new SimpleDateFormat("dd-MM-yyyy").format(pontoWeb.getDataReferencia())).build();
    }

    @Override
    public List<BatidaWsVo> findLastsBy(TrabalhadorPK pkTrabalhador, int quantidadeRegistro) {
        // The constructor expression builds BatidaWsVo rows directly in the query, so the VO must
        // keep a constructor taking these eight arguments in this order.
        String jpql = new StringBuilder().
                append(" select new ").append(BatidaWsVo.class.getName()).
                append("(pw.dataHora, pw.latitude, pw.longitude, pw.ip, pw.entidadeCodigo, pw.registro, pw.tipo, pw.dataReferencia) ").
                append("from PontoWeb pw ").
                append("where pw.entidadeCodigo = :entidadeCodigo ").
                append("and pw.registro = :registroTrabalhador ").
                append("order by pw.dataHora desc ").
                toString();

        // Sorting by dataHora descending and capping with setMaxResults returns the latest
        // punches: with quantidadeRegistro 3 and ten stored punches, the three most recent come
        // back, newest first.
        return em.createQuery(jpql).
                setMaxResults(quantidadeRegistro).
                setParameter("entidadeCodigo", pkTrabalhador.getEntidade()).
                setParameter("registroTrabalhador", pkTrabalhador.getRegistro()).
                getResultList();
    }
    
    @Override
    @TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
    public List<BatidaExternaWsVo> findBatidasOfTrabalhadorByPeriodo(String numeroCartao, Date dataInicial, Date dataFinal) {
        // The query text lives in PontoWeb.FIND_BY_CARTAO_PERIODO; it must produce
        // BatidaExternaWsVo rows and use the parameters numeroCartao, dataInicial and dataFinal.
        TypedQuery<BatidaExternaWsVo> query = em.createQuery(PontoWeb.FIND_BY_CARTAO_PERIODO, BatidaExternaWsVo.class);
        query.setParameter("numeroCartao", numeroCartao);
        query.setParameter("dataInicial", dataInicial);
        query.setParameter("dataFinal", dataFinal);

        return query.getResultList();
    }

}
