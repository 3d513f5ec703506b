/*
 * Turns stored absence records (vacations, leaves under SEFIP movements, missed days and premium
 * leave) into FrequenciaVO lists for web-service callers, and serves simpler absence lookups by
 * CPF or by matricula and contrato. Period queries run one JPQL per absence kind with the same
 * paging and merge the results; leave rows then get their medical CID codes. Change feeds for
 * added, altered and removed records join native SQL parts with UNION ALL. Each row either maps
 * straight to a FrequenciaVO or becomes a Siplog whose text is parsed field by field through
 * SipLogService. Merges replace equal FrequenciaVOs in place, so later sources win.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.sip.business.api.SipLogService;
import br.com.zalleto.sip.business.api.TrabalhadorService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.commons.util.Periodo;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.persistence.entity.CancelaFerias;
import br.com.zalleto.sip.persistence.entity.CancelaLicencaPremio;
import br.com.zalleto.sip.persistence.entity.Falta;
import br.com.zalleto.sip.persistence.entity.FeriasMovimento;
import br.com.zalleto.sip.persistence.entity.FeriasMovimentoColetivoItens;
import br.com.zalleto.sip.persistence.entity.FeriasMovimentoLixeira;
import br.com.zalleto.sip.persistence.entity.LicencaPremioMovimento;
import br.com.zalleto.sip.persistence.entity.MovimentoSefip;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.Siplog;
import br.com.zalleto.sip.persistence.entity.SiplogAction;
import br.com.zalleto.sip.persistence.entity.SiplogTable;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.TipoLog;
import br.com.zalleto.sip.persistence.enums.geral.SimNao;
import br.com.zalleto.sipweb.api.FrequenciaService;
import br.com.zalleto.sipweb.vo.FaltaVo;
import br.com.zalleto.sipweb.vo.FrequenciaVO;
import br.com.zalleto.sipweb.vo.MovimentoSefipVo;
import br.com.zalleto.sipweb.vo.TipoAusencia;
import br.com.zalleto.sipweb.vo.ws.FaltaWsVo;
import br.com.zalleto.sipweb.vo.ws.FrequenciaRegistrosWsVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

/**
 * Stateless bean whose methods run outside any container transaction; the code here only issues
 * queries and em.find, and otherwise changes only the Siplog objects passed into definirCampos.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FrequenciaServiceImpl implements FrequenciaService {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    @EJB
    private SipLogService sipLogService;

    @EJB
    private TrabalhadorService trabalhadorService;

    /**
     * Parses every dd/MM/yyyy field read from log text in formatarData; no other formatting goes
     * through this field.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Bound to the "registro" parameter by the entity-wide and period-wide queries, whereas
     * getFrequenciasByRegistroWS binds the caller's registro in its place.
     */
    private final String registroPadrao = "000000";

    @Override
    public List<FaltaWsVo> getFaltasWS(final String entidadeCodigo, final Integer matricula, final Short contrato) {
        // Constructor expression builds each FaltaWsVo straight from the query (event code, event
        // name, date, days), so no entity is loaded.
        final String sql = new StringBuilder()
                .append("SELECT new ")
                .append(FaltaWsVo.class.getCanonicalName())
                .append("(f.evento.eventoPK.codigo, f.evento.nome, f.data, f.dias) ")
                .append("FROM Falta f where f.trabalhador.matricula = :matricula ")
                .append("  AND f.trabalhador.contrato = :contrato ")
                .append("  AND f.entidadeCodigo = :entidadeCodigo").toString();

        // All three filters are always bound; a null argument is passed to the query as is.
        final TypedQuery<FaltaWsVo> q = em.createQuery(sql, FaltaWsVo.class);
        q.setParameter("entidadeCodigo", entidadeCodigo);
        q.setParameter("matricula", matricula);
        q.setParameter("contrato", contrato);

        return q.getResultList();
    }

    @Override
    public List<FaltaVo> getFaltasSipweb(final String cpf, final Periodo periodo) {
        // Keeps absences of the CPF inside the period whose date also falls in some FOLHA_MENSAL
        // reference that is closed or belongs to an entity of type 25; distinct keeps repeated
        // rows from the second FROM entry out of the result.
        final String sql = new StringBuilder()
                .append("select distinct new ")
                .append(FaltaVo.class.getCanonicalName())
                .append("(f.trabalhador.matricula, f.trabalhador.contrato, f.evento.nome, f.dias, f.data) ")
                .append("from Falta f, Referencia r ")
                .append("where f.trabalhador.documentosPessoais.cpf = :cpf ")
                .append("and f.data between :primeiroDia and :ultimoDia ")
                .append("and exists ( ")
                .append("SELECT 1 FROM Referencia r ")
                .append("where r.tipo = :tipoReferencia ")
                .append("and (r.encerrado = :sim or r.entidade.tipo = 25) ")
                .append("and f.data between r.primeiroDia and r.ultimoDia ) ")
                .append("order by f.data")
                .toString();

        final TypedQuery<FaltaVo> q = em.createQuery(sql, FaltaVo.class);
        q.setParameter("cpf", cpf);
        q.setParameter("primeiroDia", periodo.getInicio());
        q.setParameter("ultimoDia", periodo.getFim());
        // Reference type and the closed flag come from enums, so the query follows their codes
        // rather than literal values.
        q.setParameter("tipoReferencia", ReferenciaTipo.FOLHA_MENSAL.getCodigo());
        q.setParameter("sim", SimNao.SIM.getBooleanValue());
        return q.getResultList();
    }

    @Override
    public List<MovimentoSefipVo> getAfastamentosSipweb(final String cpf, final Periodo periodo) {
        // Takes movements with an exit code or cause 97 or 99; situacao 3 counts if its span
        // overlaps the window, while 2, 4 and 5 count only if they start inside it. For a window
        // of days 1 to 31, a situacao 3 starting a month earlier with no end matches, but a
        // situacao 2 with the same start does not.
        final String jpql = new StringBuilder()
                .append(MovimentoSefipVo.JPQL_CONSTRUCTOR)
                .append(" WHERE m.trabalhador.documentosPessoais.cpf = :cpf AND ")
                .append("((m.codigoMovimentoSefipSaida IS NOT NULL) OR (m.causaCodigo IN ('97','99'))) ")
                .append("and (((")
                .append("(m.situacao IN ('3')) AND ")
                .append("( ((m.dataFim IS NULL) AND (m.dataInicio < :periodoFim)) OR ")
                .append("(m.dataInicio BETWEEN :periodoInicio AND :periodoFim) OR ")
                .append("((m.dataFim > :periodoInicio) AND (m.dataInicio <= :periodoFim)) OR ")
                .append("((m.dataFim > :periodoFim) AND (m.dataInicio <= :periodoFim)))")
                .append(")) OR (")
                .append("(m.situacao IN ('2','4','5')) AND ")
                .append("(m.dataInicio BETWEEN :periodoInicio AND :periodoFim)")
                .append(")) ")
                .append(" ORDER BY m.dataInicio, m.dataFim ").toString();

        final TypedQuery<MovimentoSefipVo> q = em.createQuery(jpql, MovimentoSefipVo.class);
        q.setParameter("cpf", cpf);
        q.setParameter("periodoInicio", periodo.getInicio());
        q.setParameter("periodoFim", periodo.getFim());

        return q.getResultList();
    }

    @Override
    public List<FrequenciaVO> getFrequenciasWS(final String entidadeCodigo, final Date periodoInicio,
            final Date periodoFim, final Integer startPosition, final Integer maxResult) {
        // Checked before any query runs, so a page size over 50 fails without touching the
        // database.
        validarMaxResultados(maxResult);
        // Runs four queries in this fixed order, each with the same startPosition and maxResult,
        // so one call returns up to four pages together; with maxResult 50 that is up to 200
        // records.
        String[] jpqls = new String[]{
            FeriasMovimento.FeriasMovimentoSql.FIND_BY_ENTIDADE_PERIODO_WS,
            MovimentoSefip.MovimentoSefipSql.FIND_BY_ENTIDADE_PERIODO_WS,
            Falta.FaltaSql.FIND_BY_ENTIDADE_PERIODO_WS,
            LicencaPremioMovimento.LicencaPremioMovimentoSql.FIND_BY_ENTIDADE_PERIODO_WS
        };

        final List<FrequenciaVO> frequencias = new ArrayList<>();
        for (String jpql : jpqls) {
            Query query = em.createQuery(jpql);
            // The registro parameter gets registroPadrao here, unlike the by-registro variant.
            final List<FrequenciaVO> resultList = getResultList(entidadeCodigo, periodoInicio, periodoFim, startPosition, maxResult, query, registroPadrao);
            // Only the leave results need CID lookups; the other kinds are appended unchanged.
            if (isAfastamento(jpql)) {
                frequencias.addAll(makeCidsAfastamentos(resultList));
            } else {
                frequencias.addAll(resultList);
            }
        }

        return frequencias;
    }

    private boolean isAfastamento(final String jpql) {
        // Tells the leave query apart by finding the simple class name MovimentoSefip inside its
        // JPQL text.
        return jpql.contains(MovimentoSefip.class.getSimpleName());
    }

    @Override
    public List<FrequenciaVO> getFrequenciasWS(final Date periodoInicio, final Date periodoFim,
            final Integer startPosition, final Integer maxResult) {
        // Same four-query merge as the entity variant, but with no entity filter, binding its
        // parameters here instead of through getResultList.
        validarMaxResultados(maxResult);
        String[] jpqls = new String[]{
            FeriasMovimento.FeriasMovimentoSql.FIND_BY_PERIODO_WS,
            MovimentoSefip.MovimentoSefipSql.FIND_BY_PERIODO_WS,
            Falta.FaltaSql.FIND_BY_PERIODO_WS,
            LicencaPremioMovimento.LicencaPremioMovimentoSql.FIND_BY_PERIODO_WS
        };

        final List<FrequenciaVO> frequencias = new ArrayList<>();

        for (String jpql : jpqls) {
            Query query = em.createQuery(jpql);
            query.setParameter("periodoInicio", periodoInicio);
            query.setParameter("periodoFim", periodoFim);
            query.setParameter("registro", registroPadrao);
            // startPosition and maxResult are unboxed here, so a null startPosition throws
            // NullPointerException.
            query.setFirstResult(startPosition);
            query.setMaxResults(maxResult);
            if (isAfastamento(jpql)) {
                frequencias.addAll(makeCidsAfastamentos(query.getResultList()));
            } else {
                frequencias.addAll(query.getResultList());
            }

        }
        return frequencias;
    }

    private List<FrequenciaVO> makeCidsAfastamentos(final List<FrequenciaVO> listAfastamentos) {
        // Null or empty input gives a new empty list; otherwise the given list is changed in place
        // and returned.
        if ((listAfastamentos == null) || (listAfastamentos.isEmpty())) {
            return new ArrayList<>();
        }

        for (FrequenciaVO afastamento : listAfastamentos) {
            // Only records with a doctor get a query, one query per such record; the rest keep
            // their medical CIDs unset.
            if (afastamento.getMedico() != null) {
                Query queryCids = em.createQuery("SELECT NEW br.com.zalleto.sipweb.vo.ws.afastamento.CidWsVo(c.cid.codigo, c.cid.nome)"
                        + " FROM CidMovimentoSefip c WHERE c.itemMovimentoSefip = :id"
                        + " AND c.tipoCid = br.com.zalleto.sip.persistence.enums.TipoCidEnum.MEDICO");
                // The record key must be a plain integer here, because it is the leave item id; a
                // non-numeric key throws NumberFormatException out of the calling service method.
                queryCids.setParameter("id", Integer.parseInt(afastamento.getChave()));
                afastamento.setCidsMedico(queryCids.getResultList());
            }
        }

        return listAfastamentos;
    }

    private void validarMaxResultados(final Integer maxResult) {
        // The limit is 50 per page; a null maxResult fails on unboxing with NullPointerException
        // before the comparison.
        if (maxResult > 50) {
            throw new IllegalArgumentException("Máximo de registros permitidos por página é 50.");
        }
    }

    @Override
    public List<FrequenciaVO> getFrequenciasWS(final String entidadeCodigo, final Date periodoInicio,
            final Date periodoFim, final TipoAusencia tipo, final Integer startPosition, final Integer maxResult) {
        validarMaxResultados(maxResult);

        Query query = null;
        // A null tipo throws NullPointerException at the switch.
        switch (tipo) {
            case FERIAS:
                query = em.createQuery(FeriasMovimento.FeriasMovimentoSql.FIND_BY_ENTIDADE_PERIODO_WS);
                break;

            case AFASTAMENTO:
                query = em.createQuery(MovimentoSefip.MovimentoSefipSql.FIND_BY_ENTIDADE_PERIODO_WS);
                break;

            case FALTA:
                query = em.createQuery(Falta.FaltaSql.FIND_BY_ENTIDADE_PERIODO_WS);
                break;

            case LICENCA_PREMIO:
                query = em.createQuery(LicencaPremioMovimento.LicencaPremioMovimentoSql.FIND_BY_ENTIDADE_PERIODO_WS);
                break;
        }

        // A TipoAusencia constant not handled by the four cases leaves query null, and the caller
        // gets null rather than an empty list.
        if (query == null) {
            return null;
        }

        final List<FrequenciaVO> resultList = getResultList(entidadeCodigo, periodoInicio, periodoFim, startPosition, maxResult, query, registroPadrao);
        // Uses the enum's own isAfastamento flag instead of the JPQL name test used by the
        // multi-query methods.
        if (tipo.isAfastamento()) {
            return makeCidsAfastamentos(resultList);
        }

        return resultList;
    }

    /**
     * Binds only the non-null filters, so each query must declare exactly the names it receives,
     * since JPA rejects a parameter name the query does not have. Paging is always applied; a null
     * startPosition or maxResult throws NullPointerException on unboxing. The raw List lets both
     * JPQL and native callers reuse it.
     */
    private List getResultList(String entidadeCodigo, Date periodoInicio, Date periodoFim, Integer startPosition, Integer maxResult, Query query, String registro) {
        if (entidadeCodigo != null) {
            query.setParameter("entidadeCodigo", entidadeCodigo);
        }
        if (periodoInicio != null) {
            query.setParameter("periodoInicio", periodoInicio);
        }
        if (periodoFim != null) {
            query.setParameter("periodoFim", periodoFim);
        }
        if (registro != null) {
            query.setParameter("registro", registro);

        }

        return query.setFirstResult(startPosition).setMaxResults(maxResult).getResultList();
    }

    @Override
    public List<FrequenciaVO> getFrequenciasByRegistroWS(final String entidadeCodigo, final String registro, final Date periodoInicio,
            final Date periodoFim, final Integer startPosition, final Integer maxResult) {
        validarMaxResultados(maxResult);
        // Same four queries and order as the entity-wide variant; only the registro value differs,
        // so callers can narrow results to one registro.
        String[] jpqls = new String[]{
            FeriasMovimento.FeriasMovimentoSql.FIND_BY_ENTIDADE_PERIODO_WS,
            MovimentoSefip.MovimentoSefipSql.FIND_BY_ENTIDADE_PERIODO_WS,
            Falta.FaltaSql.FIND_BY_ENTIDADE_PERIODO_WS,
            LicencaPremioMovimento.LicencaPremioMovimentoSql.FIND_BY_ENTIDADE_PERIODO_WS
        };

        final List<FrequenciaVO> frequencias = new ArrayList<>();

        for (String jpql : jpqls) {
            Query query = em.createQuery(jpql);
            final List<FrequenciaVO> resultList = getResultList(entidadeCodigo, periodoInicio, periodoFim, startPosition, maxResult, query, registro);
            if (isAfastamento(jpql)) {
                frequencias.addAll(makeCidsAfastamentos(resultList));
            } else {
                frequencias.addAll(resultList);
            }

        }

        return frequencias;
    }

    @Override
    public List<FrequenciaVO> getFrequenciasByMatriculaContratoWS(final String entidadeCodigo, final Integer matricula,
            final Integer contrato, final Date periodoInicio, final Date periodoFim,
            final Integer startPosition, final Integer maxResult) {
        validarMaxResultados(maxResult);
        String[] jpqls = new String[]{
            FeriasMovimento.FeriasMovimentoSql.FIND_BY_ENTIDADE_MATRICULA_CONTRATO_PERIODO_WS,
            MovimentoSefip.MovimentoSefipSql.FIND_BY_ENTIDADE_MATRICULA_CONTRATO_PERIODO_WS,
            Falta.FaltaSql.FIND_BY_ENTIDADE_MATRICULA_CONTRATO_PERIODO_WS,
            LicencaPremioMovimento.LicencaPremioMovimentoSql.FIND_BY_ENTIDADE_MATRICULA_CONTRATO_PERIODO_WS
        };

        final List<FrequenciaVO> frequencias = new ArrayList<>();

        for (String jpql : jpqls) {
            Query query = em.createQuery(jpql);
            // These two parameters are bound here because getResultList has no slot for them;
            // contrato is narrowed to short to match the field type.
            query.setParameter("matricula", matricula);
            query.setParameter("contrato", contrato.shortValue());
            // Passing null for registro leaves that parameter unbound, so these queries must not
            // declare it.
            final List<FrequenciaVO> resultList = getResultList(entidadeCodigo, periodoInicio, periodoFim, startPosition, maxResult, query, null);
            if (isAfastamento(jpql)) {
                frequencias.addAll(makeCidsAfastamentos(resultList));
            } else {
                frequencias.addAll(resultList);
            }

        }
        return frequencias;
    }

    @Override
    public List<FrequenciaVO> getFrequenciasIncluidosWS(String entidadeCodigo, final Interval periodo,
            final Integer startPosition, final Integer maxResult) throws BusinessException {
        validarMaxResultados(maxResult);
        // The find methods turn any query failure into an empty list, so a database error also
        // ends up as this "not found" exception.
        List<FrequenciaVO> frequenciaVOIncluidos = findAllIncluidos(entidadeCodigo, periodo, startPosition, maxResult);
        if (frequenciaVOIncluidos.isEmpty()) {
            throw new BusinessException("Registro não encontrado.", new Throwable("Entidade não encontrada"));
        }
        return frequenciaVOIncluidos;
    }

    @Override
    public List<FrequenciaVO> getFrequenciasAlteradosWS(String entidadeCodigo, final Interval periodo,
            final Integer startPosition, final Integer maxResult) throws BusinessException {
        validarMaxResultados(maxResult);
        // An empty page, whether from no changes or from a swallowed error, is reported as a
        // BusinessException instead of an empty list.
        List<FrequenciaVO> frequenciaVOList = findAllAlterados(entidadeCodigo, periodo, startPosition, maxResult);
        if (frequenciaVOList.isEmpty()) {
            throw new BusinessException("Registro não encontrado.", new Throwable("Entidade não encontrada"));
        }
        return frequenciaVOList;
    }

    @Override
    public List<FrequenciaVO> getFrequenciasExcluidosWS(String entidadeCodigo, final Interval periodo,
            final Integer startPosition, final Integer maxResult) throws BusinessException {
        validarMaxResultados(maxResult);
        // Same empty-result rule as the other two change feeds.
        List<FrequenciaVO> frequenciaVOList = findAllExcluidos(entidadeCodigo, periodo, startPosition, maxResult);
        if (frequenciaVOList.isEmpty()) {
            throw new BusinessException("Registro não encontrado.", new Throwable("Entidade não encontrada"));
        }
        return frequenciaVOList;
    }

    /**
     * Builds one FrequenciaVO per log: common fields first, then kind-specific fields chosen by
     * the log's table name. Results are merged with equals-based replacement, so two logs that
     * produce equal VOs leave only the later one, at the earlier one's position.
     */
    public List<FrequenciaVO> definirCampos(final List<Siplog> logs) {
        final List<FrequenciaVO> frequencias = new ArrayList<>();

        if ((logs == null) || (logs.isEmpty())) {
            return frequencias;
        }

        for (Siplog log : logs) {

            // Must run before the switch, because it loads the log's SiplogTable from getTableId
            // and the switch reads that table's name.
            FrequenciaVO frequenciaVO = definirCamposPadrao(new FrequenciaVO(), log);

            // A table name that maps to no TipoLog throws NullPointerException here; a known
            // TipoLog outside these cases keeps only the common fields.
            switch (Objects.requireNonNull(TipoLog.getBy(log.getTable().getNome()))) {

                case FERIAS:
                case CANCELAMENTO_FERIAS:
                    frequenciaVO = definirCamposParaFerias(frequenciaVO, log.getText());
                    break;

                case AFASTAMENTO:
                    frequenciaVO = definirCamposParaAfastamento(frequenciaVO, log.getText());
                    break;

                case FALTA:
                    frequenciaVO = definirCamposParaFalta(frequenciaVO, log.getText());
                    break;

                case LICENCA_PREMIO:
                case CANCELAMENTO_LICENCA_PREMIO:
                    frequenciaVO = definirCamposParaLicencaPremio(frequenciaVO, log.getText());
                    break;
            }

            if (frequenciaVO != null) {
                addFrequenciaVOList(frequenciaVO, frequencias);
            }
        }

        return frequencias;
    }

    private FrequenciaVO definirCamposPadrao(FrequenciaVO frequenciaVO, Siplog log) {
        // Entity and registro come from the kept log values; together they form the TrabalhadorPK
        // used for the worker lookup below.
        frequenciaVO.setEntidade(getValueMantido("EMPRESA", log.getText()));
        frequenciaVO.setRegistro(getValueMantido("REGISTRO", log.getText()));
        // The log key with semicolons turned into dashes is the default key, e.g. "1;22;3" becomes
        // "1-22-3"; the kind-specific steps may replace it.
        frequenciaVO.setChave(log.getChave().replace(";", "-"));
        final Trabalhador trabalhador = trabalhadorService.findJustMatriculaContratoBy(new TrabalhadorPK(frequenciaVO.getEntidade(), frequenciaVO.getRegistro()));
        // With no matching worker, matricula and contrato stay unset and the record is still
        // returned.
        if (trabalhador != null) {
            frequenciaVO.setMatricula(trabalhador.getMatricula());
            frequenciaVO.setContrato(trabalhador.getContrato());
        }
        frequenciaVO.setDataDaAlteracao(log.getDate());

        // Overwrites the log's table reference with the entity found by id, which definirCampos
        // relies on right after this call.
        log.setTable(em.find(SiplogTable.class, log.getTableId()));

        return frequenciaVO;
    }

    private FrequenciaVO definirCamposParaFerias(FrequenciaVO frequenciaVO, String log) {
        // A missing or badly formatted GOZOINI leaves the start date null, since formatarData
        // returns null on any failure.
        frequenciaVO.setDataInicial(formatarData("GOZOINI", log));
        try {
            // DTRETORNO is the return day, so the last day is the day before. A missing or
            // unparsable DTRETORNO makes formatarData return null, which reaches the catch and
            // leaves the final date empty.
            DateTime dateTime = new DateTime(Objects.requireNonNull(formatarData("DTRETORNO", log)));
            dateTime = dateTime.minusDays(1);
            frequenciaVO.setDataFinal(dateTime.toDate());
        } catch (Exception e) {
            frequenciaVO.setDataFinal(null);
        }

        frequenciaVO.setTipo(TipoAusencia.FERIAS.getId());
        frequenciaVO.setTipoEnum(TipoAusencia.FERIAS);
        frequenciaVO.setMotivo(TipoAusencia.FERIAS.getDescricao());

        final String empresa = getValueMantido("EMPRESA", log);
        // A missing value is concatenated as the text "null" in the key built below.
        final String ferias = getValue("FERIAS", log);
        String item = getValue("ITEM", log);

        // The item number comes from ITEM, or from ITEMFERIAS when ITEM is absent or empty.
        if ((item == null) || item.isEmpty()) {
            item = getValue("ITEMFERIAS", log);
        }

        final String registro = getValueMantido("REGISTRO", log);

        // The vacation key order is empresa, ferias, item, registro, e.g. "1-4-2-15"; the
        // premium-leave key puts registro second, so the two formats differ.
        frequenciaVO.setChave(empresa + "-" + ferias + "-" + item + "-" + registro);
        return frequenciaVO;
    }

    private Date formatarData(String campo, String log) {
        try {
            // Any failure, including a missing field passed as null, yields null instead of an
            // exception, which lets callers leave dates empty.
            return dateFormat.parse(getValue(campo, log));
        } catch (Exception e) {
            return null;
        }
    }

    public FrequenciaVO definirCamposParaAfastamento(FrequenciaVO frequenciaVO, String log) {
        // The "\\b" argument asks the log service to cut the value at a word boundary, unlike
        // getValue, which passes null.
        String codigoReduzido = sipLogService.getValorOfLog("REDUZIDO", log, "\\b");

        // commons-lang3 isNumeric is false for null and empty text, so only a digit-only code sets
        // codigoReduzido and the motivo prefix.
        if (StringUtils.isNumeric(codigoReduzido)) {
            frequenciaVO.setCodigoReduzido(Integer.parseInt(codigoReduzido));
            frequenciaVO.setMotivo(codigoReduzido);
        } else {
            frequenciaVO.setCodigoReduzido(null);
        }

        frequenciaVO.setDataInicial(formatarData("DTINI", log));

        try {
            // A discharge date DTALTA is taken as the last day; without it, the end date DTFIM is
            // moved back one day, so an end on day 16 gives a last day of 15.
            Date dtFim = SIPDateUtil.toDate(getValue("DTALTA", log));
            if (dtFim == null) {
                final Calendar c = Calendar.getInstance();
                // When DTFIM is also missing, Calendar.setTime receives null and throws, which the
                // catch turns into an empty final date.
                c.setTime(SIPDateUtil.toDate(getValue("DTFIM", log)));
                c.add(Calendar.DATE, -1);
                dtFim = c.getTime();
            }
            frequenciaVO.setDataFinal(dtFim);
        } catch (Exception e) {
            frequenciaVO.setDataFinal(null);
        }

        // The subtype carries the RAIS value from the log unchanged.
        frequenciaVO.setSubtipo(getValue("RAIS", log));

        // The motivo becomes "<code> - <name>", e.g. "12 - DOENCA" for code 12.
        frequenciaVO.setMotivo(frequenciaVO.getMotivo() + " - " + getValue("NOMEREDUZIDO", log));
        frequenciaVO.setTipo(TipoAusencia.AFASTAMENTO.getId());
        frequenciaVO.setTipoEnum(TipoAusencia.AFASTAMENTO);
        return frequenciaVO;
    }

    public FrequenciaVO definirCamposParaFalta(FrequenciaVO frequenciaVO, String log) {
        // A missed day starts and ends on the same DATA value.
        frequenciaVO.setDataInicial(formatarData("DATA", log));
        frequenciaVO.setDataFinal(formatarData("DATA", log));
        frequenciaVO.setTipo(TipoAusencia.FALTA.getId());
        frequenciaVO.setTipoEnum(TipoAusencia.FALTA);

        String horas = getValue("HORAS_LANCTO", log);
        // A missing value becomes "0.00" and a decimal comma becomes a dot, so "3,50" parses as
        // 3.5.
        horas = (horas != null) ? horas.replace(",", ".") : "0.00";
        horas = horas.toUpperCase().replace("EM BRANCO", "0.00");
        // "EM BRANCO" is read as zero hours; any other non-numeric text throws
        // NumberFormatException out of this method.
        frequenciaVO.setQtdHorasFalta(Double.parseDouble(horas));

        // The event code is stored twice: as codigoFalta and as the prefix of the motivo built on
        // the next line.
        frequenciaVO.setMotivo(sipLogService.getValorOfLog("EVENTO", log, "\\b"));
        frequenciaVO.setCodigoFalta(frequenciaVO.getMotivo());
        frequenciaVO.setMotivo(frequenciaVO.getMotivo() + " - " + getValue("NOMEEVENTO", log));

        final String meioDia = getValue("MEIO_DIA", log);
        // "S" sets the half-day flag true and any other non-empty value sets it false; a missing
        // or empty value leaves the flag unset.
        if ((meioDia != null) && !meioDia.isEmpty()) {
            frequenciaVO.setFaltaMeioDia(meioDia.equals("S"));
        }

        String meioDiaPeriodo = getValue("PERIODO", log);
        if (meioDiaPeriodo != null) {
            // "EM BRANCO" is removed in any letter case; text that still fails to parse sets the
            // half-day period to null.
            meioDiaPeriodo = meioDiaPeriodo.toUpperCase().replace("EM BRANCO", "");
            if (!meioDiaPeriodo.isEmpty()) {
                try {
                    frequenciaVO.setFaltaMeioDiaPeriodo(Integer.parseInt(meioDiaPeriodo));
                } catch (Exception e) {
                    frequenciaVO.setFaltaMeioDiaPeriodo(null);
                }
            }
        }

        final String entidade = getValueMantido("EMPRESA", log);
        final String registro = getValueMantido("REGISTRO", log);
        final String eventoCodigo = sipLogService.getValorOfLog("EVENTO", log, "\\b");

        try {
            final LocalDate data = new LocalDate(formatarData("DATA", log));
            final int ano = data.get(DateTimeFieldType.year());
            // Month and day are left-padded to two digits so keys sort and compare as text, e.g.
            // month 3 and day 7 give "03" and "07".
            final String mes = StringUtils.leftPad(String.valueOf(data.get(DateTimeFieldType.monthOfYear())), 2, "0");
            final String day = StringUtils.leftPad(String.valueOf(data.get(DateTimeFieldType.dayOfMonth())), 2, "0");
            // The missed-day key is entidade, registro, event code, year, month, day; any failure
            // in building it keeps the key set by definirCamposPadrao.
            frequenciaVO.setChave(entidade + "-" + registro + "-" + eventoCodigo + "-" + ano + "-" + mes + "-" + day);
        } catch (Exception ignored) {
        }

        return frequenciaVO;
    }

    public FrequenciaVO definirCamposParaLicencaPremio(FrequenciaVO frequenciaVO, String log) {
        // The end date is GOZOFIM itself, not a return day minus one as with vacations.
        frequenciaVO.setDataInicial(formatarData("GOZOINI", log));
        frequenciaVO.setDataFinal(formatarData("GOZOFIM", log));
        frequenciaVO.setTipo(TipoAusencia.LICENCA_PREMIO.getId());
        frequenciaVO.setTipoEnum(TipoAusencia.LICENCA_PREMIO);
        frequenciaVO.setMotivo(TipoAusencia.LICENCA_PREMIO.getDescricao());

        // The default key from definirCamposPadrao is kept unless it is null, empty or "0"; only
        // then is a key built from the log fields.
        if ((frequenciaVO.getChave() == null) || (frequenciaVO.getChave().isEmpty()) || frequenciaVO.getChave().equals("0")) {
            final String empresa = getValueMantido("EMPRESA", log);
            final String licencaPremio = getValue("LICENCAPREMIO", log);
            String item = getValue("ITEM", log);
            // ITEMLICENCAPREMIO is the fallback when ITEM is absent or empty, matching the
            // vacation rule.
            if ((item == null) || (item.isEmpty())) {
                item = getValue("ITEMLICENCAPREMIO", log);
            }

            final String registro = getValueMantido("REGISTRO", log);

            frequenciaVO.setChave(empresa + "-" + registro + "-" + licencaPremio + "-" + item);
        }

        return frequenciaVO;
    }

    private String getValueMantido(String campo, String log) {
        // Reads the kept value of a field with no delimiter; the entity and registro used in keys
        // always come through here.
        return sipLogService.getValorMantidoOfLog(campo, log, null);
    }

    private String getValue(String campo, String log) {
        // Reads a field's value from the log text with no delimiter; most dates and names come
        // through here.
        return sipLogService.getValorOfLog(campo, log, null);
    }

    /**
     * Fetches each of the four log kinds with the same paging and appends them to the first list,
     * so up to four pages come back and sipLogService.findBy must return a modifiable list.
     */
    public List<Siplog> findAllLogs(String entidadeCodigo, SiplogAction action, Interval periodo, int startPosition, int maxResult) {
        List<Siplog> logs = sipLogService.findBy(entidadeCodigo, action, TipoLog.FERIAS, periodo.getStart().toDate(), periodo.getEnd().toDate(), startPosition, maxResult);
        logs.addAll(sipLogService.findBy(entidadeCodigo, action, TipoLog.AFASTAMENTO, periodo.getStart().toDate(), periodo.getEnd().toDate(), startPosition, maxResult));
        logs.addAll(sipLogService.findBy(entidadeCodigo, action, TipoLog.FALTA, periodo.getStart().toDate(), periodo.getEnd().toDate(), startPosition, maxResult));
        logs.addAll(sipLogService.findBy(entidadeCodigo, action, TipoLog.LICENCA_PREMIO, periodo.getStart().toDate(), periodo.getEnd().toDate(), startPosition, maxResult));

        return logs;
    }

    private List<FrequenciaVO> findFeriasLancamentoColetivo(String entidadeCodigo, Interval periodo) {
        List<FrequenciaVO> frequenciaVOList = new ArrayList<>();
        try {
            TypedQuery<FrequenciaVO> query = em.createQuery(FeriasMovimentoColetivoItens.SQL_FIND_FREQUENCIA_VO_BY_PERIOD, FrequenciaVO.class);
            query.setParameter("entidadeCodigo", entidadeCodigo);
            query.setParameter("periodoInicio", periodo.getStart().toDate());
            // Pushes the upper bound to one minute before the next midnight, so an interval ending
            // at the start of day 10 also takes records up to 23:59 of day 10.
            query.setParameter("periodoFim", periodo.getEnd().plusDays(1).minusMinutes(1).toDate());
            frequenciaVOList = query.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frequenciaVOList;
    }

    private void addFrequenciaVOList(List<FrequenciaVO> listSource, List<FrequenciaVO> listTarget) {
        // A null list on either side makes this a no-op instead of throwing.
        if ((listSource == null) || (listTarget == null)) {
            return;
        }

        for (FrequenciaVO vo : listSource) {
            addFrequenciaVOList(vo, listTarget);
        }
    }

    private void addFrequenciaVOList(FrequenciaVO vo, List<FrequenciaVO> list) {
        // Uses FrequenciaVO.equals: an equal element is replaced at its old index, so the newest
        // VO wins and the order of first appearance stays.
        if (list.contains(vo)) {
            list.set(list.indexOf(vo), vo);
        } else {
            list.add(vo);
        }
    }

    private List<FrequenciaVO> findFeriasExcluidasLixeira(String entidadeCodigo, Interval periodo) {
        List<FrequenciaVO> frequenciaVOList = new ArrayList<>();
        try {
            TypedQuery<FrequenciaVO> query = em.createQuery(FeriasMovimentoLixeira.SQL_FIND_FREQUENCIA_VO_BY_PERIOD, FrequenciaVO.class);
            query.setParameter("entidadeCodigo", entidadeCodigo);
            query.setParameter("periodoInicio", periodo.getStart().toDate());
            // Same end-of-day extension as the collective-vacation lookup.
            query.setParameter("periodoFim", periodo.getEnd().plusDays(1).minusMinutes(1).toDate());
            frequenciaVOList = query.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frequenciaVOList;
    }

    private List<FrequenciaVO> toFrequenciaVOList(List<Object> objectList) {
        List<FrequenciaVO> frequenciaVOList = new ArrayList<>();
        List<Siplog> siplogList = new ArrayList<>();
        for (Object object : objectList) {
            // Each native row must be an Object[]; a null row is skipped.
            final Object[] objectValues = (Object[]) object;
            if (objectValues != null) {
                FrequenciaRegistrosWsVO registrosWsVO = new FrequenciaRegistrosWsVO(objectValues);
                // Rows with no log text already hold the final fields and map straight to a
                // FrequenciaVO; rows with text are collected as Siplogs and parsed together
                // afterwards.
                if (registrosWsVO.getLogText().isEmpty()) {
                    addFrequenciaVOList(registrosWsVO.toFrequenciaVO(), frequenciaVOList);
                } else {
                    siplogList.add(registrosWsVO.toSiplog());
                }
            }
        }

        if (!siplogList.isEmpty()) {
            // Log-derived VOs are merged after the direct rows, so where both produce an equal VO
            // the log-derived one replaces the direct one.
            addFrequenciaVOList(definirCampos(siplogList), frequenciaVOList);
        }

        return frequenciaVOList;
    }

    private List<FrequenciaVO> findAllExcluidos(String entidadeCodigo, Interval periodo, Integer startPosition, Integer maxResult) {
        List<FrequenciaVO> frequenciaVOList = new ArrayList<>();
        try {
            // Joins six native selects with UNION ALL and removes exact duplicate rows with the
            // outer DISTINCT; the two cancellation parts are built with INCLUIU while the rest
            // filter on the bound action.
            Query query = em.createNativeQuery("SELECT DISTINCT * FROM ("
                    + sipLogService.getQueryNativeBy(entidadeCodigo, TipoLog.AFASTAMENTO) + " UNION ALL "
                    + sipLogService.getQueryNativeBy(entidadeCodigo, TipoLog.FALTA) + " UNION ALL "
                    + sipLogService.getQueryNativeBy(entidadeCodigo, TipoLog.LICENCA_PREMIO) + " UNION ALL "
                    + sipLogService.getQueryNativeBy(entidadeCodigo, TipoLog.CANCELAMENTO_LICENCA_PREMIO, SiplogAction.INCLUIU) + " UNION ALL "
                    + FeriasMovimentoLixeira.SQL_NATIVE_FIND_FREQUENCIA_VO_BY_PERIOD + " UNION ALL "
                    + sipLogService.getQueryNativeBy(entidadeCodigo, TipoLog.CANCELAMENTO_FERIAS, SiplogAction.INCLUIU) + ")");

            query.setParameter("dataInicial", periodo.getStart().toDate());
            query.setParameter("dataFinal", periodo.getEnd().toDate());
            // The action is bound as the enum ordinal, so reordering SiplogAction constants
            // changes which log rows match.
            query.setParameter("action", SiplogAction.EXCLUIU.ordinal());

            // Goes through getResultList so entidadeCodigo and the end-of-day periodoInicio and
            // periodoFim are bound and paging applied; a null startPosition or maxResult throws
            // there and ends in the empty-list catch.
            List resultList = getResultList(entidadeCodigo, periodo.getStart().toDate(), periodo.getEnd().plusDays(1).minusMinutes(1).toDate(), startPosition, maxResult, query, null);
            frequenciaVOList.addAll(toFrequenciaVOList(resultList));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frequenciaVOList;
    }

    private List<FrequenciaVO> findAllIncluidos(String entidadeCodigo, Interval periodo, Integer startPosition, Integer maxResult) throws BusinessException {
        try {

            // Seven parts: logged entries for every kind, collective vacation items, and cancelled
            // vacations and premium leave taken from their removal records.
            Query query = em.createNativeQuery("SELECT DISTINCT * FROM ("
                    + sipLogService.getQueryNativeBy(entidadeCodigo, TipoLog.FERIAS) + " UNION ALL "
                    + FeriasMovimentoColetivoItens.SQL_FIND_FREQUENCIA_VO_BY_PERIOD_NATIVE + " UNION ALL "
                    + CancelaFerias.getSqlNativeFeriasCanceladasByPeriod(SiplogAction.EXCLUIU) + " UNION ALL "
                    + sipLogService.getQueryNativeBy(entidadeCodigo, TipoLog.AFASTAMENTO) + " UNION ALL "
                    + sipLogService.getQueryNativeBy(entidadeCodigo, TipoLog.FALTA) + " UNION ALL "
                    + sipLogService.getQueryNativeBy(entidadeCodigo, TipoLog.LICENCA_PREMIO) + " UNION ALL "
                    + CancelaLicencaPremio.getSqlNativeLicencaCanceladaByPeriod(SiplogAction.EXCLUIU) + ")");
            // Both the periodo pair, with the end-of-day bound, and the dataInicial and dataFinal
            // pair, with the raw interval end, are bound, since different parts of the union use
            // different names.
            query.setParameter("entidadeCodigo", entidadeCodigo);
            query.setParameter("periodoInicio", periodo.getStart().toDate());
            query.setParameter("periodoFim", periodo.getEnd().plusDays(1).minusMinutes(1).toDate());
            query.setParameter("dataInicial", periodo.getStart().toDate());
            query.setParameter("dataFinal", periodo.getEnd().toDate());
            query.setParameter("action", SiplogAction.INCLUIU.ordinal());

            // Paging is applied only for positive values, so null or zero returns every row from
            // the first.
            if ((startPosition != null) && (startPosition > 0)) {
                query.setFirstResult(startPosition);
            }
            if ((maxResult != null) && (maxResult > 0)) {
                query.setMaxResults(maxResult);
            }

            return toFrequenciaVOList(query.getResultList());

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private List<FrequenciaVO> findAllAlterados(String entidadeCodigo, Interval periodo, Integer startPosition, Integer maxResult) {
        List<FrequenciaVO> frequenciaVOList = new ArrayList<>();
        try {
            // Changes combine altered log entries with vacations called back by both insertion and
            // removal records and premium leave called back.
            Query query = em.createNativeQuery("SELECT DISTINCT * FROM ("
                    + sipLogService.getQueryNativeBy(entidadeCodigo, TipoLog.FERIAS) + " UNION ALL "
                    + CancelaFerias.getSqlNativeFeriasConvocadasByPeriod(SiplogAction.INCLUIU) + " UNION ALL "
                    + CancelaFerias.getSqlNativeFeriasConvocadasByPeriod(SiplogAction.EXCLUIU) + " UNION ALL "
                    + sipLogService.getQueryNativeBy(entidadeCodigo, TipoLog.AFASTAMENTO) + " UNION ALL "
                    + sipLogService.getQueryNativeBy(entidadeCodigo, TipoLog.FALTA) + " UNION ALL "
                    + sipLogService.getQueryNativeBy(entidadeCodigo, TipoLog.LICENCA_PREMIO) + " UNION ALL "
                    + CancelaLicencaPremio.getSqlNativeLicencaConvocadaByPeriod() + ")");
            // No periodoInicio or periodoFim is bound, so none of these parts may declare them.
            query.setParameter("entidadeCodigo", entidadeCodigo);
            query.setParameter("dataInicial", periodo.getStart().toDate());
            query.setParameter("dataFinal", periodo.getEnd().toDate());
            // Only log rows whose action ordinal equals ALTEROU pass the bound action filter.
            query.setParameter("action", SiplogAction.ALTEROU.ordinal());

            if ((startPosition != null) && (startPosition > 0)) {
                query.setFirstResult(startPosition);
            }
            if ((maxResult != null) && (maxResult > 0)) {
                query.setMaxResults(maxResult);
            }

            // Rows go through the same direct-or-log split as the other feeds, so equal VOs from
            // several parts collapse to one.
            frequenciaVOList.addAll(toFrequenciaVOList(query.getResultList()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frequenciaVOList;
    }
}
