/*
 * Records web time-clock punches and reads punches back. registrarPontoWeb finds an active worker
 * by card number, checks the web-punch permission, stores a PontoWeb under a generated NSR and
 * flushes it, then sends an email or SMS confirmation as the system parameters choose. The query
 * methods combine PontoWeb rows with PontoAfdBatidas rows and sort the merged result, either
 * grouped per worker over the last N days or flat for one worker and period.
 * buildReportHistoricoOfBatida turns a caller-supplied list of punches into a PDF.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.CadastroEntidadeService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.util.builder.ReportBuilder;
import br.com.zalleto.sipweb.exception.AuthenticationEmailFailedException;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.integracao.apiEmailSms.EnviosService;
import br.com.zalleto.sip.persistence.entity.Entidade;
import br.com.zalleto.sip.persistence.entity.EntidadeSipweb;
import br.com.zalleto.sip.persistence.entity.EnvioConfirmacaoREP;
import br.com.zalleto.sip.persistence.entity.PontoWeb;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.TelefoneCelular;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sip.persistence.vo.ReferenciaMinVo;
import br.com.zalleto.sipweb.api.PontoEletronicoService;
import br.com.zalleto.sipweb.business.api.SipwebService;
import br.com.zalleto.sipweb.exception.AuthorizationPontoWebException;
import br.com.zalleto.sipweb.exception.InvalidEmailException;
import br.com.zalleto.sipweb.exception.NumeroCartaoNotFoundExcepetion;
import br.com.zalleto.sipweb.exception.NumeroCelularInvalidException;
import br.com.zalleto.sipweb.util.SmsUtils;
import br.com.zalleto.sipweb.vo.PontoOfTrabalhadorVo;
import br.com.zalleto.sipweb.vo.PontosOfTrabalhadorVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.mail.EmailException;
import org.apache.commons.validator.routines.EmailValidator;

@Stateless
public class PontoEletronicoServiceImpl implements PontoEletronicoService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    /**
     * Source of NSR numbers for new web punches.
     */
    @EJB
    private GenIdService genId;
    /**
     * Reads the system parameters: the confirmation channel and the report header title.
     */
    @EJB
    private SipwebService sipwebService;
    @EJB
    private CadastroEntidadeService entidadeService;
    @EJB
    private EnviosService enviosService;

    @Override
    public void registrarPontoWeb(Date datahora, String numeroCartao, double latitude, double longitude, String ip, Integer tipo, String tipoColetor) throws Exception {
        // Throws NumeroCartaoNotFoundExcepetion when no active worker has this card.
        Trabalhador trabalhador = getTrabalhador(numeroCartao);

        // Boolean.TRUE.equals treats a null permission as not authorized, which leads to
        // AuthorizationPontoWebException.
        if (Boolean.TRUE.equals(trabalhador.getPonto().getPontoWebAutorizado())) {

            PontoWeb pontoWeb = new PontoWeb();
            pontoWeb.setNsr(genId.getNext("GEN_PONTOWEB").intValue());
            pontoWeb.setDataHora(datahora);
            pontoWeb.setLatitude(latitude);
            pontoWeb.setLongitude(longitude);
            pontoWeb.setIp(ip);
            pontoWeb.setTrabalhador(trabalhador);
            // The reference date is the same instant as the punch itself.
            pontoWeb.setDataReferencia(datahora);
            pontoWeb.setTipo(tipo);
            pontoWeb.setTipoColetor(tipoColetor);

            em.persist(pontoWeb);
            // The flush sends the insert to the database now. An insert error therefore surfaces
            // before any confirmation goes out, and the NSR quoted in the message belongs to a
            // written row.
            em.flush();

            // A null setting or NENHUM sends nothing, EMAIL and SMS pick a channel, and any other
            // value also sends nothing. A send failure propagates to the caller after the punch
            // has been flushed.
            EnvioConfirmacaoREP envioConfirmacaoREP = sipwebService.getParams().getEnvioConfirmacaoREP();
            if (envioConfirmacaoREP != null && !EnvioConfirmacaoREP.NENHUM.equals(envioConfirmacaoREP)) {
                if (EnvioConfirmacaoREP.EMAIL.equals(envioConfirmacaoREP)) {
                    enviarEmailRegistro(pontoWeb, trabalhador);
                } else if (EnvioConfirmacaoREP.SMS.equals(envioConfirmacaoREP)) {
                    enviarSMSRegistro(pontoWeb, trabalhador);
                }
            }
        } else {
            throw new AuthorizationPontoWebException();
        }
    }

    private Trabalhador getTrabalhador(String numeroCartao) throws NumeroCartaoNotFoundExcepetion {
        // Only workers with situacao '1' are considered.
        TypedQuery<Trabalhador> query = em.createQuery("SELECT t FROM Trabalhador t "
                + "WHERE t.ponto.numeroCartao = :numeroCartao "
                + "AND t.situacao = '1'", Trabalhador.class
        );
        query.setParameter("numeroCartao", numeroCartao);
        // Limiting the query to one row keeps getSingleResult from failing when several active
        // workers share a card. With no ORDER BY, which of them is returned is not fixed.
        query.setMaxResults(NumberUtils.INTEGER_ONE);

        Trabalhador trabalhador;
        try {
            trabalhador = query.getSingleResult();
        } catch (NoResultException nre) {
            throw new NumeroCartaoNotFoundExcepetion();
        }
        return trabalhador;
    }

    private void enviarSMSRegistro(PontoWeb pontoWeb, Trabalhador trabalhador) throws Exception {

        // The phone is checked before anything is loaded, so a bad number stops the SMS early.
        validateCelular(trabalhador.getDadosPessoais().getCelular());

        // The worker's entity supplies the sender settings (getSipweb) that SmsUtils uses.
        Entidade entidade = em.find(Entidade.class, trabalhador.getTrabalhadorPK().getEntidade());
        EntidadeSipweb entidadeSipweb = entidade.getSipweb();

        StringBuilder message = new StringBuilder();
        message.append("Registro de Ponto Eletrônico\n");
        message.append("NSR: ").append(pontoWeb.getNsr()).append("\n");
        message.append("Matricula: ").append(trabalhador.getMatriculaContrato()).append("\n");
        message.append("Nome: ").append(trabalhador.getNome()).append("\n");
        message.append("Número do Cartão: ").append(trabalhador.getPonto().getNumeroCartao()).append("\n");
        // A new SimpleDateFormat is created on each call because that class is not thread-safe and
        // must not be shared.
        message.append("Data e Hora: ").append(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(pontoWeb.getDataHora())).append("\n");

        SmsUtils.getInstance().sendSms(entidadeSipweb, trabalhador.getDadosPessoais().getCelular().getNumeroOriginal(), message.toString());

    }

    /**
     * Rejects a missing or blank number, then reads the third character as a digit and rejects
     * values up to 7. A number beginning 119 passes (digit 9), while one beginning 113 fails
     * (digit 3). A non-digit third character makes parseInt throw NumberFormatException.
     */
    private void validateCelular(TelefoneCelular telefone) throws NumeroCelularInvalidException {
        if (telefone == null || StringUtils.isBlank(telefone.getNumeroOriginal())) {
            throw new NumeroCelularInvalidException();
        }
        String numeroOriginal = telefone.getNumeroOriginal();
        int seg = Integer.parseInt(numeroOriginal.substring(2, 3));
        if (seg <= 7) {
            // Se o terceiro digito no numero do telefone for menor ou igual a 7 então o numero e possivel que não é um celular
            throw new NumeroCelularInvalidException();
        }
    }

    private void enviarEmailRegistro(PontoWeb pontoWeb, Trabalhador trabalhador) throws InvalidEmailException, BusinessException, EmailException, AuthenticationEmailFailedException {
        String emailTrabalhador = trabalhador.getDadosPessoais().getEmail();
        // EmailValidator returns false for null as well as for malformed addresses, and both end
        // in InvalidEmailException.
        if (EmailValidator.getInstance().isValid(emailTrabalhador)) {

            Entidade entidade = em.find(Entidade.class, trabalhador.getTrabalhadorPK().getEntidade());
            // Without the entity's sipweb settings there is no sender account, so the send is
            // refused with a message for the worker.
            if (entidade == null || entidade.getSipweb() == null) {
                throw new BusinessException("O sistema não está devidamente configurado, não existe um e-mail de envio configurado. Por favor entre em contato com o RH.");
            }

            String assuntoEmail = "SIPWeb - Registro de ponto - NSR: " + pontoWeb.getNsr();
            String html = makeBodyHtml(pontoWeb, trabalhador, entidade);

            // The recipient's name, the subject with the NSR, the HTML body, the sender settings
            // and the entity identifier go to the email service; the third argument is passed as
            // null.
            enviosService.enviarEmail(emailTrabalhador,
                    trabalhador.getNome(),
                    null,
                    assuntoEmail,
                    html,
                    entidade.getSipweb(),
                    entidade.getIdentificador()
            );
        } else {
            throw new InvalidEmailException();
        }
    }

    /**
     * Builds the confirmation body with the same fields and date pattern as the SMS text, under a
     * heading holding the entity name.
     */
    private String makeBodyHtml(PontoWeb pontoWeb, Trabalhador trabalhador, Entidade entidade) {
        StringBuilder html = new StringBuilder();
        html.append("<html><body>");
        html.append("<h1>").append(entidade.getNome()).append("</h1>");
        html.append("<h2>Registro de Ponto Eletrônico</h2>");
        html.append("<p><b>NSR:</b> ").append(pontoWeb.getNsr()).append("</p>");
        html.append("<p><b>Matricula:</b> ").append(trabalhador.getMatriculaContrato()).append("</p>");
        html.append("<p><b>Nome:</b> ").append(trabalhador.getNome()).append("</p>");
        html.append("<p><b>Número do Cartão:</b> ").append(trabalhador.getPonto().getNumeroCartao()).append("</p>");
        html.append("<p><b>Data e Hora:</b> ").append(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(pontoWeb.getDataHora())).append("</p>");
        html.append("</body></html>");

        return html.toString();
    }

    @Override
    public List<PontoWeb> getRegistrosPontosWeb() {
        // Returns every web punch, with no filter.
        TypedQuery<PontoWeb> query = em.createQuery("SELECT p FROM PontoWeb p", PontoWeb.class);
        return query.getResultList();
    }

    @Override
    public List<PontoWeb> getRegistrosPontoWeb(TrabalhadorPK trabalhadorPK, ReferenciaMinVo referencia) {
        // A punch matches if its reference date falls in the month range or in the attendance
        // (frequência) range. Being one query, a punch in both ranges is returned once.
        TypedQuery<PontoWeb> query = em.createQuery("SELECT pw FROM PontoWeb pw "
                + "WHERE pw.trabalhador.trabalhadorPK = :trabalhadorPK "
                + "\tAND ((pw.dataReferencia BETWEEN :dataInicial AND :dataFinal) "
                + "\t\tOR (pw.dataReferencia BETWEEN :dataInicialFreq AND :dataFinalFreq)) ",
                PontoWeb.class);
        query.setParameter("trabalhadorPK", trabalhadorPK);
        query.setParameter("dataInicial", referencia.getPrimeiroDia());
        query.setParameter("dataFinal", referencia.getUltimoDia());
        query.setParameter("dataInicialFreq", referencia.getPrimeiroDiaFrequencia());
        query.setParameter("dataFinalFreq", referencia.getUltimoDiaFrequencia());

        return query.getResultList();
    }

    @Override
    public List<PontosOfTrabalhadorVo> findBatidasWithPontoEletronico(List<Subdivisao> subdivisoes, Trabalhador trabalhador, int dias) {

        // With a worker given, only that worker's key is used and subdivisoes is ignored;
        // otherwise the subdivision list filters the rows.
        StringBuilder jpql = new StringBuilder()
                .append("SELECT tr.nome, pw.nsr, pw.dataHora FROM PontoWeb pw ")
                .append("JOIN pw.trabalhador tr ")
                .append("WHERE ")
                .append(trabalhador != null
                                ? "tr.trabalhadorPK = :trabalhadorPK AND "
                                : "tr.subdivisao IN (:subdivisoes) AND ")
                .append("pw.dataHora BETWEEN :periodoInicio AND :periodoFim ")
                .append("ORDER BY tr.nome, pw.dataHora");

        // The window runs from the start of the day dias days ago up to the current instant. With
        // dias = 7 it covers the last seven whole days plus today so far; with dias = 0 it covers
        // today from midnight.
        Date periodoInicio = SIPDateUtil.withFirstTimeOfDay(DateUtils.addDays(new Date(), -dias));
        Date periodoFim = new Date();
        Query query = em.createQuery(jpql.toString())
                .setParameter("periodoInicio", periodoInicio)
                .setParameter("periodoFim", periodoFim);
        if (trabalhador != null) {
            query.setParameter("trabalhadorPK", trabalhador.getTrabalhadorPK());
        } else {
            query.setParameter("subdivisoes", subdivisoes);
        }

        List<Object[]> resultList = query.getResultList();

        // The same filter is applied to AFD punches, which are limited by their data field rather
        // than dataHora.
        jpql = new StringBuilder()
                .append("SELECT tr.nome, ba.nsr , ba.dataHora ")
                .append("FROM PontoAfdBatidas ba ")
                .append("LEFT JOIN ba.trabalhador tr ")
                .append("WHERE ")
                .append(trabalhador != null
                                ? "tr.trabalhadorPK = :trabalhadorPK AND "
                                : "tr.subdivisao IN (:subdivisoes) AND ")
                .append("ba.data BETWEEN :periodoInicio AND :periodoFim ")
                .append("ORDER BY tr.nome, ba.dataHora ");

        query = em.createQuery(jpql.toString())
                .setParameter("periodoInicio", periodoInicio)
                .setParameter("periodoFim", periodoFim);
        if (trabalhador != null) {
            query.setParameter("trabalhadorPK", trabalhador.getTrabalhadorPK());
        } else {
            query.setParameter("subdivisoes", subdivisoes);
        }

        // Web and AFD records are merged and ordered by name and time, so each worker's records are
        // consecutive. The loop below starts a new group each time the name changes.
        resultList.addAll(query.getResultList());
        // Each query's ORDER BY ordered only its own rows, so the merged list is sorted again by
        // name and then by time.
        resultList.sort(java.util.Comparator.comparing((Object[] o) -> (String) o[0]).thenComparing(o -> (Date) o[2]));
        List<PontosOfTrabalhadorVo> pontos = new ArrayList<>();
        List<PontoOfTrabalhadorVo> batidas;
        // With no rows the loop is skipped and an empty list is returned.
        if (resultList.size() > NumberUtils.INTEGER_ZERO) {
            batidas = new ArrayList<>();
            // Starting from the first row's name keeps the first row from closing an empty group.
            String nome = (String) resultList.get(0)[0];

            for (int i = 0; i < resultList.size(); i++) {
                Object[] obj = resultList.get(i);
                String _nome = (String) obj[0];
                // For rows named A, A, B, the B row closes group A with two punches and opens a
                // new list for B; the group for B is added after the loop.
                if (!_nome.equals(nome)) {
                    pontos.add(new PontosOfTrabalhadorVo(nome, batidas));
                    batidas = new ArrayList<>();
                    nome = _nome;
                }
                // Column 1 is cast to Integer, so the NSR of both entities has to map to Integer.
                PontoOfTrabalhadorVo pontoOfTrabalhador = new PontoOfTrabalhadorVo(((Integer) obj[1]).intValue(), (Date) obj[2]);
                batidas.add(pontoOfTrabalhador);

            }
            // the last worker's group is only complete after the loop
            pontos.add(new PontosOfTrabalhadorVo(nome, batidas));
        }

        // The final order of groups comes from PontosOfTrabalhadorVo's natural ordering.
        Collections.sort(pontos);
        return pontos;
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @Override
    public List<PontoOfTrabalhadorVo> findBatidasOfTrabalhadorWithPontoEletronico(String entidadeCodigo, String registro, Date periodoInicio, Date periodoFim) {
        // The worker is identified by entity code and registro, and each query builds
        // PontoOfTrabalhadorVo objects directly.
        List<PontoOfTrabalhadorVo> batidasOfPontoEletronico = em.createQuery("SELECT NEW "
                + "br.com.zalleto.sipweb.vo.PontoOfTrabalhadorVo(pw.nsr, pw.dataHora) "
                + "FROM PontoWeb pw "
                + "WHERE pw.entidadeCodigo = :entidadeCodigo "
                + "AND pw.registro = :registro "
                + "AND pw.dataHora BETWEEN :periodoInicio AND :periodoFim "
                + "ORDER BY pw.dataHora ")
                .setParameter("entidadeCodigo", entidadeCodigo)
                .setParameter("registro", registro)
                .setParameter("periodoInicio", periodoInicio)
                .setParameter("periodoFim", periodoFim)
                .getResultList();

        // AFD punches are limited by their data field, while web punches are limited by dataHora.
        List<PontoOfTrabalhadorVo> batidas = em.createQuery("SELECT NEW "
                + "br.com.zalleto.sipweb.vo.PontoOfTrabalhadorVo(ba.nsr , ba.dataHora) "
                + "FROM PontoAfdBatidas ba "
                + "WHERE ba.entidadeCodigo = :entidadeCodigo "
                + "AND ba.registro = :registro "
                + "AND ba.data BETWEEN :periodoInicio AND :periodoFim "
                + "ORDER BY ba.dataHora ")
                .setParameter("entidadeCodigo", entidadeCodigo)
                .setParameter("registro", registro)
                .setParameter("periodoInicio", periodoInicio)
                .setParameter("periodoFim", periodoFim)
                .getResultList();
        // The web punches are appended to the AFD list and the whole list is re-sorted by
        // PontoOfTrabalhadorVo's natural order, since the two ORDER BY clauses apply only to their
        // own query.
        batidas.addAll(batidasOfPontoEletronico);
        Collections.sort(batidas);
        return batidas;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public byte[] buildReportHistoricoOfBatida(String entidadeCodigo, String registro, Date periodoInicio, Date periodoFim, List<PontoOfTrabalhadorVo> beanList) throws BusinessException {

        // The worker is looked up for the report header only; the report rows come from beanList,
        // not from a query. find returns null for an unknown key, and that value is passed as
        // CONTRATO unchanged.
        Trabalhador trabalhador = em.find(Trabalhador.class, new TrabalhadorPK(entidadeCodigo, registro));

        EntidadeMinVo entidade = entidadeService.getEntidadeMinByCodigo(entidadeCodigo);
        String titutoCabecalho = sipwebService.getParams().getTitutoCabecalho();

        // Fills the HistoricoOfPontos.jrxml template with the header parameters and the given
        // beans, then exports it as PDF bytes.
        return new ReportBuilder("HistoricoOfPontos.jrxml")
                .addParameter("CONTRATO", trabalhador)
                .addParameter("PERIODO_INICIO", periodoInicio)
                .addParameter("PERIODO_FIM", periodoFim)
                .addParameter("TITULO_CABECALHO", titutoCabecalho)
                .addParameter("EMPRESA", entidade)
                .beans(beanList)
                .build()
                .exportToPdf();
    }

}
