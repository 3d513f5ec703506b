/*
 * Records, lists, approves, rejects and reports on externally entered payroll occurrences
 * (EventuaisExterno), each tying a worker to an event, a date, a value and a launch type. Saving
 * assigns a generated id to new rows; deleting refuses approved rows. Paged screens call
 * getEventuaisExternos and getEventuaisExternosCount, which share buildQuery so pages and totals
 * use identical filters. Approval turns each item into an absence (Falta), a supplementary-payroll
 * entry or a monthly eventual, hands it to the matching cadastro service, then marks it APROVADO.
 * Lookup helpers for divisions, subdivisions and units return at most ten rows, and the report
 * methods feed value objects to Jasper templates.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.CadastroEntidadeService;
import br.com.zalleto.sip.business.api.CadastroEventoFolhaComplementarService;
import br.com.zalleto.sip.business.api.CadastroEventuaisService;
import br.com.zalleto.sip.business.api.GenIdService;
import br.com.zalleto.sip.business.api.ParametrosService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.commons.util.SIPNumberUtil;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.Divisao;
import br.com.zalleto.sip.persistence.entity.Evento;
import br.com.zalleto.sip.persistence.entity.EventoFolhaComplementar;
import br.com.zalleto.sip.persistence.entity.EventoPK;
import br.com.zalleto.sip.persistence.entity.Eventuais;
import br.com.zalleto.sip.persistence.entity.EventuaisExterno;
import br.com.zalleto.sip.persistence.entity.Falta;
import br.com.zalleto.sip.persistence.entity.MesNomeEnum;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.SituacaoEventuaisExternos;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.TipoControleEventuaisDiversos;
import br.com.zalleto.sip.persistence.entity.TipoLancamentoEventuaisExterno;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.Unidade;
import br.com.zalleto.sip.persistence.entity.Usuario;
import br.com.zalleto.sip.persistence.enums.geral.OrdemConsulta;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sipweb.api.EventuaisExternoService;
import br.com.zalleto.sipweb.api.JasperReportSipwebService;
import br.com.zalleto.sipweb.business.api.SipwebService;
import br.com.zalleto.sipweb.vo.EventualExternoVo;
import br.com.zalleto.sipweb.vo.ReferenciaSelecionada;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import net.sf.jasperreports.engine.JRException;

import org.apache.commons.lang3.StringUtils;

@Stateless
public class EventuaisExternoServiceImpl implements EventuaisExternoService {

    /**
     * Upper bound on rows returned by the division, subdivision and unit lookups, so a short typed
     * fragment cannot pull a whole table.
     */
    private static final int MAX_REGISTROS_FILTRO = 10;
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    /**
     * Supplies new ids for EventuaisExterno from the "GEN_EVENTUAIS_EXTERNO" generator when
     * salvarEventual persists a row without one.
     */
    @EJB
    private GenIdService genid;
    @EJB
    private ParametrosService paramentrosService;
    /**
     * Performs the actual absence and eventual saves during approval, and the hour/day conversions
     * that createFalta relies on.
     */
    @EJB
    private CadastroEventuaisService cadastroEventuaisService;
    @EJB
    private JasperReportSipwebService jasperReportService;
    @EJB
    private SipwebService sipwebService;
    @EJB
    private CadastroEventoFolhaComplementarService eventoFolhaComplementarService;
    @EJB
    private CadastroEntidadeService entidadeService;

    /**
     * Projects rows straight into EventualExternoVo, ordered by date then worker name; both date
     * bounds come from refMesAno through SIPUtil and BETWEEN includes them.
     */
    @Override
    public List<EventualExternoVo> getEventuaisByTrabalhadorReferencia(TrabalhadorPK pk, String refMesAno) throws BusinessException {
        Date dataInicio = SIPUtil.getDateByRef(refMesAno);
        Date dataFim = SIPUtil.getLastDayByRef(refMesAno);

        Query q = em.createQuery("SELECT NEW br.com.zalleto.sipweb.vo.EventualExternoVo("
                + "e.id, ev.nome, t.nome, c.nome, e.data, e.valor, e.tipoLancamento, e.situacao, e.observacao, t.dataAdmissao) "
                + "FROM EventuaisExterno e JOIN e.trabalhador t JOIN e.evento ev JOIN t.cargoAtual c "
                + "WHERE t.trabalhadorPK.entidade = coalesce(:entidadeCodigo, t.trabalhadorPK.entidade) "
                + "and t.trabalhadorPK.registro = coalesce(:registro, t.trabalhadorPK.registro) "
                + "and e.data BETWEEN :dataInicio AND :dataFim "
                + "ORDER BY e.data, t.nome");
        // With a null pk both parameters are null, and coalesce then compares each column with
        // itself, so every worker in the date range is returned.
        q.setParameter("entidadeCodigo", pk != null ? pk.getEntidade() : null);
        q.setParameter("registro", pk != null ? pk.getRegistro() : null);
        q.setParameter("dataInicio", dataInicio);
        q.setParameter("dataFim", dataFim);
        return (List<EventualExternoVo>) q.getResultList();
    }

    @Override
    public void salvarEventual(EventuaisExterno e) throws BusinessException {
        // A null id is the only sign of a new row; any other id is treated as an update of an
        // existing one.
        if (e.getId() == null) {
            try {
                // Any failure from the launch-type check is wrapped in a BusinessException, so
                // callers only deal with that type.
                e.validaTipoLancamento();
            } catch (Exception e1) {
                throw new BusinessException(e1);
            }
            // The id is set before persist because the entity gets it from the generator rather
            // than from the database.
            e.setId(genid.getNext("GEN_EVENTUAIS_EXTERNO").intValue());
            em.persist(e);
        } else {
            em.merge(e);
            // Flushing right after the merge makes the update reach the database inside this call,
            // so constraint errors show up here.
            em.flush();
        }
    }

    /**
     * Throws for a missing id and for an APROVADO row; rows in any other situation are removed.
     */
    @Override
    public void excluirEventual(Integer id) throws BusinessException {
        EventuaisExterno ee = em.find(EventuaisExterno.class, id);
        if (ee != null) {
            if (ee.getSituacao() != SituacaoEventuaisExternos.APROVADO) {
                em.remove(ee);
            } else {
                throw new BusinessException("Impossível excluir um eventual aprovado.");
            }
        } else {
            throw new BusinessException("O registro selecionado para exclusão não existe.");
        }
    }

    /**
     * Runs outside a container transaction because it only reads; first and pageSize give the
     * zero-based offset and page length.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<EventuaisExterno> getEventuaisExternos(int first, int pageSize, Date dataInicio, Date dataFim, Divisao divisao, Subdivisao subdivisao, Unidade unidade, SituacaoEventuaisExternos situacao, Evento evento, OrdemConsulta ordemConsulta) {
        Query query = buildQuery(dataInicio, dataFim, divisao, subdivisao, unidade, situacao, evento, false, ordemConsulta);

        query.setFirstResult(first);
        query.setMaxResults(pageSize);

        return query.getResultList();
    }

    /**
     * Must get the same filter arguments as the page query so the total matches the pages;
     * ordemConsulta has no effect because buildQuery skips ORDER BY when counting.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public Integer getEventuaisExternosCount(Date dataInicio, Date dataFim, Divisao divisao, Subdivisao subdivisao, Unidade unidade, SituacaoEventuaisExternos situacao, Evento evento, OrdemConsulta ordemConsulta) {
        Query query = buildQuery(dataInicio, dataFim, divisao, subdivisao, unidade, situacao, evento, true, ordemConsulta);
        Long result = (Long) query.getSingleResult();

        return result.intValue();
    }

    /**
     * Builds the JPQL for both the page and the count, adding each filter only when its argument
     * is non-null and binding exactly the parameters that were added.
     */
    public Query buildQuery(Date dataInicio, Date dataFim, Divisao divisao, Subdivisao subdivisao, Unidade unidade, SituacaoEventuaisExternos situacao, Evento evento, boolean count, OrdemConsulta ordemConsulta) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        if (count) {
            // Counting e.id returns a single Long, which getEventuaisExternosCount casts and
            // narrows to int.
            sb.append("COALESCE(COUNT(e.id), 0)");
        } else {
            sb.append("e");
        }
        sb.append(" FROM EventuaisExterno e ");
        if (count) {
            // JPA forbids fetch joins when the select clause holds no owning entity, so the count
            // uses plain joins; both variants are inner joins, so rows lacking a worker, a vinculo
            // or an event are dropped from page and count alike.
            sb.append("JOIN e.trabalhador t ");
            sb.append("JOIN t.vinculo ");
            sb.append("JOIN e.evento ");
        } else {
            // Fetch joins load the worker, its vinculo and the event with each row, so the page
            // can be read outside the transaction without further lazy loads.
            sb.append("JOIN FETCH e.trabalhador t ");
            sb.append("JOIN FETCH t.vinculo ");
            sb.append("JOIN FETCH e.evento ");
        }
        // The constant true clause lets every optional filter start with AND whatever mix of
        // filters is present.
        sb.append("WHERE 1 = 1 ");
        if (divisao != null) {
            sb.append("AND t.divisao.divisaoPK.codigo = :divisaoCodigo ");
        }
        if (subdivisao != null) {
            sb.append("AND t.subdivisao.subdivisaoPK.codigo = :subdivisaoCodigo ");
        }
        if (unidade != null) {
            sb.append("AND t.unidade.departamentoDespesa = :departamentoDespesa ");
        }
        if (evento != null) {
            sb.append("AND e.evento.eventoPK.codigo = :eventoCodigo ");
        }
        if (situacao != null) {
            sb.append("AND e.situacao = :situacao ");
        }
        // Both dates give an inclusive range; only one gives an open-ended bound, so dataInicio
        // alone becomes e.data >= :dataInicio.
        if (dataInicio != null && dataFim != null) {
            sb.append("AND e.data BETWEEN :dataInicio AND :dataFim ");
        } else if (dataInicio != null) {
            sb.append("AND e.data >= :dataInicio ");
        } else if (dataFim != null) {
            sb.append("AND e.data <= :dataFim ");
        }

        // Ordering is skipped for the count; DATA and any other value sort by date, ALFABÉTICA
        // sorts by worker name.
        if (ordemConsulta != null && !count) {
            sb.append(" ORDER BY ");
            switch (ordemConsulta) {
                case DATA: {
                    sb.append(" e.data ");
                    break;
                }
                case ALFABÉTICA: {
                    sb.append(" t.nome ");
                    break;
                }
                default: {
                    sb.append(" e.data ");
                    break;
                }
            }
        }

        // The result type is Long for the count and EventuaisExterno for the page, matching the
        // select clause picked above.
        Query query;
        if (count) {
            query = em.createQuery(sb.toString(), Long.class);
        } else {
            query = em.createQuery(sb.toString(), EventuaisExterno.class);
        }

        // These checks must mirror the clause-building checks, because binding a parameter missing
        // from the query string throws IllegalArgumentException.
        if (divisao != null) {
            query.setParameter("divisaoCodigo", divisao.getDivisaoPK().getCodigo());
        }
        if (subdivisao != null) {
            query.setParameter("subdivisaoCodigo", subdivisao.getSubdivisaoPK().getCodigo());
        }
        if (unidade != null) {
            query.setParameter("departamentoDespesa", unidade.getDepartamentoDespesa());
        }
        if (evento != null) {
            query.setParameter("eventoCodigo", evento.getEventoPK().getCodigo());
        }
        if (situacao != null) {
            query.setParameter("situacao", situacao);
        }
        if (dataInicio != null && dataFim != null) {
            query.setParameter("dataInicio", dataInicio);
            query.setParameter("dataFim", dataFim);
        } else if (dataInicio != null) {
            query.setParameter("dataInicio", dataInicio);
        } else if (dataFim != null) {
            query.setParameter("dataFim", dataFim);
        }
        return query;
    }

    /**
     * Wraps the name in wildcards for a contains match; passing '000' as entidadeId lifts the
     * entity condition.
     */
    @Override
    public List<Divisao> getDivicoesByNome(String entidadeId, String nome) {
        nome = "%" + nome + "%";
        TypedQuery<Divisao> q = em.createQuery("SELECT d FROM Divisao d WHERE (d.divisaoPK.entidade = :entidadeId OR :entidadeId = '000') AND d.nome LIKE :nome", Divisao.class);
        q.setParameter("entidadeId", entidadeId);
        q.setParameter("nome", nome);
        q.setMaxResults(MAX_REGISTROS_FILTRO);
        return q.getResultList();
    }

    /**
     * Integer.parseInt only decides the branch: "12" is matched exactly as the string "12" against
     * the code, while "abc" or a number beyond int range like "99999999999" falls into the name
     * search.
     */
    @Override
    public List<Divisao> getDivisoesByNomeOrCodigo(String entidadeId, String value) {
        TypedQuery<Divisao> q;
        try {
            Integer.parseInt(value);
            q = em.createQuery("SELECT d FROM Divisao d WHERE (d.divisaoPK.entidade = :entidadeId OR :entidadeId = '000') AND d.divisaoPK.codigo = :codigo", Divisao.class);
            q.setParameter("codigo", value);
        } catch (NumberFormatException ne) {
            q = em.createQuery("SELECT d FROM Divisao d WHERE (d.divisaoPK.entidade = :entidadeId OR :entidadeId = '000') AND d.nome LIKE :nome", Divisao.class);
            q.setParameter("nome", "%" + value + "%");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Bound after the branch because both query strings use :entidadeId.
        q.setParameter("entidadeId", entidadeId);
        q.setMaxResults(MAX_REGISTROS_FILTRO);
        return q.getResultList();
    }

    @Override
    public List<Subdivisao> getSubdivicoesByNome(String entidadeId, String nome) {
        nome = "%" + nome + "%";
        TypedQuery<Subdivisao> q = em.createQuery("SELECT d FROM Subdivisao d WHERE (d.subdivisaoPK.entidade = :entidadeId OR :entidadeId = '000') AND d.nome LIKE :nome", Subdivisao.class);
        q.setParameter("entidadeId", entidadeId);
        q.setParameter("nome", nome);
        q.setMaxResults(MAX_REGISTROS_FILTRO);
        return q.getResultList();
    }

    /**
     * Same code-or-name choice as the division lookup, applied to subdivisions and their own key.
     */
    @Override
    public List<Subdivisao> getSubdivisoesByNomeOrCodigo(String entidadeId, String value) {
        TypedQuery<Subdivisao> q;
        try {
            Integer.parseInt(value);
            q = em.createQuery("SELECT d FROM Subdivisao d WHERE (d.subdivisaoPK.entidade = :entidadeId OR :entidadeId = '000') AND d.subdivisaoPK.codigo = :codigo", Subdivisao.class);
            q.setParameter("codigo", value);
        } catch (NumberFormatException ne) {
            q = em.createQuery("SELECT d FROM Subdivisao d WHERE (d.subdivisaoPK.entidade = :entidadeId OR :entidadeId = '000') AND d.nome LIKE :nome", Subdivisao.class);
            q.setParameter("nome", "%" + value + "%");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        q.setParameter("entidadeId", entidadeId);
        q.setMaxResults(MAX_REGISTROS_FILTRO);
        return q.getResultList();
    }

    /**
     * A numeric value is compared to departamentoDespesa with LIKE but no wildcards, so it must
     * match in full; text searches unit names; both keep only units whose ano is the current year.
     */
    @Override
    public List<Unidade> getUnidadesByEntidadeDepdespesaNome(String entidadeId, String value) {
        TypedQuery<Unidade> q;
        try {
            Integer.parseInt(value);
            q = em.createQuery("SELECT u FROM Unidade u WHERE (u.responsavelEntidade = :entidadeId OR :entidadeId = '000') AND u.departamentoDespesa LIKE :departamentoDespesa AND YEAR(CURRENT_DATE) = u.ano", Unidade.class);
            q.setParameter("departamentoDespesa", value);
        } catch (NumberFormatException nfe) {
            q = em.createQuery("SELECT u FROM Unidade u WHERE (u.responsavelEntidade = :entidadeId OR :entidadeId = '000') AND u.nome LIKE :nome AND YEAR(CURRENT_DATE) = u.ano", Unidade.class);
            q.setParameter("nome", "%" + value + "%");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        q.setParameter("entidadeId", entidadeId);
        q.setMaxResults(MAX_REGISTROS_FILTRO);
        return q.getResultList();
    }

    /**
     * Items are approved one by one in list order; an exception from any item stops the loop and
     * leaves the remaining items untouched.
     */
    @Override
    public void homologar(List<EventuaisExterno> eventuais, Usuario usuario) throws BusinessException, BusinessExceptionList {
        for (EventuaisExterno e : eventuais) {
            homologarEvento(e, usuario);
        }
    }

    /**
     * Only AGUARDANDO items change; items already approved or rejected are skipped without error.
     */
    @Override
    public void rejeitar(List<EventuaisExterno> eventuais, Usuario usuario) throws BusinessException {
        for (EventuaisExterno e : eventuais) {
            if (SituacaoEventuaisExternos.AGUARDANDO.equals(e.getSituacao())) {
                e.setSituacao(SituacaoEventuaisExternos.REJEITADO);
                em.merge(e);
            }
        }
    }

    /**
     * Absence events are checked first, so an absence event goes to homologarFalta whatever its
     * reference type; supplementary-payroll references come next, and everything else becomes a
     * monthly eventual.
     */
    private void homologarEvento(EventuaisExterno e, Usuario usuario) throws BusinessException, BusinessExceptionList {
        if (e.getEvento().isFalta()) {
            homologarFalta(e, usuario.getCodigo());
        } else if (ReferenciaTipo.FOLHA_COMPLEMENTAR.equals(e.getReferenciaTipo()) || ReferenciaTipo.FOLHA_COMPLEMENTAR_ENCARGOS.equals(e.getReferenciaTipo())) {
            homologarEventoFolhaComplementar(e, usuario);
        } else {
            homologarEventual(e, usuario);
        }
        // Set only after the downstream save returned normally, so a failed save leaves the item
        // unapproved.
        e.setSituacao(SituacaoEventuaisExternos.APROVADO);

        // An item with no id is not stored here and only changes in memory.
        if (e.getId() != null) {
            em.merge(e);
        }
    }

    /**
     * The value lands in quantidade, percentual or valor by launch type; any other type leaves all
     * three unset and is saved anyway.
     */
    private void homologarEventoFolhaComplementar(EventuaisExterno e, Usuario usuario) throws BusinessException {
        EventoFolhaComplementar ec = new EventoFolhaComplementar();
        ec.setTrabalhador(e.getTrabalhador());
        ec.setEvento(e.getEvento());
        ec.setData(e.getData());
        ec.setUsuarioCodigo(usuario.getCodigo());
        if (TipoLancamentoEventuaisExterno.QUANTIDADE.equals(e.getTipoLancamento())) {
            ec.setQuantidade(e.getValor());
        } else if (TipoLancamentoEventuaisExterno.PORCENTAGEM.equals(e.getTipoLancamento())) {
            ec.setPercentual(e.getValor());
        } else if (TipoLancamentoEventuaisExterno.VALOR.equals(e.getTipoLancamento())) {
            ec.setValor(e.getValor());
        }

        // Approval always produces a new supplementary-payroll entry, never an update of an
        // existing one.
        boolean isNew = true;

        eventoFolhaComplementarService.saveEventoFolhaComplementar(ec, isNew);
    }

    /**
     * Only hour, day and decimal launches are accepted, the exact complement of the three types
     * createEventual accepts.
     */
    @Override
    public Falta createFalta(EventuaisExterno eventualExterno, Integer mesReferencia, Integer anoReferencia) throws BusinessException {
        if (!TipoLancamentoEventuaisExterno.HORA.equals(eventualExterno.getTipoLancamento())
                && !TipoLancamentoEventuaisExterno.DIA.equals(eventualExterno.getTipoLancamento())
                && !TipoLancamentoEventuaisExterno.DECIMAL.equals(eventualExterno.getTipoLancamento())) {
            throw new BusinessException("Os tipos de lançamento permitidos para falta são: [Hora, Decimal, Dia]");
        }

        Falta falta = new Falta();
        falta.setData(eventualExterno.getData());
        falta.setTrabalhador(eventualExterno.getTrabalhador());
        falta.setEvento(eventualExterno.getEvento());
        // A null or zero reference month or year falls back to the item's own; a given month is
        // left-padded, so 3 becomes "03" and 11 stays "11".
        falta.setAno(anoReferencia == null || anoReferencia == 0 ? eventualExterno.getAno() : anoReferencia.toString());
        falta.setMes(mesReferencia == null || mesReferencia == 0 ? eventualExterno.getMes() : StringUtils.leftPad(mesReferencia.toString(), 2, "0"));
        falta.setMotivo(eventualExterno.getObservacao());

        // Each case fills hours typed, decimal hours and days from whichever one the item
        // supplied, deriving the other two.
        switch (eventualExterno.getTipoLancamento()) {
            case HORA: {
                falta.setHorasLancamento(eventualExterno.getValor());
                // Decimal hours are set on the absence before calculaDiasWS receives it, so the
                // day count is computed from a filled-in record; the result is rounded through
                // SIPNumberUtil.
                falta.setQuantidadeHoras(cadastroEventuaisService.calculaDecimalHorasLancamento(falta));
                Double dias = cadastroEventuaisService.calculaDiasWS(falta);
                BigDecimal diasRounded = SIPNumberUtil.round(BigDecimal.valueOf(dias));
                falta.setDias(diasRounded.doubleValue());
                break;
            }
            case DECIMAL: {
                // Here the value already is decimal hours, so days are derived first and the
                // typed-hours form is computed afterwards from the same absence.
                falta.setQuantidadeHoras(eventualExterno.getValor());
                Double dias = cadastroEventuaisService.calculaDiasWS(falta);
                BigDecimal diasRounded = SIPNumberUtil.round(BigDecimal.valueOf(dias));
                falta.setDias(diasRounded.doubleValue());
                falta.setHorasLancamento(cadastroEventuaisService.calculaHorasLancamento(falta));
                break;
            }
            case DIA: {
                falta.setDias(eventualExterno.getValor());
                // Days are turned into hours using the worker's horasEfetivas, which must be
                // non-null because doubleValue is called on it.
                falta.setQuantidadeHoras(cadastroEventuaisService.getQuantidadeHorasFromDiaAndHorasEfetivas(falta.getDias(), falta.getTrabalhador().getHorasEfetivas().doubleValue()));
                falta.setHorasLancamento(cadastroEventuaisService.calculaHorasLancamento(falta));
                break;
            }
        }

        // Copies the event's frequency-only flag so the absence follows the event setting.
        falta.setApenasControleFrequencia(falta.getEvento().getApenasFrequencia());

        return falta;
    }

    private void homologarFalta(EventuaisExterno eventualExterno, Integer codigoUsuario) throws BusinessException, BusinessExceptionList {
        boolean isNew = true;
        // Null month and year make createFalta take the reference from the item itself; the
        // absence is always saved as new under the approving user's code.
        cadastroEventuaisService.saveFalta(createFalta(eventualExterno, null, null), isNew, Boolean.TRUE, codigoUsuario, false);
    }

    /**
     * Builds an unsaved single-occurrence eventual for the monthly payroll, not yet settled,
     * taking the unit from the worker's current unit and the user from the approver.
     */
    @Override
    public Eventuais createEventual(EventuaisExterno e, Usuario usuario) throws BusinessException {
        Eventuais eventual = new Eventuais();
        eventual.setTrabalhador(e.getTrabalhador());
        eventual.setEvento(e.getEvento());
        eventual.setDataInicial(e.getData());
        eventual.setUsuario(usuario);
        eventual.setUnidade(e.getTrabalhador().getUnidade());
        eventual.setControle(TipoControleEventuaisDiversos.UNICO);
        eventual.setReferenciaTipo(ReferenciaTipo.FOLHA_MENSAL);
        eventual.setQuitado(false);
        // Only quantity, percentage and value launches map to a field here; hour, day and decimal
        // launches throw.
        if (e.getTipoLancamento() == TipoLancamentoEventuaisExterno.QUANTIDADE) {
            eventual.setQuantidade(e.getValor());
        } else if (e.getTipoLancamento() == TipoLancamentoEventuaisExterno.PORCENTAGEM) {
            eventual.setPercentual(e.getValor());
        } else if (e.getTipoLancamento() == TipoLancamentoEventuaisExterno.VALOR) {
            eventual.setValorUnitario(e.getValor());
        } else {
            throw new BusinessException("Tipos de lançamento permitidos para eventuais são: Quantidade, Porcentagem ou Valor.");
        }

        // The reference selection uses the year and month of the item's date and the monthly
        // payroll type only.
        Date dataInicial = eventual.getDataInicial();
        String ano = SIPDateUtil.getYear(dataInicial).toString();
        String mes = SIPDateUtil.getMonth(dataInicial);
        MesNomeEnum mesObj = MesNomeEnum.of(mes);
        ReferenciaTipo[] rt = {ReferenciaTipo.FOLHA_MENSAL};
        ReferenciaSelecionada rs = new ReferenciaSelecionada(ano, mesObj, rt);
        eventual.setReferenciaSelecionada(rs);

        return eventual;
    }

    private void homologarEventual(EventuaisExterno e, Usuario usuario) throws BusinessException, BusinessExceptionList {
        Eventuais eventual = createEventual(e, usuario);
        cadastroEventuaisService.saveEventual(eventual);
    }

    /**
     * Filters by the given divisions, by the worker's entity unless it is '000', by the inclusive
     * date range, and by rows owned by usuarioId or by the user whose login is 'SIP'.
     */
    @Override
    public OutputStream getRelatorioEventuaisExternos(Trabalhador trabalhador, List<Divisao> divisoes, Date periodoInicio, Date periodoFim, int usuarioId, String departamentoDespesa) throws BusinessException, JRException {
        Query q = em.createQuery("SELECT NEW br.com.zalleto.sipweb.vo.EventualExternoVo("
                + "e.id, ev.nome, t.nome, c.nome, e.data, e.valor, e.tipoLancamento, e.situacao, e.observacao, t.dataAdmissao) "
                + "FROM EventuaisExterno e JOIN e.trabalhador t JOIN t.cargoAtual c JOIN e.evento ev "
                + "WHERE t.divisao IN (:divisoes) AND t.unidade.departamentoDespesa = COALESCE(:departamentoDespesa, t.unidade.departamentoDespesa) "
                + "AND (t.trabalhadorPK.entidade = :entidadeId OR :entidadeId = '000') "
                + "AND e.data BETWEEN :periodoInicio AND :periodoFim "
                + "AND (e.usuario.codigo = :usuarioId OR e.usuario.login = 'SIP') "
                + "ORDER BY e.data, t.nome");

        String entidadeCodigo = trabalhador.getTrabalhadorPK().getEntidade();
        q.setParameter("entidadeId", entidadeCodigo);
        q.setParameter("divisoes", divisoes);
        q.setParameter("periodoInicio", periodoInicio);
        q.setParameter("periodoFim", periodoFim);
        q.setParameter("usuarioId", usuarioId);
        // A null departamentoDespesa makes the COALESCE compare the unit column with itself, so no
        // unit filter applies.
        q.setParameter("departamentoDespesa", departamentoDespesa);
        List<EventualExternoVo> eventuais = q.getResultList();

        EntidadeMinVo entidade = entidadeService.getEntidadeMinByCodigo(entidadeCodigo);

        // This overload always asks the template for its default ordering, never ordering by
        // event.
        return buildReport(entidade, trabalhador, periodoInicio, periodoFim, eventuais, false);
    }

    /**
     * Renders caller-supplied rows without querying; only the entity header is looked up, from the
     * worker's key.
     */
    @Override
    public OutputStream getRelatorioEventuaisExternos(Trabalhador trabalhador, Date periodoInicio, Date periodoFim, List<EventualExternoVo> eventuais, boolean ordenarPorEvento) throws JRException {
        EntidadeMinVo entidade = entidadeService.getEntidadeMinByCodigo(trabalhador.getTrabalhadorPK().getEntidade());
        return buildReport(entidade, trabalhador, periodoInicio, periodoFim, eventuais, ordenarPorEvento);
    }

    /**
     * The map keys are the parameter names the EventuaisExternos template reads; the rows become
     * its data source.
     */
    private OutputStream buildReport(EntidadeMinVo entidade, Trabalhador trabalhador, Date periodoInicio, Date periodoFim, List<EventualExternoVo> eventuais, boolean ordenarPorEvento) throws JRException {
        Map<String, Object> params = new HashMap<>();
        params.put("CONTRATO", trabalhador);
        params.put("EMPRESA", entidade);
        params.put("PERIODO_INICIO", periodoInicio);
        params.put("PERIODO_FIM", periodoFim);
        params.put("TITULO_CABECALHO", sipwebService.getParams().getTitutoCabecalho());
        params.put("ORDEM_EVENTO", ordenarPorEvento);

        return jasperReportService.getRelatorio("EventuaisExternos.jrxml", params, eventuais);
    }

    /**
     * Applies the same optional filters as buildQuery but projects into the longer
     * EventualExternoVo constructor that adds event code and matricula, with no paging;
     * trabalhador is used only to look up the entity header.
     */
    @Override
    public OutputStream getRelatorioEventuaisExternosHomologacao(Trabalhador trabalhador, Date dataInicio, Date dataFim,
            Divisao divisao, Subdivisao subdivisao, Unidade unidade, SituacaoEventuaisExternos situacao, Evento evento,
            OrdemConsulta ordemConsulta) throws BusinessException, JRException {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT new ").append(EventualExternoVo.class.getName()).append("(e.id, ev.nome, t.nome, c.nome, e.data, e.valor, e.tipoLancamento, e.situacao, e.observacao, t.dataAdmissao, ev.eventoPK.codigo, t.matricula) ");
        sb.append("FROM EventuaisExterno e ");
        sb.append("JOIN e.trabalhador t ");
        sb.append("JOIN t.cargoAtual c ");
        sb.append("JOIN e.evento ev ");
        sb.append("WHERE 1 = 1 ");
        if (divisao != null) {
            sb.append("AND t.divisao.divisaoPK.codigo = :divisaoCodigo ");
        }
        if (subdivisao != null) {
            sb.append("AND t.subdivisao.subdivisaoPK.codigo = :subdivisaoCodigo ");
        }
        if (unidade != null) {
            sb.append("AND t.unidade.departamentoDespesa = :departamentoDespesa ");
        }
        if (evento != null) {
            sb.append("AND e.evento.eventoPK.codigo = :eventoCodigo ");
        }
        if (situacao != null) {
            sb.append("AND e.situacao = :situacao ");
        }
        if (dataInicio != null && dataFim != null) {
            sb.append("AND e.data BETWEEN :dataInicio AND :dataFim ");
        } else if (dataInicio != null) {
            sb.append("AND e.data >= :dataInicio ");
        } else if (dataFim != null) {
            sb.append("AND e.data <= :dataFim ");
        }

        // DATA and any other value sort by date, ALFABÉTICA by worker name; a null ordering leaves
        // the order to the database.
        if (ordemConsulta != null) {
            sb.append(" ORDER BY ");
            switch (ordemConsulta) {
                case DATA: {
                    sb.append(" e.data ");
                    break;
                }
                case ALFABÉTICA: {
                    sb.append(" t.nome ");
                    break;
                }
                default: {
                    sb.append(" e.data ");
                    break;
                }
            }
        }
        Query query = em.createQuery(sb.toString(), EventualExternoVo.class);

        // Each binding must match a clause added above, since binding a parameter absent from the
        // query string throws IllegalArgumentException.
        if (divisao != null) {
            query.setParameter("divisaoCodigo", divisao.getDivisaoPK().getCodigo());
        }
        if (subdivisao != null) {
            query.setParameter("subdivisaoCodigo", subdivisao.getSubdivisaoPK().getCodigo());
        }
        if (unidade != null) {
            query.setParameter("departamentoDespesa", unidade.getDepartamentoDespesa());
        }
        if (evento != null) {
            query.setParameter("eventoCodigo", evento.getEventoPK().getCodigo());
        }
        if (situacao != null) {
            query.setParameter("situacao", situacao);
        }
        if (dataInicio != null && dataFim != null) {
            query.setParameter("dataInicio", dataInicio);
            query.setParameter("dataFim", dataFim);
        } else if (dataInicio != null) {
            query.setParameter("dataInicio", dataInicio);
        } else if (dataFim != null) {
            query.setParameter("dataFim", dataFim);
        }
        List<EventualExternoVo> eventuais = query.getResultList();

        EntidadeMinVo entidade = entidadeService.getEntidadeMinByCodigo(trabalhador.getTrabalhadorPK().getEntidade());

        // The homologation template gets no worker and no event-ordering parameter, unlike
        // buildReport.
        Map<String, Object> params = new HashMap<>();
        params.put("EMPRESA", entidade);
        params.put("PERIODO_INICIO", dataInicio);
        params.put("PERIODO_FIM", dataFim);
        params.put("TITULO_CABECALHO", sipwebService.getParams().getTitutoCabecalho());

        return jasperReportService.getRelatorio("HomologacaoEventuais.jrxml", params, eventuais);
    }

    /**
     * Returns false without querying when either key is null; otherwise reports whether another
     * row has the same worker and event in the same month and year.
     */
    @Override
    public boolean isEventoDuplicado(Integer eventualExternoId, TrabalhadorPK trabalhadorPK, EventoPK eventoPK, int mes, int ano) {
        if (trabalhadorPK == null || eventoPK == null) {
            return false;
        }

        // A null or zero id turns the first condition true for all rows; a real id excludes that
        // row, so with id 7 only a second matching row makes the result true, and row 7 alone
        // gives false.
        TypedQuery<Boolean> query = em.createQuery("SELECT CASE WHEN (COUNT(ee) > 0) THEN true ELSE false END FROM EventuaisExterno ee "
                + "WHERE (COALESCE(:eventualExternoId, 0) = 0 OR NOT ee.id = :eventualExternoId) "
                + "AND ee.trabalhador.trabalhadorPK = :trabalhadorPK "
                + "AND ee.evento.eventoPK = :eventoPK "
                + "AND MONTH(ee.data) = :mes "
                + "AND YEAR(ee.data) = :ano", Boolean.class);
        query.setParameter("eventualExternoId", eventualExternoId);
        query.setParameter("trabalhadorPK", trabalhadorPK);
        query.setParameter("eventoPK", eventoPK);
        query.setParameter("mes", mes);
        query.setParameter("ano", ano);

        return query.getSingleResult();
    }

    /**
     * Returns null when no row has this id, as EntityManager.find does.
     */
    @Override
    public EventuaisExterno getEventualExternoByCodigo(int id) {
        return em.find(EventuaisExterno.class, id);
    }
}
