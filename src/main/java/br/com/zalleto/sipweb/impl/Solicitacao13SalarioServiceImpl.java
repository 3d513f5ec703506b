/*
 * Handles 13th-salary advance requests. It saves new requests after checking the worker's status
 * and running validations, lists the current year's requests, reads the entity's percentage limit
 * and sums the percentage already taken. salvarSolicitacao works on a clone: a blank protocol
 * marks a new request, which gets a date, PENDENTE status and a protocol, is validated and then
 * persisted, while any other request is merged without validation. validarSolicitacao chains
 * category, payment reference, limit and deadline checks, and the limit check calls the two public
 * query methods. Every year, month and day is read from the system clock at call time.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.commons.protocoloautenticacao.SipProtocoloAutenticacao;
import br.com.zalleto.sip.commons.protocoloautenticacao.SipProtocoloAutenticacaoFactory;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacao13Salario;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sipweb.api.Solicitacao13SalarioService;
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
public class Solicitacao13SalarioServiceImpl implements Solicitacao13SalarioService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private SipwebService sessionService;

    @Override
    public SipwebSolicitacao13Salario salvarSolicitacao(SipwebSolicitacao13Salario solicitacao) throws CloneNotSupportedException, SolicitacaoSipwebException {
        // The worker is looked up by primary key for new and existing requests alike, and a
        // missing worker or one whose situation is not NORMAL is rejected before anything is
        // cloned or saved.
        Trabalhador t = em.find(Trabalhador.class, solicitacao.getTrabalhador().getTrabalhadorPK());
        if (t == null || !TrabalhadorSituacao.NORMAL.getCodigo().equals(t.getSituacao())) {
            throw SolicitacaoSipwebException.createSituacaoTrabalhadorInvalida();
        }
        // The clone, not the argument, is what gets persisted or merged and then returned.
        SipwebSolicitacao13Salario s = (SipwebSolicitacao13Salario) solicitacao.clone();
        // A null, empty or whitespace-only protocol marks the request as new.
        if (StringUtils.isBlank(s.getProtocolo())) {
            s.setDataSolicitacao(new Date());
            s.setSituacao(SipwebSolicitacaoSituacao.PENDENTE);
            s.setProtocolo(gerarProtocolo());
            // Validation runs after date, status and protocol are set, so any exception stops the
            // request before persist.
            validarSolicitacao(s);
            em.persist(s);
        } else {
            // Existing requests skip validation. The returned object is the clone, not the managed
            // instance that merge returns.
            em.merge(s);
        }

        return s;
    }

    @Override
    public List<SipwebSolicitacao13Salario> getSolicitacoes(TrabalhadorPK trabalhadorPK) {
        // pagamentoAno is compared as text, so the current year is passed through toString.
        Integer anoAtual = Calendar.getInstance().get(Calendar.YEAR);
        TypedQuery<SipwebSolicitacao13Salario> query = em.createQuery("SELECT s FROM SipwebSolicitacao13Salario s WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK AND s.pagamentoAno = :pagamentoAno ORDER BY s.dataSolicitacao DESC", SipwebSolicitacao13Salario.class);
        query.setParameter("trabalhadorPK", trabalhadorPK);
        query.setParameter("pagamentoAno", anoAtual.toString());
        return query.getResultList();
    }

    @Override
    public Double getLimite13SalarioSolicitacao(String entidadeId) {
        // getSingleResult throws if no Entidade has this code or if several do.
        TypedQuery<Double> query = em.createQuery("SELECT NEW java.lang.Double(e.salario13.porcentagemAdiantamento) FROM Entidade e WHERE e.codigo = :entidadeId", Double.class);
        query.setParameter("entidadeId", entidadeId);
        return query.getSingleResult();
    }

    @Override
    public Double getTotal13SalarioSolicitado(TrabalhadorPK trabalhadorPK) {
        Double total = NumberUtils.DOUBLE_ZERO;
        Integer anoAtual = Calendar.getInstance().get(Calendar.YEAR);

        // COALESCE makes an empty sum come back as 0 rather than null, so the += cannot unbox a
        // null. This part counts only this year's requests whose situacao is 1.
        TypedQuery<Double> query = em.createQuery("SELECT COALESCE(SUM(s.porcentagem), 0) FROM SipwebSolicitacao13Salario s WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK AND s.pagamentoAno = :anoAtual and s.situacao = 1", Double.class);
        query.setParameter("trabalhadorPK", trabalhadorPK);
        query.setParameter("anoAtual", anoAtual.toString());
        total += query.getSingleResult();

        // This adds movement percentages with event code '912' from this year's references. For
        // example, 20 from requests plus 30 from movements gives a total of 50.
        query = em.createQuery("SELECT COALESCE(SUM(m.porcentagem), 0) FROM Referencia r JOIN r.movimentoList m WHERE m.trabalhador.trabalhadorPK = :trabalhadorPK AND m.evento.eventoPK.codigo = '912' AND r.mes.mesPK.ano = :anoAtual", Double.class);
        query.setParameter("trabalhadorPK", trabalhadorPK);
        query.setParameter("anoAtual", anoAtual.toString());
        total += query.getSingleResult();

        return total;
    }

    private String gerarProtocolo() {
        // The protocol is the text form of a newly created authentication protocol object.
        SipProtocoloAutenticacao protocolo = SipProtocoloAutenticacaoFactory.getNewProtocoloAutenticacao();
        return protocolo.toString();
    }

    private void validarSolicitacao(SipwebSolicitacao13Salario solicitacao) throws SolicitacaoSipwebException {
        // The checks run in this order and the first failure throws.
        validarCategoria(solicitacao.getTrabalhador().getTrabalhadorPK());
        validarReferenciaPagamento(solicitacao.getTrabalhador().getTrabalhadorPK(), solicitacao.getPagamentoMes(), solicitacao.getPagamentoAno());
        validarLimite(solicitacao.getPorcentagem(), solicitacao.getTrabalhador().getTrabalhadorPK());
        validaDataLimiteExcedida(solicitacao);
    }

    private void validarCategoria(TrabalhadorPK trabalhadorPK) throws SolicitacaoSipwebException {
        Trabalhador trabalhador = em.find(Trabalhador.class, trabalhadorPK);
        // Workers whose SEFIP category code is "19" are refused.
        if ("19".equals(trabalhador.getCategoriaSefip().getCodigo())) {
            throw new SolicitacaoSipwebException("Agentes políticos não beneficiam se de 13º Salário.");
        }
    }

    private void validarLimite(Double solicitado, TrabalhadorPK trabalhadorPK) throws SolicitacaoSipwebException {
        // The limit and the already-used total share one unit, a percentage. For example, with a
        // limit of 50, 30 already used and a request of 25, the total is 55, which exceeds 50 and
        // throws. A request reaching exactly 50 passes.
        double limite = getLimite13SalarioSolicitacao(trabalhadorPK.getEntidade());
        double totalSolicitado = getTotal13SalarioSolicitado(trabalhadorPK);
        totalSolicitado += solicitado;
        if (totalSolicitado > limite) {
            throw new SolicitacaoSipwebException("O valor solicitado supera o limite permitido.");
        }
    }

    private void validaDataLimiteExcedida(SipwebSolicitacao13Salario solicitacao) throws SolicitacaoSipwebException {
        // These steps compute the last day of the current month, which serves as the limit day
        // when no parameter is configured.
        int mesAtual = DateTime.now().getMonthOfYear();
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.MONTH, mesAtual - 1);
        instance.set(Calendar.DAY_OF_MONTH, instance.getActualMaximum(Calendar.DAY_OF_MONTH));
        // The day is formatted as two-digit text and parsed back with Short.valueOf.
        String ultimoDiaMes = new SimpleDateFormat("dd").format(instance.getTime());

        Short diaLimite = sessionService.getParams().getDiaLimiteSolicitacaoAdiantamento13Salario() == null
            ? Short.valueOf(ultimoDiaMes) : sessionService.getParams().getDiaLimiteSolicitacaoAdiantamento13Salario();

        // A limit day of 0 turns the deadline check off.
        if (diaLimite != 0) {
            // The GregorianCalendar constructor sets the time to midnight and rolls an overflowing
            // day into the next month. With payment month 7 and limit 15, the cutoff is day 16 of
            // month 7 at 00:00, so requests pass through day 15. A fallback of 31 rolls over to
            // day 1 of the following month.
            Calendar dataLimeteSolicitacao = new GregorianCalendar(Integer.parseInt(solicitacao.getPagamentoAno()),
                Integer.parseInt(solicitacao.getPagamentoMes()) - 1, diaLimite + 1);
            if (!GregorianCalendar.getInstance().before(dataLimeteSolicitacao)) {
                throw SolicitacaoSipwebException.createMesEncerrado(solicitacao.getPagamentoMes(), diaLimite);
            }
        }

    }

    private void validarReferenciaPagamento(TrabalhadorPK trabalhadorPK, String pagamentoMes, String pagamentoAno) throws SolicitacaoSipwebException {
        // Calendar.MONTH is zero-based, so 1 is added.
        Integer mesAtual = NumberUtils.INTEGER_ONE + Calendar.getInstance().get(Calendar.MONTH);
        Integer pagamentoMesInt = Integer.parseInt(pagamentoMes);
        Integer anoAtual = Calendar.getInstance().get(Calendar.YEAR);
        Integer pagamentoAnoInt = Integer.parseInt(pagamentoAno);

        // Together with the year check, this leaves only months from the current month up to 10 of
        // the current year. For example, in month 9, months 9 and 10 pass while 8 and 11 fail.
        if (pagamentoMesInt > 10) {
            throw new SolicitacaoSipwebException("O meses de Novembro e Dezembro não podem ser utilizados para pagamento.");
        }
        if (pagamentoMesInt < mesAtual) {
            throw new SolicitacaoSipwebException("O mês de pagamento deve ser no futuro.");
        }
        if (!pagamentoAnoInt.equals(anoAtual)) {
            throw new SolicitacaoSipwebException("O ano do pagamento deve ser o ano atual.");
        }

        // Any request for the same worker, year and month whose situacao is not 2 blocks a new
        // one.
        TypedQuery<Boolean> query = em.createQuery("SELECT CASE WHEN COUNT(s) > 0 THEN true ELSE false END FROM SipwebSolicitacao13Salario s "
            + "WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK AND s.pagamentoAno = :pagamentoAno AND s.pagamentoMes = :pagamentoMes AND s.situacao <> 2", Boolean.class);
        query.setParameter("trabalhadorPK", trabalhadorPK)
            .setParameter("pagamentoAno", pagamentoAno)
            .setParameter("pagamentoMes", pagamentoMes);
        if (query.getSingleResult()) {
            throw new SolicitacaoSipwebException("Existe uma solicitação aprovada ou pendente neste mês de pagamento.");
        }
    }

}
