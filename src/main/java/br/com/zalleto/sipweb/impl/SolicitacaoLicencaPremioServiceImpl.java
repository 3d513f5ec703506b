/*
 * Stateless EJB that takes premium-leave requests from workers, checks them, stores them, and
 * routes them to the worker's responsible person for approval. salvarSolicitacao runs the checks
 * in order: worker status, request deadline, then leave dates. It then assigns a protocol when
 * needed, resets the statuses and, when e-mail is enabled, hashes the request and mails the
 * responsible a link. The responsible answers through aprovarSolicitacao or rejeitarSolicitacao,
 * which find the request by that hash. Read-only methods list requests with optional filters, a
 * short per-worker history, acquisition periods by CPF, and licence movements, all through the
 * shared EntityManager.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.CadastroReferenciaService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.LicencaPremioMovimento;
import br.com.zalleto.sip.persistence.entity.LicencaPremioPK;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoLicencaPremio;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sip.persistence.entity.Unidade;
import br.com.zalleto.sipweb.api.SolicitacaoLicencaPremioService;
import br.com.zalleto.sipweb.business.api.SipwebService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import br.com.zalleto.sipweb.util.SipwebParamsHelper;
import br.com.zalleto.sipweb.vo.SolicitacaoLicencaPremioPeriodoVo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

@Stateless
public class SolicitacaoLicencaPremioServiceImpl implements SolicitacaoLicencaPremioService
{

    /**
     * Row cap for the per-worker history, so getSolicitacoes(TrabalhadorPK) returns at most the
     * three newest requests.
     */
    private static final int LIMITE_HISTORICO = 3;

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    protected CadastroReferenciaService cadastroReferenciaService;
    @EJB
    protected SipwebService sessionService;

    /**
     * Helper that generates protocols and hashes, finds a worker's responsible and sends the
     * e-mail.
     */
    @EJB
    private SolicitacaoBase solicitacaoBase;

    public SolicitacaoLicencaPremioServiceImpl()
    {

    }

    @Override
    public SipwebSolicitacaoLicencaPremio salvarSolicitacao(SipwebSolicitacaoLicencaPremio solicitacao, String webContext, SipwebParamsHelper params)
            throws CloneNotSupportedException, BusinessException
    {
        // Every change below is made on s, the object returned by clone(), and that object is what
        // gets persisted or merged and returned.
        SipwebSolicitacaoLicencaPremio s = (SipwebSolicitacaoLicencaPremio) solicitacao.clone();
        // The worker is reloaded by key. A missing worker, or one whose situation differs from
        // NORMAL's code, is rejected before any other validation runs.
        Trabalhador trabalhador = em.find(Trabalhador.class, solicitacao.getTrabalhador().getTrabalhadorPK());

        if (trabalhador == null || !TrabalhadorSituacao.NORMAL.getCodigo().equals(trabalhador.getSituacao()))
        {
            throw SolicitacaoSipwebException.createSituacaoTrabalhadorInvalida();
        }

        // Both checks run before a protocol is assigned, so a new request still has a null
        // protocol when validaGozo builds its duplicate query.
        validaDataLimiteExcedida(s, params);
        validaGozo(s, params);

        // A null protocol marks a new request, which decides between persist and merge at the end.
        boolean isNew = s.getProtocolo() == null;

        if (isNew)
        {
            s.setProtocolo(solicitacaoBase.gerarProtocolo());
        }

        // Each save, edits included, restamps the date and sets both statuses back to pending, so
        // an answered request has to be evaluated again after an edit.
        s.setDataSolicitacao(new Date());
        s.setSituacaoRh(SipwebSolicitacaoSituacao.PENDENTE);
        s.setSituacaoResponsavel(SipwebSolicitacaoSituacao.PENDENTE);

        // With the e-mail setting off, no responsible is looked up, no hash is set, and the
        // responsible status stays pending.
        if (sessionService.getParams().getEnviarEmailSolicitacaoFerias())
        {
            Trabalhador responsavel = solicitacaoBase.getResponsavel(s.getTrabalhador());

            if (responsavel == null)
            {
                throw SolicitacaoSipwebException.createSubdivisaoSemResponsavel();
            }

            s.setResponsavelRegistro(responsavel.getTrabalhadorPK().getRegistro());

            // When the worker is their own responsible, approval is set directly and no hash or
            // e-mail is produced.
            if (!s.getTrabalhador().getTrabalhadorPK().equals(responsavel.getTrabalhadorPK()))
            {
                // The hash input changes on every save because dataSolicitacao was just set to
                // now, and Date's toString is concatenated as is.
                String info = s.getProtocolo() + s.getTrabalhadorRegistro() + s.getDataSolicitacao();
                s.setHash(solicitacaoBase.gerarHash(info));
                enviarEmailParaReponsavel(responsavel, s, webContext);
            }
            else
            {
                s.setSituacaoResponsavel(SipwebSolicitacaoSituacao.APROVADA);
            }
        }

        // The persist-or-merge choice reuses isNew from before the protocol was set, since
        // s.getProtocolo() is no longer null here for new requests.
        if (isNew)
        {
            em.persist(s);
        }
        else
        {
            em.merge(s);
        }

        return s;
    }

    /**
     * The JPQL is assembled from the arguments. The unit filter is used when unidades is non-null,
     * otherwise the subdivision filter. Each other filter is added only when its argument is
     * non-null, the date bounds are inclusive, and results come newest first.
     */
    @Override
    public List<SipwebSolicitacaoLicencaPremio> getSolicitacoes(List<Subdivisao> subdivisoes, List<Unidade> unidades, Trabalhador trabalhador, SipwebSolicitacaoSituacao situacao,
                                                                Date periodoInicio, Date periodoFim)
    {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT so FROM SipwebSolicitacaoLicencaPremio so ");

        // A non-null unidades list makes subdivisoes be ignored entirely.
        if (unidades != null)
        {
            sql.append("INNER JOIN so.trabalhador.unidade u ");
            sql.append("WHERE u IN (:unidades) ");
        }
        else
        {
            sql.append("INNER JOIN so.trabalhador.subdivisao su ");
            sql.append("WHERE su IN (:subdivisoes) ");
        }

        if (situacao != null)
        {
            sql.append("AND so.situacaoResponsavel = :situacao ");
        }

        if (trabalhador != null)
        {
            sql.append("AND so.trabalhador.trabalhadorPK = :trabalhadorPK ");
        }

        if (periodoInicio != null)
        {
            sql.append("AND so.dataSolicitacao >= :periodoInicio ");
        }

        if (periodoFim != null)
        {
            sql.append("AND so.dataSolicitacao <= :periodoFim ");
        }

        sql.append("ORDER BY so.dataSolicitacao DESC ");

        // Each parameter block below must repeat the condition that added its placeholder, because
        // binding a name absent from the query, or leaving one unbound, fails.
        TypedQuery<SipwebSolicitacaoLicencaPremio> query = em.createQuery(sql.toString(), SipwebSolicitacaoLicencaPremio.class);

        if (unidades != null)
        {
            query.setParameter("unidades", unidades);
        }
        else
        {
            query.setParameter("subdivisoes", subdivisoes);
        }

        if (situacao != null)
        {
            query.setParameter("situacao", situacao);
        }
        if (trabalhador != null)
        {
            query.setParameter("trabalhadorPK", trabalhador.getTrabalhadorPK());
        }
        if (periodoInicio != null)
        {
            query.setParameter("periodoInicio", periodoInicio);
        }
        if (periodoFim != null)
        {
            query.setParameter("periodoFim", periodoFim);
        }

        return query.getResultList();
    }

    @Override
    public SipwebSolicitacaoLicencaPremio aprovarSolicitacao(String hash) throws SolicitacaoSipwebException
    {
        return alterarSituacaoResponsavel(hash, SipwebSolicitacaoSituacao.APROVADA);
    }

    @Override
    public SipwebSolicitacaoLicencaPremio rejeitarSolicitacao(String hash) throws SolicitacaoSipwebException
    {
        return alterarSituacaoResponsavel(hash, SipwebSolicitacaoSituacao.REJEITADA);
    }

    /**
     * Only a request with this hash whose responsible status is stored as 0 matches. The error
     * message treats every other case as not found or already evaluated, so a second answer to the
     * same link fails.
     */
    private SipwebSolicitacaoLicencaPremio alterarSituacaoResponsavel(String hash, SipwebSolicitacaoSituacao novaSituacao) throws SolicitacaoSipwebException
    {
        TypedQuery<SipwebSolicitacaoLicencaPremio> query = em.createQuery("SELECT s FROM SipwebSolicitacaoLicencaPremio s WHERE s.hash = :hash AND s.situacaoResponsavel = 0",
                SipwebSolicitacaoLicencaPremio.class);
        query.setParameter("hash", hash);
        // Limiting to one row keeps getSingleResult from throwing when several requests share a
        // hash; whichever row comes first is updated.
        query.setMaxResults(NumberUtils.INTEGER_ONE);

        try
        {
            SipwebSolicitacaoLicencaPremio solicitacao = query.getSingleResult();
            // The entity is managed, so these changes are written when the transaction commits,
            // without an explicit merge.
            solicitacao.setSituacaoResponsavel(novaSituacao);
            solicitacao.setDataRespostaResponsavel(new Date());
            return solicitacao;
        }
        catch (NoResultException nre)
        {
            throw new SolicitacaoSipwebException("A solicitação não foi encontrada ou já foi avaliada.");
        }

    }

    private void enviarEmailParaReponsavel(Trabalhador responsavel, SipwebSolicitacaoLicencaPremio solicitacao, String webContext)
            throws BusinessException {

        String assunto = "SIP-Web - Avaliação de Licença Prêmio" + " - Protocolo: " + solicitacao.getProtocolo();
        // The link points at the evaluation page with the request hash and ends with an empty
        // acao= parameter.
        String url = "http://" + sessionService.getParams().getEnderecoServidorWeb() + webContext + "/avaliacaoLicencaPremio.xhtml?hash=" + solicitacao.getHash() + "&acao=";

        solicitacaoBase.enviarEmailParaReponsavel(responsavel, assunto, url, getBodyEmail(solicitacao));

    }

    /**
     * Builds an HTML fragment. It opens with the worker's name and a closing </b>, then gives the
     * leave start and end as dd/MM/yyyy, the payment reference, the bonus days and the note.
     */
    private String getBodyEmail(SipwebSolicitacaoLicencaPremio solicitacao)
    {
        StringBuilder emailText = new StringBuilder();
        emailText.append(solicitacao.getTrabalhador().getNome());
        emailText.append("</b> solicitou licença prêmio de <b>");
        emailText.append(new SimpleDateFormat("dd/MM/yyyy").format(solicitacao.getGozoInicio()));
        emailText.append("</b> à <b>");
        emailText.append(new SimpleDateFormat("dd/MM/yyyy").format(solicitacao.getGozoFim()));
        emailText.append(".</b></p><p style=\"font-size: 18px;\">Mês de Pagamento: ");
        emailText.append(solicitacao.getReferencia());
        emailText.append(".</b></p><p style=\"font-size: 18px;\">Dias de Abono: ");
        emailText.append(solicitacao.getDiasAbono());
        emailText.append(".</b></p><p style=\"font-size: 18px;\">Observação: ");
        // The free-text note is HTML-escaped so it shows as text in the mail. A blank note is
        // replaced by a fixed phrase.
        emailText.append(StringUtils.isNotBlank(solicitacao.getTextoSolicitacao()) ? StringEscapeUtils.escapeHtml4(solicitacao.getTextoSolicitacao()) : "Nenhum Motivo especificado");
        emailText.append("</p>");

        return emailText.toString();

    }

    private void validaDataLimiteExcedida(SipwebSolicitacaoLicencaPremio solicitacao, SipwebParamsHelper params)
            throws SolicitacaoSipwebException
    {
        // When the limit-day parameter is null, the fallback is the last day of the current month.
        // Calendar months are zero-based, hence the minus one; in April this yields "30", parsed
        // to 30.
        int mesAtual = DateTime.now().getMonthOfYear();
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.MONTH, mesAtual - 1);
        instance.set(Calendar.DAY_OF_MONTH, instance.getActualMaximum(Calendar.DATE));
        String ultimoDiaMes = new SimpleDateFormat("dd").format(instance.getTime());
        Short diaLimite = params.getDiaLimiteSolicitacaoLicencaPremio() == null ? Short.valueOf(ultimoDiaMes)
                : params.getDiaLimiteSolicitacaoLicencaPremio();

        // se for zero não tem limite
        if (diaLimite != (short) 0)
        {
            LocalDate hoje = new LocalDate();
            String mes = solicitacao.getPagamentoMes();
            LocalDate dataLimite;

            // With a payment month, the deadline falls in that payment month and year. For
            // example, limit day 20 and payment month 5 reject any request made after day 20 of
            // month 5. Otherwise the deadline is the limit day of the current month. A limit day
            // beyond the month's length is cut to its last day, and a non-numeric month or year
            // throws NumberFormatException.
            if (mes != null)
            {
                dataLimite = new LocalDate().withYear(Integer.parseInt(solicitacao.getPagamentoAno())).withMonthOfYear(Integer.parseInt(solicitacao.getPagamentoMes())).dayOfMonth().withMaximumValue();
            }
            else
            {
                dataLimite = new LocalDate().dayOfMonth().withMaximumValue();
            }
            // The month-end deadline is pulled back to the limit day. For example, limit 20 in a
            // 31-day month gives the 20th, while limit 31 in a 30-day month stays on the 30th.
            dataLimite = dataLimite.getDayOfMonth() > diaLimite ? dataLimite.withDayOfMonth(diaLimite) : dataLimite;

            // isAfter is strict, so requests made on the deadline day itself pass. With limit 20,
            // the 20th is accepted and the 21st throws.
            if (hoje.isAfter(dataLimite))
            {
                if (mes == null)
                {
                    // Without a payment month, the message uses the current month number as an
                    // unpadded string, such as "4".
                    mes = Integer.toString(hoje.getMonthOfYear());
                }
                throw SolicitacaoSipwebException.createMesEncerrado(mes, diaLimite);
            }
        }
    }

    /**
     * Leave dates are required, and an end equal to the start is accepted, because only an end
     * before the start throws. A duplicate check follows.
     */
    private void validaGozo(SipwebSolicitacaoLicencaPremio solicitacao, SipwebParamsHelper params)
            throws SolicitacaoSipwebException
    {
        if (solicitacao.getGozoInicio() == null || solicitacao.getGozoFim() == null)
        {
            throw new SolicitacaoSipwebException("Gozo é obrigatório");
        }

        if (solicitacao.getGozoFim().before(solicitacao.getGozoInicio()))
        {
            throw SolicitacaoSipwebException.createGozoInvalido();
        }
        if (solicitacao.getPeriodoAquisitivoId() != null)
        {
            validaIntervaloGozo(solicitacao, params);
        }

        // Looks for another request from the same worker with exactly the same start and end,
        // ignoring those whose RH status is stored as 1. When editing, the request's own protocol
        // is excluded so that re-saving it is not flagged.
        TypedQuery<Boolean> query = em.createQuery("SELECT CASE WHEN (count(s) > 0) THEN true ELSE false END FROM SipwebSolicitacaoLicencaPremio s "
                + "WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK AND s.gozoInicio = :gozoInicio AND s.gozoFim = :gozoFim AND s.situacaoRh <> 1"
                + (solicitacao.getProtocolo() != null ? " AND s.protocolo <> :protocolo" : ""), Boolean.class);
        query.setParameter("trabalhadorPK", solicitacao.getTrabalhador().getTrabalhadorPK());
        query.setParameter("gozoInicio", solicitacao.getGozoInicio());
        query.setParameter("gozoFim", solicitacao.getGozoFim());
        if (solicitacao.getProtocolo() != null)
        {
            query.setParameter("protocolo", solicitacao.getProtocolo());
        }

        if (query.getSingleResult())
        {
            throw SolicitacaoSipwebException.createGozoDuplicado();
        }
    }

    private void validaIntervaloGozo(SipwebSolicitacaoLicencaPremio solicitacao, SipwebParamsHelper params) {

    }

    /**
     * History for one worker, newest first, capped at LIMITE_HISTORICO rows.
     */
    @Override
    public List<SipwebSolicitacaoLicencaPremio> getSolicitacoes(TrabalhadorPK pk) {

        TypedQuery<SipwebSolicitacaoLicencaPremio> query = em.createQuery("SELECT s FROM SipwebSolicitacaoLicencaPremio s WHERE s.trabalhador.trabalhadorPK = :trabalhadorPK ORDER BY s.dataSolicitacao DESC",
                SipwebSolicitacaoLicencaPremio.class);
        query.setParameter("trabalhadorPK", pk);
        query.setMaxResults(LIMITE_HISTORICO);

        return query.getResultList();
    }

    @Override
    public List<SolicitacaoLicencaPremioPeriodoVo> getPeriodosAquisitivos(String cpf)
    {
        // The query text lives in the VO's JPQL constant and must declare a :cpf parameter.
        TypedQuery<SolicitacaoLicencaPremioPeriodoVo> query = em.createQuery(SolicitacaoLicencaPremioPeriodoVo.JPQL, SolicitacaoLicencaPremioPeriodoVo.class);
        query.setParameter("cpf", cpf);
        return query.getResultList();
    }

    /**
     * Merges the caller's object, with all its fields, only when a row with its protocol exists.
     * An unknown protocol is silently ignored.
     */
    @Override
    public void salvarSolicitacaoResponsavel(SipwebSolicitacaoLicencaPremio solicitacao) {

        SipwebSolicitacaoLicencaPremio sol = em.find(SipwebSolicitacaoLicencaPremio.class, solicitacao.getProtocolo());

        if (sol != null) {
            em.merge(solicitacao);
        }
    }

    @Override
    public List<LicencaPremioMovimento> getMovimentosDeLicencasPremios(LicencaPremioPK licencaPremioPK) {
        // Fetches every movement tied to the given licence key, in no specified order.
        String ql = "select m from LicencaPremioMovimento m where m.licencaPremio.licencaPremioPK = :pk";
        return em.createQuery(ql, LicencaPremioMovimento.class)
                .setParameter("pk", licencaPremioPK)
                .getResultList();
    }

    @Override
    public void removerSolicitacao(SipwebSolicitacaoLicencaPremio solicitacao) throws SolicitacaoSipwebException {
        try {
            // getReference may defer the existence check to remove or flush. Any exception is
            // wrapped in SolicitacaoSipwebException without the original exception attached.
            em.remove(em.getReference(SipwebSolicitacaoLicencaPremio.class, solicitacao.getProtocolo()));
        } catch (Exception e) {
            throw new SolicitacaoSipwebException("");
        }
    }
}
