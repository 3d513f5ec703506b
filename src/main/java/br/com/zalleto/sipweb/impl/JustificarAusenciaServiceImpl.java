/*
 * Handles a worker's absence-justification requests: listing the latest ones, saving a request
 * under a protocol number, and checking it against a monthly cut-off day. Saving also routes the
 * request to the worker's responsible person, who later approves or rejects it by hash. Saving
 * depends on SolicitacaoBase for the protocol, the responsible lookup, the hash and the mail
 * sending. Approval and rejection match on the hash written during save, so they reach only
 * requests whose save took the email path.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.JustificarAusencia;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import br.com.zalleto.sipweb.util.SipwebParamsHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.mail.EmailException;
import org.joda.time.DateTime;

@Stateless
public class JustificarAusenciaServiceImpl {

  @PersistenceContext(unitName = "sipwebPU")
  private EntityManager em;

  @EJB
  private SolicitacaoBase solicitacaoBase;

  public List<JustificarAusencia> getSolicitacoes(Trabalhador trabalhador) {
    String jpql = "SELECT j FROM JustificarAusencia j "
            + "WHERE j.entidadeTrabalhadorCodigo = :entidade "
            + "  AND j.registroTrabalhador = :registro "
            + "ORDER BY j.timestampSolicitacao DESC";
    TypedQuery<JustificarAusencia> q = em.createQuery(jpql, JustificarAusencia.class);
    q.setParameter("entidade", trabalhador.getTrabalhadorPK().getEntidade());
    q.setParameter("registro", trabalhador.getTrabalhadorPK().getRegistro());
    // The list is newest first by request timestamp and capped at three rows, so older requests
    // never appear in it.
    q.setMaxResults(3);
    return q.getResultList();
  }

  public JustificarAusencia salvarSolicitacao(JustificarAusencia solicitacao, String webContext, SipwebParamsHelper params)
          throws BusinessException, CloneNotSupportedException, EmailException {

    // All changes go to the clone, which is what gets persisted or merged and returned; the
    // argument itself is not modified here.
    JustificarAusencia j = (JustificarAusencia) solicitacao.clone();
    TrabalhadorPK trabalhadorPk = new TrabalhadorPK(solicitacao.getEntidadeTrabalhadorCodigo(), solicitacao.getRegistroTrabalhador());
    Trabalhador trabalhador = em.find(Trabalhador.class, trabalhadorPk);
    // A null id marks a new request: it gets a protocol from solicitacaoBase and is persisted
    // below, while an existing id leads to merge.
    boolean isNew = j.getId() == null;
    if (isNew) {
      j.setId(solicitacaoBase.gerarProtocolo());
    }
    // Every save resets the timestamp and both situations to PENDENTE, so re-saving a request puts
    // it back up for a new decision.
    j.setTimestampSolicitacao(new Date());
    j.setSituacaoRh(SipwebSolicitacaoSituacao.PENDENTE);
    j.setSituacaoResponsavel(SipwebSolicitacaoSituacao.PENDENTE);

    // Runs before any email is sent or row written, so a request past the cut-off leaves nothing
    // behind.
    validaDataLimiteExcedida(j, params);
    Trabalhador responsavel = solicitacaoBase.getResponsavel(trabalhador);

    if (responsavel != null) {
      j.setEntidadeResponsavelCodigo(responsavel.getTrabalhadorPK().getEntidade());
      j.setRegistroResponsavel(responsavel.getTrabalhadorPK().getRegistro());
      if (params.getEnviarEmailParaResponsavelAoJustificarAusencia()) {
        if (!trabalhador.equals(responsavel)) {
          // The hash input concatenates protocol, registro and the timestamp's text, which is why
          // id and timestamp must be set above first.
          String info = j.getId() + j.getRegistroTrabalhador() + j.getTimestampSolicitacao();
          j.setHash(solicitacaoBase.gerarHash(info));
          enviarEmailParaReponsavel(trabalhador, responsavel, j, webContext, params);
        } else {
          // A worker who is their own responsible gets responsible approval at once, with no hash
          // and no email.
          j.setSituacaoResponsavel(SipwebSolicitacaoSituacao.APROVADA);
        }
      }
    } else {
      // A worker with no responsible cannot save a request at all.
      throw SolicitacaoSipwebException.createSubdivisaoSemResponsavel();
    }

    if (isNew) {
      em.persist(j);
    } else {
      em.merge(j);
    }

    return j;
  }

  private void validaDataLimiteExcedida(JustificarAusencia solicitacao, SipwebParamsHelper params) throws SolicitacaoSipwebException {
    // The limit day defaults to the last day of the current month when the parameter is unset; a
    // configured 0 turns the check off.
    int mesAtual = DateTime.now().getMonthOfYear();
    final Calendar instance = Calendar.getInstance();
    // Joda conta os meses a partir de 1, Calendar a partir de 0
    instance.set(Calendar.MONTH, mesAtual - 1);
    instance.set(Calendar.DATE, instance.getActualMaximum(Calendar.DATE));
    String ultimoDiaMes = new SimpleDateFormat("dd").format(instance.getTime());
    Short diaLimite = params.getDiaLimiteSolicitacaoJustificativaAusencia() == null
            ? Short.valueOf(ultimoDiaMes)
            : params.getDiaLimiteSolicitacaoJustificativaAusencia();

    if (diaLimite != 0) {
      // The limit is midnight of day diaLimite in the month of periodoInicio, and one day is added
      // so the whole limit day still counts. With periodoInicio in month 3 and diaLimite 10,
      // requests made before the end of day 10 of month 3 pass, and later ones throw. A day past
      // the month's length rolls into the next month, because GregorianCalendar is lenient.
      Calendar dataLimeteSolicitacao = new GregorianCalendar(DateUtils.toCalendar(solicitacao.getPeriodoInicio()).get(GregorianCalendar.YEAR),
              DateUtils.toCalendar(solicitacao.getPeriodoInicio()).get(GregorianCalendar.MONTH),
              diaLimite);
      dataLimeteSolicitacao.add(Calendar.DATE, 1);

      if (GregorianCalendar.getInstance().after(dataLimeteSolicitacao)) {
        // The month in the message is one-based, since Calendar months are zero-based.
        String mes = Integer.toString(DateUtils.toCalendar(solicitacao.getPeriodoInicio()).get(GregorianCalendar.MONTH) + 1);
        throw SolicitacaoSipwebException.createMesEncerrado(mes, diaLimite);
      }
    }

  }

  private void enviarEmailParaReponsavel(Trabalhador trabalhador, Trabalhador responsavel,
          JustificarAusencia solicitacao, String webContext, SipwebParamsHelper params) throws BusinessException, EmailException {
    String assunto = "SIP-Web - Justificativa de Ausência - Protocolo: " + solicitacao.getId();
    // The link carries the request's hash and ends in an empty acao parameter. Together with the
    // subject and the body, it is handed to solicitacaoBase to mail the responsible.
    String url = "http://" + params.getEnderecoServidorWeb() + webContext + "/avaliacaoJustificativaAusencia.xhtml?hash=" + solicitacao.getHash() + "&acao=";
    String body = getBodyEmail(trabalhador, solicitacao);
    solicitacaoBase.enviarEmailParaReponsavel(responsavel, assunto, url, body);
  }

  private String getBodyEmail(Trabalhador trabalhador, JustificarAusencia solicitacao) {
    // The name, type and observation are HTML-escaped because they land inside HTML markup. A
    // blank observation is replaced by fixed text, and both ends of the period are formatted as
    // dd/MM/yyyy HH:mm.
    return StringEscapeUtils.escapeHtml4(trabalhador.getNome())
            .concat("</b>")
            .concat(" justificou ausência no período de <b>")
            .concat(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(solicitacao.getPeriodoInicio()))
            .concat("</b> à <b>")
            .concat(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(solicitacao.getPeriodoTermino()))
            .concat(".</b>")
            .concat("</p>")
            .concat("<p style=\"font-size: 18px;\">Tipo: ")
            .concat(StringEscapeUtils.escapeHtml4(solicitacao.getTipo().getNome()))
            .concat(".</p>")
            .concat("<p style=\"font-size: 18px;\">Observação: ")
            .concat(StringUtils.isNotBlank(solicitacao.getObs()) ? StringEscapeUtils.escapeHtml4(solicitacao.getObs()) : "(Nenhum motivo especificado)")
            .concat("</p>");
  }

  public void aprovarJustificativa(String hash) {
    // The bulk JPQL update hits every row with this hash, bypassing the persistence context, and
    // stamps the response date; an unknown hash changes nothing and raises nothing.
    Query q = em.createQuery("update JustificarAusencia j set j.situacaoResponsavel = :value, j.dataRespostaResponsavel = :data where j.hash = :hash");
    q.setParameter("value", SipwebSolicitacaoSituacao.APROVADA);
    q.setParameter("hash", hash);
    q.setParameter("data", new Date());
    q.executeUpdate();
  }

  public void rejeitarSolicitacao(String hash) {
    // Mirrors approval but sets REJEITADA, with the same rules on matching rows.
    Query q = em.createQuery("update JustificarAusencia j set j.situacaoResponsavel = :value, j.dataRespostaResponsavel = :data where j.hash = :hash");
    q.setParameter("value", SipwebSolicitacaoSituacao.REJEITADA);
    q.setParameter("hash", hash);
    q.setParameter("data", new Date());
    q.executeUpdate();
  }

  public void removerSolicitacao(JustificarAusencia solicitacao) throws SolicitacaoSipwebException {
    try {
      // getReference avoids loading the row. Any failure, including a missing id, is printed and
      // rethrown as SolicitacaoSipwebException with a fixed message.
      em.remove(em.getReference(JustificarAusencia.class, solicitacao.getId()));
    } catch (Exception e) {
      e.printStackTrace();
      throw new SolicitacaoSipwebException("Não foi possível excluir a solicitação");
    }
  }

}
