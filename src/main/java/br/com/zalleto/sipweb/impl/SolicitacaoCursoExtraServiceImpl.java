/*
 * Stores, approves and lists workers' requests for extra-curricular courses. On first save,
 * salvarSolicitacao stamps the request with a date, a protocol and pending states, and checks the
 * course dates and the monthly deadline. When the parameters call for it, it also hashes a token
 * and emails the responsible links carrying that hash. Following those links reaches
 * aprovarSolicitacao or rejeitarSolicitacao, which use the hash to find the still-pending request
 * and record the responsible's answer. The two getSolicitacoes queries list requests for a worker
 * or for a set of subdivisions.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.CadastroReferenciaService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoCursoExtra;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sipweb.api.SolicitacaoCursoExtraService;
import br.com.zalleto.sipweb.business.api.SipwebService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;

@Stateless
public class SolicitacaoCursoExtraServiceImpl implements SolicitacaoCursoExtraService {

    /**
     * Shared by all bean instances; it supplies the random part of each approval hash.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    protected CadastroReferenciaService cadastroReferenciaService;
    /**
     * Source of the runtime parameters: the email switch, the deadline day and the web server
     * address.
     */
    @EJB
    protected SipwebService sessionService;
    @EJB
    private SolicitacaoBase solicitacaoBase;

    @Override
    public SipwebSolicitacaoCursoExtra salvarSolicitacao(SipwebSolicitacaoCursoExtra solicitacao, String webContext) throws CloneNotSupportedException, BusinessException {
        if (solicitacao != null) {
            SipwebSolicitacaoCursoExtra s = (SipwebSolicitacaoCursoExtra) solicitacao.clone();
            if (StringUtils.isBlank(s.getProtocolo())) {
                // The worker is reloaded from the database so its situation is checked against
                // stored data, not the submitted copy.
                Trabalhador trabalhador = em.find(Trabalhador.class, solicitacao.getTrabalhador().getTrabalhadorPK());

                if (trabalhador == null || !TrabalhadorSituacao.NORMAL.getCodigo().equals(trabalhador.getSituacao())) {
                    throw SolicitacaoSipwebException.createSituacaoTrabalhadorInvalida();
                }
                s.setDataSolicitacao(new Date());
                s.setProtocolo(solicitacaoBase.gerarProtocolo());
                s.setSituacaoResponsavel(SipwebSolicitacaoSituacao.PENDENTE);
                s.setSituacaoRh(SipwebSolicitacaoSituacao.PENDENTE);

                // The dates are checked after the defaults are set but before any email goes out
                // or anything is persisted.
                validarSolicitacao(solicitacao);

                // With emails disabled, no responsible or hash is set and both situations stay
                // PENDENTE.
                if (sessionService.getParams().getEnviarEmailSolicitacaoCursoExtra()) {
                    Trabalhador responsavel = solicitacaoBase.getResponsavel(s.getTrabalhador());
                    if (responsavel == null) {
                        throw SolicitacaoSipwebException.createSubdivisaoSemResponsavel();
                    }
                    s.setResponsavel(responsavel);
                    // When the worker is their own responsible, no email is sent and the
                    // responsible's step is recorded as approved at once.
                    if (!s.getTrabalhador().getTrabalhadorPK().equals(responsavel.getTrabalhadorPK())) {
                        // The hash must be set before the email is built, because the approve and
                        // reject URLs carry it. If sending fails, the exception leaves before
                        // em.persist, so this call stores nothing.
                        String info = s.getProtocolo() + s.getTrabalhadorRegistro() + s.getDataSolicitacao() + gerarValorAleatorio();
                        s.setHash(solicitacaoBase.gerarHash(info));
                        enviarEmailParaReponsavel(responsavel, s, webContext);
                    } else {
                        s.setSituacaoResponsavel(SipwebSolicitacaoSituacao.APROVADA);
                    }
                }
                em.persist(s);
            } else {
                Trabalhador responsavel = solicitacaoBase.getResponsavel(s.getTrabalhador());
                if (responsavel != null) {
                    s.setResponsavelRegistro(responsavel.getTrabalhadorPK().getRegistro());
                }
                em.merge(s);
            }
            return s;
        } else {
            throw new SolicitacaoSipwebException("A solicitação está vazia.");
        }
    }

    /**
     * 32 random bytes are read as a positive number and written in hex. That gives up to 64
     * characters, fewer when the leading bytes are zero.
     */
    private String gerarValorAleatorio() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return new BigInteger(1, bytes).toString(16);
    }

    private void validarSolicitacao(SipwebSolicitacaoCursoExtra solicitacao) throws SolicitacaoSipwebException {
        validarDatas(solicitacao);
        validaDataLimiteExcedida(solicitacao);
    }

    /**
     * Both dates are required. The start may be today but not earlier, because the comparison is
     * against the first moment of today. The end may fall on the start's day but not before it.
     * Example: on 10/03, a start of 09/03 is rejected and a start of 10/03 passes.
     */
    private void validarDatas(SipwebSolicitacaoCursoExtra solicitacao) throws SolicitacaoSipwebException {
        Date dataAtual = new Date();
        dataAtual = SIPDateUtil.withFirstTimeOfDay(new Date());
        if (solicitacao.getDataInicioCurso() == null) {
            throw new SolicitacaoSipwebException("A data do início está vazia.");
        }
        if (solicitacao.getDataTerminoCurso() == null) {
            throw new SolicitacaoSipwebException("A data de término está vazia.");
        }
        if (!DateUtils.isSameDay(dataAtual, solicitacao.getDataInicioCurso()) && solicitacao.getDataInicioCurso().before(dataAtual)) {
            throw new SolicitacaoSipwebException("A data do início do curso é menor que a data atual.");
        }
        if (!DateUtils.isSameDay(solicitacao.getDataInicioCurso(), solicitacao.getDataTerminoCurso()) && solicitacao.getDataInicioCurso().after(solicitacao.getDataTerminoCurso())) {
            throw new SolicitacaoSipwebException("A data do início do curso é maior que a data de término.");
        }

    }

    /**
     * The deadline day comes from the parameters, or defaults to the last day of the current
     * month. A value of 0 turns the check off.
     */
    private void validaDataLimiteExcedida(SipwebSolicitacaoCursoExtra solicitacao) throws SolicitacaoSipwebException {
        int mesAtual = DateTime.now().getMonthOfYear();
        Calendar instance = Calendar.getInstance();
        // Joda months are 1-based, Calendar months are 0-based
        instance.set(Calendar.MONTH, mesAtual - 1);
        instance.set(Calendar.DATE, instance.getActualMaximum(Calendar.DATE));

        String ultimoDiaMes = new SimpleDateFormat("dd").format(instance.getTime());
        Short diaLimite = sessionService.getParams().getDiaLimiteSolicitacaoCursoExtraCurricular() == null ? Short.valueOf(ultimoDiaMes) : sessionService.getParams().getDiaLimiteSolicitacaoCursoExtraCurricular();
        if (diaLimite != 0) {
            // The deadline is diaLimite of the course's start month and year, moved one day
            // forward. A request is accepted only while "now" is strictly before that moment.
            // Example: diaLimite 20 and a start in April give 21/04 00:00, so a request on 20/04
            // at 23:59 passes and one on 21/04 fails.
            Calendar dataLimeteSolicitacao = new GregorianCalendar(DateUtils.toCalendar(solicitacao.getDataInicioCurso()).get(Calendar.YEAR),
                    DateUtils.toCalendar(solicitacao.getDataInicioCurso()).get(Calendar.MONTH), diaLimite);
            dataLimeteSolicitacao.add(Calendar.DATE, 1);
            if (!GregorianCalendar.getInstance().before(dataLimeteSolicitacao)) {
                // Calendar months are 0-based, so 1 is added to report the month as people count
                // it.
                String mes = Integer.toString(DateUtils.toCalendar(solicitacao.getDataInicioCurso()).get(Calendar.MONTH) + 1);
                throw SolicitacaoSipwebException.createMesEncerrado(mes, diaLimite);
            }
        }
    }

    private void enviarEmailParaReponsavel(Trabalhador responsavel, SipwebSolicitacaoCursoExtra solicitacao, String webContext) throws BusinessException {
        String assunto = "SIP-Web - Avaliação Curso Extra - Protocolo: " + solicitacao.getProtocolo();
        // The URL ends in "acao=" so that the base can append "sim" or "nao". The hash is the only
        // key aprovarSolicitacao and rejeitarSolicitacao use to find the request.
        String url = "http://" + sessionService.getParams().getEnderecoServidorWeb() + webContext + "/avaliacaoCursoExtra.xhtml?hash=" + solicitacao.getHash() + "&acao=";
        solicitacaoBase.enviarEmailParaReponsavel(responsavel, assunto, url, getBodyEmail(solicitacao));
    }

    /**
     * The fragment continues inside the bold tag that makeBodyHtml leaves open, and it closes the
     * paragraph. A blank motivo is replaced by a default sentence.
     */
    private String getBodyEmail(SipwebSolicitacaoCursoExtra solicitacao) {
        StringBuilder emailText = new StringBuilder();

        emailText.append(solicitacao.getTrabalhador().getNome());
        emailText.append("</b> solicitou  o curso extra curricular <b>");
        emailText.append(solicitacao.getNomeCurso());
        emailText.append("</b> na Instituição <b>");
        emailText.append(solicitacao.getNomeInstituicao());
        emailText.append("</b> . No período");
        emailText.append("de <b>");
        emailText.append(new SimpleDateFormat("dd/MM/yyyy").format(solicitacao.getDataInicioCurso()));
        emailText.append("</b> à <b>");
        emailText.append(new SimpleDateFormat("dd/MM/yyyy").format(solicitacao.getDataTerminoCurso()));
        emailText.append(".</b></p>");
        emailText.append("<p style=\"font-size: 18px;\">Motivo: ");
        emailText.append(StringUtils.isNotBlank(solicitacao.getMotivo()) ? solicitacao.getMotivo() : "Nenhum Motivo especificado");
        emailText.append("</p>");
        return emailText.toString();

    }

    @Override
    public SipwebSolicitacaoCursoExtra aprovarSolicitacao(String hash) throws SolicitacaoSipwebException {
        return alterarSituacaoResponsavel(hash, SipwebSolicitacaoSituacao.APROVADA);
    }

    @Override
    public SipwebSolicitacaoCursoExtra rejeitarSolicitacao(String hash) throws SolicitacaoSipwebException {
        return alterarSituacaoResponsavel(hash, SipwebSolicitacaoSituacao.REJEITADA);
    }

    /**
     * Only a request with this hash whose responsible situation still has the stored value '0' is
     * matched. A second click on a link that was already answered therefore throws instead of
     * changing the answer. The changes are made on the managed entity returned by the query, so
     * they reach the database when the persistence context flushes, with no explicit merge.
     */
    private SipwebSolicitacaoCursoExtra alterarSituacaoResponsavel(String hash, SipwebSolicitacaoSituacao novaSituacao) throws SolicitacaoSipwebException {
        TypedQuery<SipwebSolicitacaoCursoExtra> query = em.createQuery("SELECT s FROM SipwebSolicitacaoCursoExtra s WHERE s.hash = :hash AND s.situacaoResponsavel = '0'", SipwebSolicitacaoCursoExtra.class);
        query.setParameter("hash", hash);
        // With at most one row, getSingleResult cannot fail on duplicate hashes, and the first
        // match is used.
        query.setMaxResults(NumberUtils.INTEGER_ONE);
        try {
            SipwebSolicitacaoCursoExtra solicitacao = query.getSingleResult();
            solicitacao.setSituacaoResponsavel(novaSituacao);
            solicitacao.setDataRespostaResponsavel(new Date());
            return solicitacao;
        } catch (NoResultException nre) {
            throw new SolicitacaoSipwebException("A solicitação não foi encontrada ou já foi avaliada.");
        }
    }

    @Override
    public List<SipwebSolicitacaoCursoExtra> getSolicitacoes(TrabalhadorPK trabalhadorPK) {
        // All requests of the worker, newest first.
        TypedQuery<SipwebSolicitacaoCursoExtra> query = em.createQuery("SELECT s FROM SipwebSolicitacaoCursoExtra s "
                + "WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK "
                + "ORDER BY s.dataSolicitacao DESC", SipwebSolicitacaoCursoExtra.class);
        query.setParameter("trabalhadorPK", trabalhadorPK);
        return query.getResultList();
    }

    @Override
    public List<SipwebSolicitacaoCursoExtra> getSolicitacoes(List<Subdivisao> subdivisoes, Trabalhador trabalhador, SipwebSolicitacaoSituacao situacao, Date periodoInicio, Date periodoFim) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT so FROM SipwebSolicitacaoCursoExtra so ");
        sql.append("JOIN so.trabalhador.subdivisao su ");
        sql.append("WHERE ");
        sql.append("su IN (:subdivisoes) ");
        if (situacao != null) {
            sql.append("AND so.situacaoResponsavel = :situacao ");
        }
        if (trabalhador != null) {
            sql.append("AND so.trabalhador.trabalhadorPK = :trabalhadorPK ");
        }
        if (periodoInicio != null) {
            sql.append("AND so.dataSolicitacao >= :periodoInicio ");
        }
        if (periodoFim != null) {
            sql.append("AND so.dataSolicitacao <= :periodoFim ");
        }
        sql.append("ORDER BY so.dataSolicitacao DESC ");
        TypedQuery<SipwebSolicitacaoCursoExtra> query = em.createQuery(sql.toString(), SipwebSolicitacaoCursoExtra.class);
        query.setParameter("subdivisoes", subdivisoes);
        if (situacao != null) {
            query.setParameter("situacao", situacao);
        }
        if (trabalhador != null) {
            query.setParameter("trabalhadorPK", trabalhador.getTrabalhadorPK());
        }
        if (periodoInicio != null) {
            query.setParameter("periodoInicio", periodoInicio);
        }
        if (periodoFim != null) {
            query.setParameter("periodoFim", periodoFim);
        }
        return query.getResultList();
    }

}
