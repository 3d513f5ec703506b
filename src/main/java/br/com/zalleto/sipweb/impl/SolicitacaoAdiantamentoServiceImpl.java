/*
 * Handles salary advance requests. salvarSolicitacao checks the worker's status and works on a
 * clone. A blank protocol means a new request: it is validated against a ceiling that defaults to
 * 0, then stamped with the date, PENDENTE status and a protocol before being persisted. Any other
 * request is merged unchecked. validarSolicitacao runs the payment-month deadline first, then
 * checks for a pending duplicate, the month and year ranges, that the month is not in the past,
 * the configured day limit for the current month, and the ceiling. Requests are listed by the
 * worker's CPF.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.commons.protocoloautenticacao.SipProtocoloAutenticacao;
import br.com.zalleto.sip.commons.protocoloautenticacao.SipProtocoloAutenticacaoFactory;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoAdiantamento;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sipweb.api.SolicitacaoAdiantamentoService;
import br.com.zalleto.sipweb.business.api.SipwebService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.DateTime;

@Stateless
public class SolicitacaoAdiantamentoServiceImpl implements SolicitacaoAdiantamentoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private SipwebService sessionService;

    @Override
    public SipwebSolicitacaoAdiantamento salvarSolicitacao(SipwebSolicitacaoAdiantamento solicitacao, Integer tetoAdiantamento) throws SolicitacaoSipwebException, CloneNotSupportedException {

        // A missing worker or one whose situation is not NORMAL is rejected before cloning, for
        // both new and existing requests.
        Trabalhador t = em.find(Trabalhador.class, solicitacao.getTrabalhador().getTrabalhadorPK());
        if (t == null || !TrabalhadorSituacao.NORMAL.getCodigo().equals(t.getSituacao())) {
            throw SolicitacaoSipwebException.createSituacaoTrabalhadorInvalida();
        }
        SipwebSolicitacaoAdiantamento s = (SipwebSolicitacaoAdiantamento) solicitacao.clone();
        if (StringUtils.isBlank(s.getProtocolo())) {

            // With a null ceiling treated as 0, any advance whose integer value is positive fails
            // the final check.
            if (tetoAdiantamento == null) {
                tetoAdiantamento = 0;
            }

            // Unlike the 13th-salary service, validation runs before date, status and protocol are
            // set.
            validarSolicitacao(s, tetoAdiantamento);
            s.setDataSolicitacao(new Date());
            s.setSituacao(SipwebSolicitacaoSituacao.PENDENTE);
            s.setProtocolo(gerarProtocolo());
            em.persist(s);
        } else {
            em.merge(s);
        }

        return s;

    }

    @Override
    public List<SipwebSolicitacaoAdiantamento> getSolicitacoes(String cpf) {
        // The fetch join loads each request's worker in the same query. The results cover every
        // contract linked to the CPF and are ordered only by situacao.
        TypedQuery<SipwebSolicitacaoAdiantamento> query = em.createQuery("select s from SipwebSolicitacaoAdiantamento s join fetch s.trabalhador t where t.documentosPessoais.cpf = :cpf order by s.situacao", SipwebSolicitacaoAdiantamento.class);
        query.setParameter("cpf", cpf);
        return query.getResultList();
    }

    private String gerarProtocolo() {
        SipProtocoloAutenticacao protocolo = SipProtocoloAutenticacaoFactory.getNewProtocoloAutenticacao();
        return protocolo.toString();
    }

    private void validarSolicitacao(SipwebSolicitacaoAdiantamento solicitacao, Integer tetoAdiantamento) throws SolicitacaoSipwebException {
        // The deadline check parses month and year before the range checks below, so non-numeric
        // text fails there.
        validaDataLimiteExcedida(solicitacao);

        // Any request for the contract whose situacao is '0' blocks a new one.
        TypedQuery<Boolean> query = em.createQuery("SELECT CASE WHEN COUNT(s) > 0 THEN true ELSE false END FROM SipwebSolicitacaoAdiantamento s WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK AND s.situacao = '0'", Boolean.class);
        query.setParameter("trabalhadorPK", solicitacao.getTrabalhador().getTrabalhadorPK());
        if (query.getSingleResult()) {
            throw new SolicitacaoSipwebException("Não é possível solicitar um novo adiantamento enquanto existir uma solicitação pendente para este contrato.");
        }
        // Calendar.MONTH is zero-based, so 1 is added.
        Integer mesAtualInt = NumberUtils.INTEGER_ONE + Calendar.getInstance().get(Calendar.MONTH);
        Integer anoAtualInt = Calendar.getInstance().get(Calendar.YEAR);
        Integer mesSolicitacaoInt = Integer.parseInt(solicitacao.getPagamentoMes());
        Integer anoSolicitacaoInt = Integer.parseInt(solicitacao.getPagamentoAno());
        if ((mesSolicitacaoInt < 1) || (mesSolicitacaoInt > 12)) {
            throw new SolicitacaoSipwebException("O mês informado é inválido.");
        }
        if ((anoSolicitacaoInt < 1000) || (anoSolicitacaoInt > 9999)) {
            throw new SolicitacaoSipwebException("O ano informado é inválido.");
        }
        // For example, if the current month is 5 of year Y, month 4 of Y is rejected while month 1
        // of Y+1 is accepted.
        if (anoSolicitacaoInt < anoAtualInt || (anoSolicitacaoInt.equals(anoAtualInt) && mesSolicitacaoInt < mesAtualInt)) {
            throw new SolicitacaoSipwebException("O mês e ano solicitado para pagamento é menor que o mês e ano atual.");
        }
        // without a configured day limit the current month is checked only by validaDataLimiteExcedida
        if (mesAtualInt.equals(mesSolicitacaoInt) && anoAtualInt.equals(anoSolicitacaoInt)
                && sessionService.getParams().getDiaLimiteSolicitacaoAdiantamentoSalario() != null) {
            // The limit day is inclusive. With a limit of 10, a request on day 10 passes and one
            // on day 11 fails.
            int diaLimite = sessionService.getParams().getDiaLimiteSolicitacaoAdiantamentoSalario().shortValue();
            int diaAtual = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            if (diaLimite < diaAtual) {
                throw new SolicitacaoSipwebException("O dia limite para solicitações para o mês atual é " + diaLimite + ".");
            }
        }
        // intValue drops the fraction, so a value of 1000.99 against a ceiling of 1000 becomes
        // 1000 and passes.
        if (solicitacao.getValorAdiantamento().intValue() > tetoAdiantamento) {
            throw new SolicitacaoSipwebException("O valor solicitado de adiantamento é superior ao teto disponível: R$ " + tetoAdiantamento + ".");
        }
    }

    /**
     * The deadline is the day after the limit day in the payment month, at midnight. Without a
     * configured parameter, the limit is the last day of the current month, and a limit of 0 skips
     * the check.
     */
    private void validaDataLimiteExcedida(SipwebSolicitacaoAdiantamento solicitacao) throws SolicitacaoSipwebException {
        int mesAtual = DateTime.now().getMonthOfYear();
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.MONTH, mesAtual - 1);
        instance.set(Calendar.DAY_OF_MONTH, instance.getActualMaximum(Calendar.DAY_OF_MONTH));
        String ultimoDiaMes = new SimpleDateFormat("dd").format(instance.getTime());

        Short diaLimite = sessionService.getParams().getDiaLimiteSolicitacaoAdiantamentoSalario() == null
            ? Short.valueOf(ultimoDiaMes) : sessionService.getParams().getDiaLimiteSolicitacaoAdiantamentoSalario();

        if (diaLimite != 0) {
            Calendar dataLimeteSolicitacao = new GregorianCalendar(Integer.parseInt(solicitacao.getPagamentoAno()),
                Integer.parseInt(solicitacao.getPagamentoMes()) - 1, diaLimite + 1);
            if (!GregorianCalendar.getInstance().before(dataLimeteSolicitacao)) {
                throw SolicitacaoSipwebException.createMesEncerrado(solicitacao.getPagamentoMes(), diaLimite);
            }
        }

    }

}
