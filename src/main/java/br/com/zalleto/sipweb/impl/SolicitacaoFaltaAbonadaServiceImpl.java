/*
 * Stateless EJB service that records, approves and reports requests for excused absences (falta
 * abonada) and turns them into absence (Falta) records. New requests go through salvarSolicitacao,
 * which checks the worker's status in the database, assigns protocol, dates and pending statuses,
 * applies the deadline check, and, when the email parameter is on, links a responsible worker and
 * emails them a hashed link. That hash is later used by aprovarSolicitacao and rejeitarSolicitacao
 * to record the responsible's answer. salvarSolicitacaoAndFalta skips approval and writes an
 * approved request together with a one-day Falta. The remaining methods query, count, compute
 * quotas and build a Jasper report from lists of requests.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.CadastroEventuaisService;
import br.com.zalleto.sip.business.api.CadastroReferenciaService;
import br.com.zalleto.sip.business.api.EventoService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.persistence.entity.Evento;
import br.com.zalleto.sip.persistence.entity.Falta;
import br.com.zalleto.sip.persistence.entity.Feriado;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoFaltaAbonada;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sip.persistence.entity.Unidade;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sipweb.api.CadastroLayoutWebService;
import br.com.zalleto.sipweb.api.FaltasService;
import br.com.zalleto.sipweb.api.JasperReportSipwebService;
import br.com.zalleto.sipweb.api.SolicitacaoFaltaAbonadaService;
import br.com.zalleto.sipweb.business.api.SipwebService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;

@Stateless
public class SolicitacaoFaltaAbonadaServiceImpl implements SolicitacaoFaltaAbonadaService {

    /**
     * Every query, persist, merge and remove in this class goes through this single persistence
     * context.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    @EJB
    protected CadastroReferenciaService cadastroReferenciaService;
    @EJB
    protected SipwebService sessionService;
    /**
     * Supplies protocol numbers, hashes and a worker's responsible, and sends the evaluation
     * email.
     */
    @EJB
    private SolicitacaoBase solicitacaoBase;
    @EJB
    private FaltasService faltasService;
    @EJB
    private EventoService eventoService;
    @EJB
    private CadastroEventuaisService eventuaisService;
    @EJB
    private JasperReportSipwebService jasperReportService;
    /**
     * Provides the next value of a named generator; used here only for the id of an attached PDF.
     */
    @EJB
    private GenIdService genIdService;

    /**
     * A null protocol marks a new request; any other value is treated as an edit and merged. The
     * work is done on the object returned by clone(), and that same object is what gets persisted
     * or merged and returned.
     */
    @Override
    public SipwebSolicitacaoFaltaAbonada salvarSolicitacao(SipwebSolicitacaoFaltaAbonada solicitacao, String webContext) throws BusinessException, CloneNotSupportedException {

        SipwebSolicitacaoFaltaAbonada clone = (SipwebSolicitacaoFaltaAbonada) solicitacao.clone();
        if (clone.getProtocolo() == null) {

            // The worker is reloaded by primary key, so the situation check uses the stored
            // record, not the one on the incoming object; a worker not found falls into the same
            // exception as a non-NORMAL one.
            Trabalhador trabalhador = em.find(Trabalhador.class, solicitacao.getTrabalhador().getTrabalhadorPK());
            if (trabalhador != null && TrabalhadorSituacao.NORMAL.getCodigo().equals(trabalhador.getSituacao())) {
                // Protocol and request date are set before the hash is built below, because the
                // hash input is made from them.
                clone.setProtocolo(solicitacaoBase.gerarProtocolo());
                clone.setDataSolicitacao(new Date());
                clone.setSituacaoRh(SipwebSolicitacaoSituacao.PENDENTE);
                clone.setSituacaoResponsavel(SipwebSolicitacaoSituacao.PENDENTE);
                if (clone.getSolicitacaoPdf() != null) {
                    // Only a request that carries a PDF gets an id, taken from the
                    // GEN_SIPWEB_SOLICITACAO_PDF generator.
                    clone.getSolicitacaoPdf().setId(genIdService.getNext("GEN_SIPWEB_SOLICITACAO_PDF").intValue());
                }
                // Runs after the defaults are set and before anything is persisted, so a failed
                // check leaves no row behind.
                this.validaSolicitacao(clone);

                // When this parameter is off, no responsible and no hash are set, and both
                // statuses stay PENDENTE.
                if (sessionService.getParams().getEnviarEmailSolicitacaoFaltaAbonada()) {
                    Trabalhador responsavel = solicitacaoBase.getResponsavel(clone.getTrabalhador());
                    if (responsavel == null) {
                        throw SolicitacaoSipwebException.createSubdivisaoSemResponsavel();
                    }

                    clone.setResponsavelRegistro(responsavel.getTrabalhadorPK().getRegistro());

                    // A worker who is their own responsible gets the responsible side approved at
                    // once with no email; situacaoRh stays PENDENTE either way.
                    if (!clone.getTrabalhador().getTrabalhadorPK().equals(responsavel.getTrabalhadorPK())) {
                        // The hash input is the protocol, the worker's registro and the Date's
                        // toString joined with no separator.
                        String info = clone.getProtocolo() + clone.getTrabalhadorRegistro() + clone.getDataSolicitacao();
                        clone.setHash(solicitacaoBase.gerarHash(info));
                        this.enviarEmailParaReponsavel(responsavel, clone, webContext);
                    } else {
                        clone.setSituacaoResponsavel(SipwebSolicitacaoSituacao.APROVADA);
                    }
                }
                em.persist(clone);
            } else {
                throw SolicitacaoSipwebException.createSituacaoTrabalhadorInvalida();
            }
        } else {
            // Edits only refresh the responsible's registro; no validation, status change or email
            // happens on this path.
            Trabalhador responsavel = solicitacaoBase.getResponsavel(clone.getTrabalhador());
            if (responsavel != null) {
                clone.setResponsavelRegistro(responsavel.getTrabalhadorPK().getRegistro());
            }
            // The value returned by merge is not kept; the method returns the clone it merged
            // from.
            em.merge(clone);
        }

        return clone;
    }

    /**
     * Returns every holiday ordered by month and then day; any exception is swallowed, so callers
     * see an empty list instead of an error.
     */
    @Override
    public List<Feriado> getFeriados() {
        List<Feriado> feriados = new ArrayList<>();
        try {
            feriados = em.createQuery("SELECT f FROM Feriado f ORDER BY f.mes, f.dia", Feriado.class).getResultList();
        } catch (NoResultException e) {
            feriados.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return feriados;
    }

    /**
     * Combines two sources for one year: requests whose abono date falls in that year and that RH
     * approved, plus absence records that did not come from a request.
     */
    @Override
    public List<SipwebSolicitacaoFaltaAbonada> getSolicitacoes(TrabalhadorPK trabalhadorPK, Integer ano) {
        TypedQuery<SipwebSolicitacaoFaltaAbonada> query = em.createQuery("SELECT s FROM SipwebSolicitacaoFaltaAbonada s WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK"
                + " AND extract(year from s.dataAbono) = :ano"
                + " AND s.situacaoRh = :situacao", SipwebSolicitacaoFaltaAbonada.class);
        query.setParameter("trabalhadorPK", trabalhadorPK);
        query.setParameter("situacao", SipwebSolicitacaoSituacao.APROVADA);
        query.setParameter("ano", ano);

        List<SipwebSolicitacaoFaltaAbonada> list = query.getResultList();

        // Falta.ano is stored as text, hence ano.toString(). Only events classified 07 or 23
        // count, and a Falta with a protocol is skipped because salvarSolicitacaoAndFalta already
        // lists it through its request.
        TypedQuery<Falta> queryFalta = em.createQuery("SELECT fa FROM Falta fa LEFT JOIN FETCH fa.trabalhador tr LEFT JOIN fa.evento ev "
                + "WHERE tr.trabalhadorPK = :trabalhadorPK "
                + "   AND ev.classificacao IN ('07', '23') "
                + "   AND fa.ano = :ano  "
                + " AND ((fa.protocoloSolicitacao is null) OR (trim(fa.protocoloSolicitacao) = ''))", Falta.class)
                .setParameter("trabalhadorPK", trabalhadorPK)
                .setParameter("ano", ano.toString());

        for (Falta falta : queryFalta.getResultList()) {
            // Each such Falta is wrapped in the request type so the returned list holds a single
            // element type.
            list.add(new SipwebSolicitacaoFaltaAbonada(falta.getData(), falta.getDataInclusao(), falta.getTrabalhador()));
        }

        if (!list.isEmpty()) {
            Collections.sort(list, new Comparator<SipwebSolicitacaoFaltaAbonada>() {

                @Override
                public int compare(final SipwebSolicitacaoFaltaAbonada o1, final SipwebSolicitacaoFaltaAbonada o2) {
                    // Sorts by abono date, oldest first; every element must have a dataAbono or
                    // compareTo fails.
                    return o1.getDataAbono().compareTo(o2.getDataAbono());
                }

            });
        }

        return list;
    }

    /**
     * Direct entry with no approval flow: the request is stored already approved by both sides,
     * then a one-day Falta is saved with the request's protocol. Only the situation on the passed
     * worker is checked; it is not reloaded.
     */
    @Override
    public void salvarSolicitacaoAndFalta(SipwebSolicitacaoFaltaAbonada solicitacao, String codigoEvento) throws BusinessException {

        Trabalhador trabalhador = solicitacao.getTrabalhador();
        if (trabalhador == null || !TrabalhadorSituacao.NORMAL.getCodigo().equals(trabalhador.getSituacao())) {
            throw SolicitacaoSipwebException.createSituacaoTrabalhadorInvalida();
        }

        try {
            solicitacao.setProtocolo(solicitacaoBase.gerarProtocolo());
            solicitacao.setDataSolicitacao(new Date());
            solicitacao.setDataRespostaRh(new Date());
            solicitacao.setDataRespostaResponsavel(new Date());
            solicitacao.setSituacaoRh(SipwebSolicitacaoSituacao.APROVADA);
            solicitacao.setSituacaoResponsavel(SipwebSolicitacaoSituacao.APROVADA);
            solicitacao.setMotivo("Lançamento direto sem a necessidade de aprovação.");

            em.persist(solicitacao);

            Falta falta = new Falta();
            falta.setEntidadeCodigo(solicitacao.getEntidadeId());
            falta.setTrabalhador(solicitacao.getTrabalhador());

            // Looks for the event by the given code first and falls back to the entity's
            // classification-07 event; if neither exists the Falta is saved with no event.
            Evento evento = eventoService.getEventoByCodigo(solicitacao.getEntidadeId(), codigoEvento);
            if (evento == null) {
                evento = eventoService.getByEntidadeAndClassificacao(solicitacao.getEntidadeId(), "07");
            }
            if (evento != null) {
                falta.setEvento(evento);
                falta.setApenasControleFrequencia(evento.getApenasFrequencia());
            }
            // Month and year are stored as text taken from the abono date, e.g. an abono in March
            // gives mes "03".
            falta.setMes(SIPDateUtil.toString("MM", solicitacao.getDataAbono()));
            falta.setAno(SIPDateUtil.toString("yyyy", solicitacao.getDataAbono()));
            falta.setData(solicitacao.getDataAbono());
            falta.setDias(1D);
            // Hours come from one day and the worker's effective hours, so horasEfetivas must not
            // be null or this throws and the request is removed below.
            falta.setQuantidadeHoras(eventuaisService.getQuantidadeHorasFromDiaAndHorasEfetivas(falta.getDias(), falta.getTrabalhador().getHorasEfetivas().doubleValue()));
            falta.setHorasLancamento(eventuaisService.calculaHorasLancamento(falta));
            // This link to the request is what keeps the Falta out of the second query in
            // getSolicitacoes.
            falta.setProtocoloSolicitacao(solicitacao.getProtocolo());
            eventuaisService.saveFalta(falta, true, false, null, true);

        } catch (BusinessException e) {
            // Whatever the failure, the request persisted above is removed so it does not remain
            // without its Falta, and the caller always gets an exception.
            em.remove(solicitacao);
            throw e;
        } catch (BusinessExceptionList e) {
            em.remove(solicitacao);
            String msg;
            if (e.getExceptions().iterator().hasNext()) {
                msg = e.getExceptions().iterator().next().getMessage();
            } else {
                msg = "Não foi possível concluir o lançamento da falta abonada.";
            }
            throw new BusinessException(msg);

        } catch (Exception e) {
            em.remove(solicitacao);
            e.printStackTrace();
            throw new BusinessException("Não foi possível concluir o lançamento da falta abonada.");
        }
    }

    /**
     * Fills the FALTA_ABONADA layout with the entity, worker and year as EMPRESA, TRABALHADOR and
     * ANO, using the given list as the data source.
     */
    @Override
    public OutputStream getRelatorioHistoricoFaltaAbonada(EntidadeMinVo entidade, Trabalhador trabalhador, Integer anoSelecionado, List<SipwebSolicitacaoFaltaAbonada> faltas) throws BusinessException {

        try {
            // This exception is caught by the catch below, so an empty or null list reaches the
            // caller as the generic "report could not be generated" message.
            if (faltas == null || faltas.isEmpty()) {
                throw new BusinessException("Não foi possível encontrar o histórico de faltas");
            }

            Map<String, Object> params = new HashMap<>();
            params.put("EMPRESA", entidade);
            params.put("TRABALHADOR", trabalhador);
            params.put("ANO", anoSelecionado);

            return jasperReportService.getRelatorio(CadastroLayoutWebService.TipoLayout.FALTA_ABONADA, params, faltas);

        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException("Não foi possível gerar o relatório");
        }
    }

    /**
     * The protocol is the entity key; the request is deleted through a reference without loading
     * it first, and any failure becomes a SolicitacaoSipwebException.
     */
    @Override
    public void removerSolicitacao(SipwebSolicitacaoFaltaAbonada solicitacao) throws SolicitacaoSipwebException {
        try {
            em.remove(em.getReference(SipwebSolicitacaoFaltaAbonada.class, solicitacao.getProtocolo()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolicitacaoSipwebException("Não foi possível excluir a solicitação");
        }
    }

    /**
     * The deadline check is the only validation salvarSolicitacao runs.
     */
    private void validaSolicitacao(SipwebSolicitacaoFaltaAbonada solicitacao) throws SolicitacaoSipwebException {
        validaDataLimiteExcedida(solicitacao);
    }

    /**
     * Rejects an abono date that is already past, then rejects requests made after the limit day
     * of the abono's month.
     */
    private void validaDataLimiteExcedida(SipwebSolicitacaoFaltaAbonada solicitacao) throws SolicitacaoSipwebException {

        /*Verifica se a data selecionada é menor do que a data de hoje, não será possível registrar a solicitação*/
        if (solicitacao.getDataAbono().before(new Date())) {
            // dataAbono is compared with the current instant, so an abono dated today at midnight
            // already counts as past.
            throw SolicitacaoSipwebException.createFaltaAbonadaRetroativa();
        }

        /*Verifica se o dia limite para solicitacao de falta abonada foi exedido*/
        int mesAtual = DateTime.now().getMonthOfYear();
        // Builds the last day of the current month, used as the limit day when no parameter is
        // configured.
        Calendar instance = Calendar.getInstance();
        // Joda conta os meses a partir de 1; Calendar a partir de 0
        instance.set(Calendar.MONTH, mesAtual - 1);
        instance.set(Calendar.DAY_OF_MONTH, instance.getActualMaximum(Calendar.DAY_OF_MONTH));
        String ultimoDiaMes = new SimpleDateFormat("dd").format(instance.getTime());
        // The default uses the length of the current month but is applied to the abono's month.
        // Example: in a 28-day month with no parameter, an abono in the next month may be
        // requested until the end of that month's day 28. A limit of 0 turns the check off.
        Short diaLimite = sessionService.getParams().getDiaLimiteSolicitacaoFaltaAbonada() == null ? Short.valueOf(ultimoDiaMes) : sessionService.getParams().getDiaLimiteSolicitacaoFaltaAbonada();
        if (diaLimite != 0) {
            // The deadline is the end of day diaLimite of the abono's month. Example: abono on
            // 15/05 with diaLimite 10 takes requests until 10/05 23:59. GregorianCalendar is
            // lenient, so day 31 in a 30-day month rolls into the 1st of the next month.
            Calendar dataLimeteSolicitacao = new GregorianCalendar(DateUtils.toCalendar(solicitacao.getDataAbono()).get(Calendar.YEAR),
                    DateUtils.toCalendar(solicitacao.getDataAbono()).get(Calendar.MONTH), diaLimite + 1);
            // Once now is not before the limit, the request is refused; the month in the message
            // is 1-based, e.g. Calendar month 4 is reported as "5".
            if (!GregorianCalendar.getInstance().before(dataLimeteSolicitacao)) {
                String mes = Integer.toString(DateUtils.toCalendar(solicitacao.getDataAbono()).get(Calendar.MONTH) + 1);
                throw SolicitacaoSipwebException.createMesEncerrado(mes, diaLimite);
            }
        }

    }

    /**
     * All of the worker's requests in any status, newest abono date first.
     */
    @Override
    public List<SipwebSolicitacaoFaltaAbonada> getSolicitacoes(TrabalhadorPK trabalhadorPK) {
        TypedQuery<SipwebSolicitacaoFaltaAbonada> query = em.createQuery("SELECT s FROM SipwebSolicitacaoFaltaAbonada s WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK ORDER BY s.dataAbono DESC", SipwebSolicitacaoFaltaAbonada.class);
        query.setParameter("trabalhadorPK", trabalhadorPK);

        return query.getResultList();
    }

    /**
     * Builds the query clause by clause; each optional clause has a matching setParameter below,
     * so adding a filter requires changing both places.
     */
    @Override
    public List<SipwebSolicitacaoFaltaAbonada> getSolicitacoes(List<Subdivisao> subdivisoes, List<Unidade> unidades, Trabalhador trabalhador, SipwebSolicitacaoSituacao situacao, Date periodoInicio, Date periodoFim) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT so FROM SipwebSolicitacaoFaltaAbonada so ");

        // A non-null unidades list, even an empty one, picks the unit filter and ignores
        // subdivisoes.
        if (unidades != null) {
            sql.append("INNER JOIN so.trabalhador.unidade u ");
            sql.append("WHERE u IN (:unidades) ");
        } else {
            sql.append("INNER JOIN so.trabalhador.subdivisao su ");
            sql.append("WHERE su IN (:subdivisoes) ");
        }
        // The status filter applies to the responsible's answer, not to RH's.
        if (situacao != null) {
            sql.append("AND so.situacaoResponsavel = :situacao ");
        }
        if (trabalhador != null) {
            sql.append("AND so.trabalhador.trabalhadorPK = :trabalhadorPK ");
        }
        // Both period bounds are inclusive and compare against the request date, not the abono
        // date.
        if (periodoInicio != null) {
            sql.append("AND so.dataSolicitacao >= :periodoInicio ");
        }
        if (periodoFim != null) {
            sql.append("AND so.dataSolicitacao <= :periodoFim ");
        }

        sql.append("ORDER BY so.dataAbono DESC ");
        TypedQuery<SipwebSolicitacaoFaltaAbonada> query = em.createQuery(sql.toString(), SipwebSolicitacaoFaltaAbonada.class);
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

    /**
     * Counts requests still pending at RH whose request date, not abono date, falls in the given
     * year.
     */
    @Override
    public int contarSolicitacoesPendentesPor(TrabalhadorPK trabalhadorPK, int ano) {
        TypedQuery<Long> query = em.createQuery("SELECT COUNT(s) FROM SipwebSolicitacaoFaltaAbonada s"
                + " WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK"
                + " AND s.situacaoRh = :situacao"
                + " AND YEAR(s.dataSolicitacao) = :ano", Long.class);
        query.setParameter("trabalhadorPK", trabalhadorPK);

        return query.setParameter("trabalhadorPK", trabalhadorPK)
                .setParameter("situacao", SipwebSolicitacaoSituacao.PENDENTE)
                .setParameter("ano", ano)
                .getSingleResult().intValue();
    }

    /**
     * Same count restricted to one month; mes is 1-based, as MONTH() returns 1 to 12.
     */
    @Override
    public int contarSolicitacoesPendentesPor(TrabalhadorPK trabalhadorPK, int mes, int ano) {
        TypedQuery<Long> query = em.createQuery("SELECT COUNT(s) FROM SipwebSolicitacaoFaltaAbonada s"
                + " WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK"
                + " AND s.situacaoRh = :situacao"
                + " AND MONTH(s.dataSolicitacao) = :mes"
                + " AND YEAR(s.dataSolicitacao) = :ano", Long.class);
        query.setParameter("trabalhadorPK", trabalhadorPK);

        return query.setParameter("trabalhadorPK", trabalhadorPK)
                .setParameter("situacao", SipwebSolicitacaoSituacao.PENDENTE)
                .setParameter("mes", mes)
                .setParameter("ano", ano)
                .getSingleResult().intValue();
    }

    /**
     * Remaining yearly quota is the allowance minus absences recorded in the year of data and
     * requests still pending at RH, never below zero. Example: allowance 6, 4 absences and 1
     * pending give 1; 7 used give 0.
     */
    @Override
    public int getQtdSolicitacoesRestantesAno(int qtdFaltasPermitidasAno, TrabalhadorPK pkTrabalhador, Date data) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        int solicitacoesRestanteAno = 0;
        int qtdFaltasUtilizadasAno = faltasService.contarQuantidadeFaltas(pkTrabalhador, String.valueOf(calendar.get(Calendar.YEAR)), null);
        qtdFaltasUtilizadasAno += contarSolicitacoesPendentesPor(pkTrabalhador, calendar.get(Calendar.YEAR));
        if (qtdFaltasUtilizadasAno < qtdFaltasPermitidasAno) {
            solicitacoesRestanteAno = qtdFaltasPermitidasAno - qtdFaltasUtilizadasAno;
        }
        return solicitacoesRestanteAno;
    }

    /**
     * Monthly version of the quota; the month is zero-padded to match the text column, e.g. "03".
     * Example: allowance 1, no absences and 1 pending give 0.
     */
    @Override
    public int getQtdSolicitacoesPendentesMes(int qtdFaltasPermitidasMes, TrabalhadorPK pkTrabalhador, Date data) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        int solicitacoesRestanteMes = 0;
        int qtdFaltasUtilizadasMes = faltasService.contarQuantidadeFaltas(pkTrabalhador, String.valueOf(calendar.get(Calendar.YEAR)), StringUtils.leftPad(String.valueOf((calendar.get(Calendar.MONTH) + 1)), 2, "0"));
        qtdFaltasUtilizadasMes += contarSolicitacoesPendentesPor(pkTrabalhador, (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.YEAR));
        if (qtdFaltasUtilizadasMes < qtdFaltasPermitidasMes) {
            solicitacoesRestanteMes = qtdFaltasPermitidasMes - qtdFaltasUtilizadasMes;
        }
        return solicitacoesRestanteMes;
    }

    /**
     * Approval and rejection both arrive with the hash from the emailed link.
     */
    @Override
    public SipwebSolicitacaoFaltaAbonada aprovarSolicitacao(String hash) throws Exception {
        return alterarSituacaoResponsavel(hash, SipwebSolicitacaoSituacao.APROVADA);
    }

    @Override
    public SipwebSolicitacaoFaltaAbonada rejeitarSolicitacao(String hash) throws Exception {
        return alterarSituacaoResponsavel(hash, SipwebSolicitacaoSituacao.REJEITADA);
    }

    /**
     * The query needs a matching hash and a responsible status stored as 0; setMaxResults(1) keeps
     * getSingleResult from failing if the hash repeats.
     */
    private SipwebSolicitacaoFaltaAbonada alterarSituacaoResponsavel(String hash, SipwebSolicitacaoSituacao novaSituacao) throws Exception {
        TypedQuery<SipwebSolicitacaoFaltaAbonada> query = em.createQuery("SELECT s FROM SipwebSolicitacaoFaltaAbonada s WHERE s.hash = :hash AND s.situacaoResponsavel = 0", SipwebSolicitacaoFaltaAbonada.class);
        query.setParameter("hash", hash);
        query.setMaxResults(NumberUtils.INTEGER_ONE);

        try {
            SipwebSolicitacaoFaltaAbonada solicitacao = query.getSingleResult();
            // The entity is managed, so these changes are written when the container transaction
            // commits without an explicit merge.
            solicitacao.setSituacaoResponsavel(novaSituacao);
            solicitacao.setDataRespostaResponsavel(new Date());

            // A rejection by the responsible also rejects the RH side; an approval leaves
            // situacaoRh unchanged.
            if (novaSituacao.isRejeitado()) {
                solicitacao.setSituacaoRh(novaSituacao);
                solicitacao.setDataRespostaRh(new Date());
            }

            return solicitacao;
        } catch (NoResultException nre) {
            // No match, whether from an unknown hash or a status other than 0, becomes a plain
            // Exception with this message.
            throw new Exception("A solicitação não foi encontrada ou já foi avaliada.");
        }
    }

    /**
     * The subject carries the protocol. The link is built with http, the configured server
     * address, the web context and the hash, and ends with an empty "acao=" value; it is passed as
     * given to solicitacaoBase.
     */
    private void enviarEmailParaReponsavel(Trabalhador responsavel, SipwebSolicitacaoFaltaAbonada solicitacao, String webContext) throws BusinessException {
        String assunto = "SIP-Web - Avaliação de falta Abonada - Protocolo: " + solicitacao.getProtocolo();
        String url = "http://" + sessionService.getParams().getEnderecoServidorWeb() + webContext + "/avaliacaoFaltaAbonada.xhtml?hash=" + solicitacao.getHash() + "&acao=";
        solicitacaoBase.enviarEmailParaReponsavel(responsavel, assunto, url, getBodyEmail(solicitacao));
    }

    /**
     * Builds an HTML fragment with the worker's name, the abono date as dd/MM/yyyy and the reason,
     * both text values escaped with escapeHtml4. It closes a </b> it never opens, so it only forms
     * valid markup after an opening <p><b> placed before it; a blank reason is replaced with a
     * default text.
     */
    private String getBodyEmail(SipwebSolicitacaoFaltaAbonada solicitacao) {
        StringBuilder emailText = new StringBuilder();
        emailText.append(StringEscapeUtils.escapeHtml4(solicitacao.getTrabalhador().getNome()));
        emailText.append("</b> solicitou uma falta abonada para o dia <b>");
        emailText.append(new SimpleDateFormat("dd/MM/yyyy").format(solicitacao.getDataAbono()));
        emailText.append(".</b></p><p style=\"font-size: 18px;\">Motivo: ");
        emailText.append(StringUtils.isNotBlank(solicitacao.getMotivo()) ? StringEscapeUtils.escapeHtml4(solicitacao.getMotivo()) : "Nenhum Motivo especificado");
        emailText.append("</p>");
        return emailText.toString();
    }
}
