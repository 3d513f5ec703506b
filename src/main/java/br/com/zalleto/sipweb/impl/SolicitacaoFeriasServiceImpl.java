/*
 * Handles vacation requests: saving them with validation, approval or rejection by the responsible
 * worker through a hash, listing, removal, and reading the acquisition periods and vacation
 * movements they refer to. salvarSolicitacao works on a clone of the incoming request. It checks
 * the worker's status and the closed payroll references, assigns a protocol and runs
 * validaSolicitacao, then either emails the responsible worker or self-approves before persisting.
 * The responsible worker's answer comes later through aprovarSolicitacao or rejeitarSolicitacao,
 * which find the pending row by its hash. Validation and lookups share the injected EntityManager,
 * and several checks are switched on or off by flags in SipwebParamsHelper.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.CadastroReferenciaService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.persistence.entity.Ferias;
import br.com.zalleto.sip.persistence.entity.FeriasMovimento;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoFerias;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sip.persistence.entity.Unidade;
import br.com.zalleto.sipweb.api.SolicitacaoFeriasService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import br.com.zalleto.sipweb.util.SipwebParamsHelper;
import br.com.zalleto.sipweb.vo.SolicitacaoFeriasPeriodoVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

/**
 * Stateless bean, so nothing is kept between calls; every step reads and writes through em and the
 * two injected services.
 */
@Stateless
public class SolicitacaoFeriasServiceImpl implements SolicitacaoFeriasService {

    /**
     * Persistence context of unit sipwebPU; entities read through it are managed inside the
     * caller's transaction, so changes to them are written on commit without an explicit merge.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    protected CadastroReferenciaService cadastroReferenciaService;
    /**
     * Supplies the protocol numbers, approval hashes, responsible-worker lookup and email sending
     * used by salvarSolicitacao.
     */
    @EJB
    private SolicitacaoBase solicitacaoBase;

    @Override
    public SipwebSolicitacaoFerias salvarSolicitacao(SipwebSolicitacaoFerias solicitacao, String webContext, SipwebParamsHelper params) throws BusinessException, CloneNotSupportedException {
        // Work happens on a copy; the object returned is the copy that was persisted or merged,
        // not the argument.
        SipwebSolicitacaoFerias s = (SipwebSolicitacaoFerias) solicitacao.clone();

        Trabalhador trabalhador = em.find(Trabalhador.class, solicitacao.getTrabalhador().getTrabalhadorPK());
        // A missing worker and any status other than NORMAL are rejected alike, before any
        // protocol is generated.
        if (trabalhador == null || !TrabalhadorSituacao.NORMAL.getCodigo().equals(trabalhador.getSituacao())) {
            throw SolicitacaoSipwebException.createSituacaoTrabalhadorInvalida();
        }
        // Both references are looked up for the requested payment year and month; they only block
        // the save when the blocking flag in params is on, which validaSolicitacao checks.
        boolean referenciaEncerradaFolhaMensal = cadastroReferenciaService.isReferenciaEncerrada(trabalhador.getEntidade().getCodigo(), solicitacao.getPagamentoAno(), solicitacao.getPagamentoMes(), ReferenciaTipo.FOLHA_MENSAL);
        boolean referenciaEncerradaFolhaFerias = cadastroReferenciaService.isReferenciaEncerrada(trabalhador.getEntidade().getCodigo(), solicitacao.getPagamentoAno(), solicitacao.getPagamentoMes(), ReferenciaTipo.FERIAS);
        // A null protocol marks a new request; the protocol is assigned before validation so the
        // duplicate queries, which exclude the request's own protocol, compare against a real
        // value.
        boolean isNew = s.getProtocolo() == null;
        if (isNew) {
            s.setProtocolo(solicitacaoBase.gerarProtocolo());
        }
        validaSolicitacao(s, params, referenciaEncerradaFolhaMensal, referenciaEncerradaFolhaFerias);

        // Both situations are reset to PENDENTE on every save, so editing an already answered
        // request sends it back for evaluation.
        s.setDataSolicitacao(new Date());
        s.setSituacaoRh(SipwebSolicitacaoSituacao.PENDENTE);
        s.setSituacaoResponsavel(SipwebSolicitacaoSituacao.PENDENTE);

        // With the email flag off, no responsible worker is looked up, no hash is set and the
        // responsible situation stays PENDENTE.
        if (params.getEnviarEmailSolicitacaoFerias()) {
            Trabalhador responsavel = solicitacaoBase.getResponsavel(s.getTrabalhador());
            if (responsavel == null) {
                throw SolicitacaoSipwebException.createSubdivisaoSemResponsavel();
            }
            s.setResponsavelRegistro(responsavel.getTrabalhadorPK().getRegistro());

            // The hash is built after dataSolicitacao is set, since the date is part of its input;
            // when the requester is their own responsible worker, no email is sent and that side
            // is approved at once.
            if (!s.getTrabalhador().getTrabalhadorPK().equals(responsavel.getTrabalhadorPK())) {
                String info = s.getProtocolo() + s.getTrabalhadorRegistro() + s.getDataSolicitacao();
                s.setHash(solicitacaoBase.gerarHash(info));
                enviarEmailParaReponsavel(responsavel, s, webContext, params);
            } else {
                s.setSituacaoResponsavel(SipwebSolicitacaoSituacao.APROVADA);
            }
        }

        // The isNew flag taken before validation decides between persist and merge, so a request
        // that arrived with a protocol always goes through merge.
        if (isNew) {
            em.persist(s);
        } else {
            em.merge(s);
        }
        return s;
    }

    @Override
    public void salvarSolicitacaoResponsavel(SipwebSolicitacaoFerias solicitacao) {
        // Merges only when a row with this protocol already exists; an unknown protocol is ignored
        // rather than inserted.
        SipwebSolicitacaoFerias sol = em.find(SipwebSolicitacaoFerias.class, solicitacao.getProtocolo());
        if (sol != null) {
            em.merge(solicitacao);
        }
    }

    @Override
    public List<FeriasMovimento> getMovimentosDeFerias(int codigo) {
        String ql = "select m from FeriasMovimento m where m.codigoFerias = :codigo";
        return em.createQuery(ql, FeriasMovimento.class).setParameter("codigo", codigo).getResultList();
    }

    @Override
    public void removerSolicitacao(SipwebSolicitacaoFerias solicitacao) throws SolicitacaoSipwebException {
        try {
            // getReference avoids loading the row; a missing protocol or any other failure is
            // printed and rethrown as a generic SolicitacaoSipwebException.
            em.remove(em.getReference(SipwebSolicitacaoFerias.class, solicitacao.getProtocolo()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolicitacaoSipwebException("Não foi possível excluir a solicitação");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<SipwebSolicitacaoFerias> getSolicitacoes(List<Subdivisao> subdivisoes, List<Unidade> unidades, Trabalhador trabalhador, SipwebSolicitacaoSituacao situacao, Date periodoInicio, Date periodoFim) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT so FROM SipwebSolicitacaoFerias so ");
        if (unidades != null) {
            sql.append("INNER JOIN so.trabalhador.unidade u ");
            sql.append("WHERE u IN (:unidades) ");
        } else {
            sql.append("INNER JOIN so.trabalhador.subdivisao su ");
            sql.append("WHERE su IN (:subdivisoes) ");
        }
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
        TypedQuery<SipwebSolicitacaoFerias> query = em.createQuery(sql.toString(), SipwebSolicitacaoFerias.class);
        if (unidades != null) {
            query.setParameter("unidades", unidades);
        } else {
            query.setParameter("subdivisoes", subdivisoes);
        }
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

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<SipwebSolicitacaoFerias> getSolicitacoes(Trabalhador trabalhador) {
        TypedQuery<SipwebSolicitacaoFerias> q = em.createQuery("SELECT s FROM SipwebSolicitacaoFerias s WHERE s.trabalhador = :trabalhador ORDER BY s.dataSolicitacao DESC", SipwebSolicitacaoFerias.class);
        q.setParameter("trabalhador", trabalhador);
        q.setMaxResults(3);
        return q.getResultList();
    }

    @Override
    public SipwebSolicitacaoFerias aprovarSolicitacao(String hash) throws SolicitacaoSipwebException {
        return this.alterarSituacaoResponsavel(hash, SipwebSolicitacaoSituacao.APROVADA);
    }

    @Override
    public SipwebSolicitacaoFerias rejeitarSolicitacao(String hash) throws SolicitacaoSipwebException {
        return this.alterarSituacaoResponsavel(hash, SipwebSolicitacaoSituacao.REJEITADA);
    }

    /**
     * Only a row with this hash whose situacaoResponsavel is 0 matches, so a second answer to the
     * same link finds nothing and gets the "already evaluated" message. Limiting to one result
     * keeps getSingleResult from throwing when several rows share the hash. The entity is managed,
     * so the new situation and answer date are written when the caller's transaction commits.
     */
    private SipwebSolicitacaoFerias alterarSituacaoResponsavel(String hash, SipwebSolicitacaoSituacao novaSituacao) throws SolicitacaoSipwebException {
        TypedQuery<SipwebSolicitacaoFerias> query = em.createQuery("SELECT s FROM SipwebSolicitacaoFerias s WHERE s.hash = :hash AND s.situacaoResponsavel = 0", SipwebSolicitacaoFerias.class);
        query.setParameter("hash", hash);
        query.setMaxResults(NumberUtils.INTEGER_ONE);
        try {
            SipwebSolicitacaoFerias solicitacao = query.getSingleResult();
            solicitacao.setSituacaoResponsavel(novaSituacao);
            solicitacao.setDataRespostaResponsavel(new Date());
            return solicitacao;
        } catch (NoResultException nre) {
            throw new SolicitacaoSipwebException("A solicitação não foi encontrada ou já foi avaliada.");
        }
    }

    /**
     * The link carries the hash and ends with an empty acao parameter; the host comes from params
     * and the context path from the caller.
     */
    private void enviarEmailParaReponsavel(Trabalhador responsavel, SipwebSolicitacaoFerias solicitacao, String webContext, SipwebParamsHelper params) throws BusinessException {
        String assunto = "SIP-Web - Avaliação de Férias - Protocolo: " + solicitacao.getProtocolo();
        String url = "http://" + params.getEnderecoServidorWeb() + webContext + "/avaliacaoFerias.xhtml?hash=" + solicitacao.getHash() + "&acao=";
        solicitacaoBase.enviarEmailParaReponsavel(responsavel, assunto, url, getBodyEmail(solicitacao));
    }

    /**
     * The worker's name and the free text are HTML-escaped because they sit inside markup; dates
     * use day/month/year, a missing payment month shows "Não informado" and blank text shows a
     * default phrase.
     */
    private String getBodyEmail(SipwebSolicitacaoFerias solicitacao) {
        StringBuilder emailText = new StringBuilder();
        emailText.append(StringEscapeUtils.escapeHtml4(solicitacao.getTrabalhador().getNome()));
        emailText.append("</b> solicitou férias de <b>");
        emailText.append(new SimpleDateFormat("dd/MM/yyyy").format(solicitacao.getGozoInicio()));
        emailText.append("</b> à <b>");
        emailText.append(new SimpleDateFormat("dd/MM/yyyy").format(solicitacao.getGozoFim()));
        emailText.append(".</b></p><p style=\"font-size: 18px;\">Mês de Pagamento: ");
        emailText.append(solicitacao.getMesPagamento() != null ? solicitacao.getMesPagamento() : "Não informado");
        emailText.append(".</b></p><p style=\"font-size: 18px;\">Dias de Abono: ");
        emailText.append(solicitacao.getDiasAbono());
        emailText.append(".</b></p><p style=\"font-size: 18px;\">Observação: ");
        emailText.append(StringUtils.isNotBlank(solicitacao.getTextoSolicitacao()) ? StringEscapeUtils.escapeHtml4(solicitacao.getTextoSolicitacao()) : "Nenhum Motivo especificado");
        emailText.append("</p>");
        return emailText.toString();
    }

    /**
     * Checks run in this order, and the first failure throws: the deadline, both closed references
     * when the blocking flag is on, the enjoyment period, the duplicate payment month only when a
     * month is given, and finally the required acquisition period.
     */
    private void validaSolicitacao(SipwebSolicitacaoFerias solicitacao, SipwebParamsHelper params, boolean referenciaEncerradaFolhaMensal, boolean referenciaEncerradaFolhaFerias) throws SolicitacaoSipwebException {

        validaDataLimiteExcedida(solicitacao, params);
        if (params.getBloquearPagamentoFeriasReferenciaEncerrada() && referenciaEncerradaFolhaMensal) {
            throw new SolicitacaoSipwebException("O mês e ano de pagamento estão inválidos. Essa referência já está fechada pelo administrador do sistema.");
        }
        if (params.getBloquearPagamentoFeriasReferenciaEncerrada() && referenciaEncerradaFolhaFerias) {
            throw new SolicitacaoSipwebException("O mês e ano de pagamento estão inválidos. Essa referência já está fechada pelo administrador do sistema.");
        }
        validaGozo(solicitacao, params);
        if (solicitacao.getMesPagamento() != null) {
            validaMesPagamentoDuplicado(solicitacao);
        }
        validaPeriodoAquisitivo(solicitacao, params);
    }

    private void validaPeriodoAquisitivo(SipwebSolicitacaoFerias solicitacao, SipwebParamsHelper params) throws SolicitacaoSipwebException {
        // The acquisition period is mandatory only when the params flag asks for it to be chosen
        // in the request.
        if (params.getSelecionarPeriodoAquisitivoNaSolicitacaoDeFerias() && solicitacao.getPeriodoAquisitivoCodigo() == null) {
            throw new SolicitacaoSipwebException("Período Aquisitivo é Obrigatório");
        }

    }

    /**
     * Any other request of the same worker with the same payment year and month, not excluded by
     * the filters below, blocks this one.
     */
    private void validaMesPagamentoDuplicado(SipwebSolicitacaoFerias solicitacao) throws SolicitacaoSipwebException {

        // Requests with situacaoRh 1 are left out, so they never block a month. The request's own
        // protocol is left out too, so saving an edited request does not match itself.
        TypedQuery<SipwebSolicitacaoFerias> q = em.createQuery("SELECT s FROM SipwebSolicitacaoFerias s WHERE s.trabalhador = :trabalhador AND s.pagamentoAno = :ano AND s.pagamentoMes = :mes AND s.situacaoRh <> 1 AND s.protocolo <> :protocolo", SipwebSolicitacaoFerias.class);

        q.setParameter("trabalhador", solicitacao.getTrabalhador());
        q.setParameter("ano", solicitacao.getPagamentoAno());
        q.setParameter("mes", solicitacao.getPagamentoMes());
        q.setParameter("protocolo", solicitacao.getProtocolo());
        List<SipwebSolicitacaoFerias> result = q.getResultList();
        if (result != null && !result.isEmpty()) {
            throw new SolicitacaoSipwebException("Mês de pagamento já cadastrado");
        }
    }

    private void validaGozoDuplicado(SipwebSolicitacaoFerias solicitacao) throws SolicitacaoSipwebException {

        // Only an exact match of both start and end counts as a duplicate; overlapping but
        // different ranges pass this check.
        TypedQuery<SipwebSolicitacaoFerias> q = em.createQuery("SELECT s FROM SipwebSolicitacaoFerias s WHERE s.trabalhador = :trabalhador AND s.gozoInicio = :gozoInicio AND s.gozoFim = :gozoFim AND s.situacaoRh <> 1 AND s.protocolo <> :protocolo ", SipwebSolicitacaoFerias.class);

        q.setParameter("trabalhador", solicitacao.getTrabalhador());
        q.setParameter("gozoInicio", solicitacao.getGozoInicio());
        q.setParameter("gozoFim", solicitacao.getGozoFim());
        q.setParameter("protocolo", solicitacao.getProtocolo());
        List<SipwebSolicitacaoFerias> result = q.getResultList();
        if (result != null && !result.isEmpty()) {
            throw SolicitacaoSipwebException.createGozoDuplicado();
        }
    }

    private void validaGozo(SipwebSolicitacaoFerias solicitacao, SipwebParamsHelper params) throws SolicitacaoSipwebException {
        // Both dates are required and an end before the start is rejected; equal dates are
        // accepted as a single day.
        if (solicitacao.getGozoInicio() == null || solicitacao.getGozoFim() == null) {
            throw new SolicitacaoSipwebException("Gozo é Obrigatório");
        }
        if (solicitacao.getGozoFim().before(solicitacao.getGozoInicio())) {
            throw SolicitacaoSipwebException.createGozoInvalido();
        }
        validaGozoDuplicado(solicitacao);
        // The whole-or-half rule needs an acquisition period, so it is skipped when none is
        // chosen.
        if (solicitacao.getPeriodoAquisitivoCodigo() != null) {
            validaIntervaloGozo(solicitacao, params);
        }
    }

    private void validaIntervaloGozo(SipwebSolicitacaoFerias solicitacao, SipwebParamsHelper params) throws SolicitacaoSipwebException {
        if (params.getPermitirGozoFeriasInteiroOuMetade()) {
            // como o Interval exclui a data final, habilitando para incluir
            Long dias = new Interval(solicitacao.getGozoInicio().getTime(), solicitacao.
                    getGozoFim().getTime()).toDuration().getStandardDays() + 1L + solicitacao.getDiasAbono();
            Ferias periodoAquisitivo = em.find(Ferias.class, solicitacao.getPeriodoAquisitivoCodigo());
            // Example: enjoyment from day 1 to day 10 gives an interval of 9 days, plus 1 for the
            // inclusive end, plus 0 abono days, so 10. With 30 remaining days only 30 or 15 pass,
            // so 10 throws. With 15 remaining, half is 15 / 2 = 7 in integer division, so 15 or 7
            // pass. getStandardDays drops any partial day left by time-of-day parts, and the rule
            // is skipped when diasgozorestante is null.
            if (periodoAquisitivo.getDiasgozorestante() != null && periodoAquisitivo.getDiasgozorestante().longValue() != dias.longValue() && dias.longValue() != periodoAquisitivo.getDiasgozorestante().longValue() / 2L) {

                throw new SolicitacaoSipwebException(String.format("Quantidade de dias de gozo não é inteiro ou metade. Dias disponíveis para o período aquisitivo %s-%s: %d.", SIPDateUtil.toString(periodoAquisitivo.getAquisitivoInicio()), SIPDateUtil.toString(periodoAquisitivo.getAquisitivoFim()), periodoAquisitivo.getDiasgozorestante()));
            }
        }
    }

    /**
     * The day limit defaults to the last day of the current month when params has none; a limit of
     * 0 turns the check off.
     */
    private void validaDataLimiteExcedida(SipwebSolicitacaoFerias solicitacao, SipwebParamsHelper params) throws SolicitacaoSipwebException {

        final int mesAtual = DateTime.now().getMonthOfYear();
        final Calendar instance = Calendar.getInstance();
        // Calendar.MONTH começa em zero, o mês do Joda em um
        instance.set(Calendar.MONTH, mesAtual - 1);
        // Moves the calendar to the last day of the current month, for example 30 in a 30-day
        // month; only its two-digit day is kept, as the default limit.
        instance.set(Calendar.DAY_OF_MONTH, instance.getActualMaximum(Calendar.DAY_OF_MONTH));
        final String ultimoDiaMes = new SimpleDateFormat("dd").format(instance.getTime());

        Short diaLimite = params.getDiaLimiteSolicitacaoFerias() == null ? Short.valueOf(ultimoDiaMes) : params.getDiaLimiteSolicitacaoFerias();
        if (diaLimite.shortValue() != 0) {
            final LocalDate hoje = new LocalDate();
            String mes = solicitacao.getMesPagamento();
            LocalDate lastDateOfMonth;

            // With a payment month, the limit falls in that payment year and month; without one,
            // it falls in the current month.
            if (mes != null) {
                lastDateOfMonth = new LocalDate()
                        .withYear(Integer.parseInt(solicitacao.getPagamentoAno()))
                        .withMonthOfYear(Integer.parseInt(solicitacao.getPagamentoMes()))
                        .dayOfMonth().withMaximumValue();
            } else {
                lastDateOfMonth = new LocalDate().dayOfMonth().withMaximumValue();
            }
            // The limit day is clamped to the month's length: with diaLimite 20 in a 31-day month
            // the limit is day 20, and with diaLimite 31 in a 30-day month it is day 30. Requests
            // made on any later day are refused.
            LocalDate dataLimite = lastDateOfMonth.getDayOfMonth() > diaLimite.intValue() ? lastDateOfMonth.withDayOfMonth(diaLimite.intValue()) : lastDateOfMonth;
            if (hoje.isAfter(dataLimite)) {
                // The error names the current month when the request has no payment month.
                if (mes == null) {
                    mes = Integer.toString(hoje.getMonthOfYear());
                }
                throw SolicitacaoSipwebException.createMesEncerrado(mes, diaLimite);
            }
        }
    }

    @Override
    public List<SolicitacaoFeriasPeriodoVo> getPeriodosAquisitivos(String cpf, Boolean visualizarPeriodosPagos, String anoMinimoParaExibirPeridosDeFerias, Boolean exibirPeriodoAquisitivoVencido) {
        // Native SQL, so column positions matter: the loop below reads them by index 0 to 8 in
        // this select order. The LEFT JOIN on movtoferias with MAX gives the latest enjoyment
        // dates, which are null when a period has no movement. COALESCE turns missing
        // remaining-day counts into 0, which the Integer casts below rely on.
        Query query = em.createNativeQuery(
                new StringBuilder()
                        .append("SELECT f.codigo, f.aquisini AS aquisitivoInicio, f.aquisfim AS aquisitivoFim, f.vencido AS vencido, f.pago AS pago, COALESCE(f.diasgozorestante, 0) AS diasgozorestante, MAX(m.gozoini) AS gozoInicio, MAX(m.gozofim) AS gozoFim, COALESCE(f.diaspagtorestante, 0) AS diasPagtoRestante ")
                        .append("FROM Ferias f ")
                        .append("LEFT JOIN trabalhador t ON t.empresa = f.empresa and t.registro = f.registro ")
                        .append("LEFT JOIN movtoferias m ON m.codigo_ferias = f.codigo ")
                        .append("WHERE t.cpf = :cpf ")
                        .append("AND t.situacao NOT IN ('0','2','6') ")
                        .append(exibirPeriodoAquisitivoVencido.booleanValue() ? "AND f.vencido = 'S' " : "")
                        .append("AND (f.pago = 'N' OR f.pago IS NULL OR f.pago = :isPago OR (COALESCE(f.diasgozorestante, 0) > 0)) ")
                        .append("AND EXTRACT(YEAR FROM f.aquisini) >= COALESCE(:anoMinimo, 1900) ")
                        .append("GROUP BY t.empresa, t.registro, f.codigo, f.aquisini, f.aquisfim, f.vencido, f.pago, f.diasgozorestante, f.diaspagtorestante ")
                        .append("ORDER BY f.aquisini DESC")
                        .toString());

        query.setParameter("cpf", cpf);
        // With visualizarPeriodosPagos true, 'S' lets paid periods through as well. Otherwise the
        // parameter repeats the 'N' test, so a paid period only appears while it still has
        // remaining enjoyment days. A null flag counts as false.
        query.setParameter("isPago", Boolean.TRUE.equals(visualizarPeriodosPagos) ? "S" : "N");
        // A blank year becomes null so the query's COALESCE falls back to 1900, which lets every
        // year through.
        if (anoMinimoParaExibirPeridosDeFerias != null && anoMinimoParaExibirPeridosDeFerias.trim().isEmpty()) {
            anoMinimoParaExibirPeridosDeFerias = null;
        }
        query.setParameter("anoMinimo", anoMinimoParaExibirPeridosDeFerias);

        List<Object[]> lista = query.getResultList();

        List<SolicitacaoFeriasPeriodoVo> solicitacoes = new ArrayList<>();
        if (!lista.isEmpty()) {
            for (Object[] object : lista) {
                // A null flag column becomes the text "null" here and so reads as false.
                Boolean vencido = String.valueOf(object[3]).equals("S");
                Boolean pago = String.valueOf(object[4]).equals("S");
                Short diasgozorestante = ((Integer) object[5]).shortValue();
                Short diasPagtoRestante = ((Integer) object[8]).shortValue();
                SolicitacaoFeriasPeriodoVo solicitacao = new SolicitacaoFeriasPeriodoVo((Integer) object[0], (Date) object[1], (Date) object[2], vencido, pago, diasgozorestante, (Date) object[6], (Date) object[7], diasPagtoRestante);
                solicitacoes.add(solicitacao);
            }
        }
        return solicitacoes;
    }

}
