/*
 * Builds payslip (holerite) data for workers and turns it into webservice objects and Jasper
 * reports. Most paths run one native query, assembled by getHoleriteSql, that calls the
 * SP_HOLERITE2 procedure, or its _RATEIO form when a unit is given, in a 30-column simple shape or
 * a wider complete shape with lookup joins. Rows are read by HoleriteFields ordinals into
 * HoleriteVo, BasesVo or BasesVoWs and EventoVo lists, and SEFIP movements come from a separate
 * JPQL query. Callers must bind :unidade when a unit is passed and :exibirEventosFerias otherwise;
 * that second value comes from the global parameters in SipwebService. Report methods gather these
 * objects into parameter maps and pass them to JasperReportSipwebService.
 */
package br.com.zalleto.sipweb.impl;

import br.com.zalleto.filter.model.FilterEntity;
import br.com.zalleto.filter.model.FilterModel;
import br.com.zalleto.filter.utils.FilterUtils;
import br.com.zalleto.sip.business.api.CadastroEntidadeService;
import br.com.zalleto.sip.business.api.ReferenciaService;
import br.com.zalleto.sip.business.api.TrabalhadorService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.CategoriaFuncional;
import br.com.zalleto.sip.persistence.entity.CategoriaFuncionalPK;
import br.com.zalleto.sip.persistence.entity.CtrlMargemConsignavel;
import br.com.zalleto.sip.persistence.entity.Entidade;
import br.com.zalleto.sip.persistence.entity.MesPK;
import br.com.zalleto.sip.persistence.entity.Referencia;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.ReportDisplayBy;
import br.com.zalleto.sip.persistence.entity.ReportOrderBy;
import br.com.zalleto.sip.persistence.entity.Salario;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sip.persistence.entity.Unidade;
import br.com.zalleto.sip.persistence.enums.EntitiesOfTrabalhador;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sipweb.api.CadastroLayoutWebService;
import br.com.zalleto.sipweb.api.HoleriteService;
import br.com.zalleto.sipweb.api.JasperReportSipwebService;
import br.com.zalleto.sipweb.api.MargemConsignavelService;
import br.com.zalleto.sipweb.business.api.SipwebService;
import br.com.zalleto.sipweb.vo.BasesVo;
import br.com.zalleto.sipweb.vo.EventoVo;
import br.com.zalleto.sipweb.vo.FichaFinanceiraEventoVo;
import br.com.zalleto.sipweb.vo.HistoricoFgtsVo;
import br.com.zalleto.sipweb.vo.HoleriteFields;
import br.com.zalleto.sipweb.vo.HoleriteVo;
import br.com.zalleto.sipweb.vo.MovimentoSefipVo;
import br.com.zalleto.sipweb.vo.ReferenciaMesVo;
import br.com.zalleto.sipweb.vo.ReferenciaTipoVo;
import br.com.zalleto.sipweb.vo.TrabalhadorVo;
import br.com.zalleto.sipweb.vo.ws.BasesVoWs;
import br.com.zalleto.sipweb.vo.ws.EntidadeFichaFinanceiraWsVo;
import br.com.zalleto.sipweb.vo.ws.EventosHoleriteWsVo;
import br.com.zalleto.sipweb.vo.ws.FichaFinanceiraWebserviceVo;
import br.com.zalleto.sipweb.vo.ws.HoleriteWsVo;
import br.com.zalleto.sipweb.vo.ws.MovimentoSefipListWsVo;
import br.com.zalleto.sipweb.vo.ws.ReferenciaWsVo;
import br.com.zalleto.sipweb.vo.ws.TrabalhadorWebserviceMiniVo;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.Tuple;
import javax.persistence.TypedQuery;

import net.sf.jasperreports.engine.JRException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Container-managed stateless bean. Methods with no explicit attribute run under the EJB default,
 * which is REQUIRED. The read-only lookup methods marked NOT_SUPPORTED run outside any caller
 * transaction.
 */
@Stateless
public class HoleriteServiceImpl implements HoleriteService {

    /**
     * Page size for the paged ficha financeira webservice. It sets the worker query's offset and
     * limit. getFichaFinanceiraPaginas divides by the same amount as a literal 500, so the page
     * count and the paging stay consistent only while both are equal.
     */
    private static final int MAX_RESULT_WS = 500;
    /**
     * One persistence context serves both the JPQL queries and the native procedure queries in
     * this bean.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    /**
     * Used only by the single-payslip report, and only when the caller asks for the consignable
     * margin.
     */
    @EJB
    private MargemConsignavelService margemService;
    @EJB
    private JasperReportSipwebService jasperReportService;
    /**
     * getParams() is read again on each call, so global flags such as the vacation-event display,
     * the QR code switch and the header title follow the current configuration.
     */
    @EJB
    private SipwebService sipwebService;
    @EJB
    private CadastroEntidadeService entidadeService;
    /**
     * Builds the QR code image bytes that the single-payslip report shows when both the caller
     * flag and the global QR setting are on.
     */
    @EJB
    private HoleriteQrcodeService qrCodeService;
    @EJB
    private ReferenciaService referenciaService;
    @EJB
    private TrabalhadorService trabalhadorService;

    /**
     * Passes the lookup to ReferenciaService. Note the argument order here is month then year,
     * unlike getFichaFinanceiraPaginas, which takes year then month.
     */
    @Override
    public Referencia getReferencia(String entidadeCodigo, String mes, String ano, String referenciaTipoCodigo) {
        return referenciaService.findBy(entidadeCodigo, mes, ano, referenciaTipoCodigo);
    }

    /**
     * Returns how many pages of 500 workers the ficha financeira webservice needs for a month and
     * reference type. It counts Bases rows of closed, web-published references and rounds up, with
     * a minimum of one page.
     */
    @Override
    public int getFichaFinanceiraPaginas(String entidadeCodigo, String ano, String mes, ReferenciaTipo referenciaTipo) {
        // COUNT never returns null, so the COALESCE only guarantees a 0. Only references with
        // encerrado and sipweb set to 'S' are counted, unlike the paging query in
        // getFichaFinanceiraWebservice.
        TypedQuery<Long> q = em.createQuery("SELECT COALESCE(COUNT(ba.basesPK.registro), 0) FROM Bases ba " + "JOIN ba.trabalhador tr " + "JOIN  ba.referencia re " + "WHERE ba.basesPK.entidade = :entidadeCodigo " + "AND re.mes.mesPK.ano = :ano " + "AND re.mes.mesPK.mes = :mes " + "AND re.tipo = :referenciaTipo " + "AND re.encerrado = 'S' " + "AND re.sipweb = 'S'", Long.class);

        q.setParameter("entidadeCodigo", entidadeCodigo);
        q.setParameter("ano", ano);
        q.setParameter("mes", mes);
        q.setParameter("referenciaTipo", referenciaTipo.getCodigo());
        Long totalRegistros = q.getSingleResult();
        // The division is in floating point so a fractional result can be detected. For example,
        // 1200 rows gives 2.4.
        Double paginas = totalRegistros.doubleValue() / 500L;
        // Zero rows gives 0.0, which becomes 1. A client therefore always gets at least one page
        // to request, even if it is empty.
        if (paginas < NumberUtils.DOUBLE_ONE) {
            paginas = NumberUtils.DOUBLE_ONE;
        } else if (paginas - paginas.longValue() > 0) {
            paginas = (double) (paginas.longValue() + 1L);
        }
        return paginas.intValue();
    }

    @Override
    public FichaFinanceiraWebserviceVo getFichaFinanceiraWebservice(String entidadeId, String ano, String mes, ReferenciaTipo referenciaTipo, int pagina) {
        return getFichaFinanceiraWebservice(entidadeId, ano, mes, referenciaTipo, pagina, null);
    }

    /**
     * Builds the entity, its references for the month and type, one page of workers per reference,
     * and each worker's simple payslip. It returns null when the entity code matches no Entidade
     * or when no reference exists. The page number must be 1 or more, because a negative
     * first-result offset is rejected by JPA.
     */
    public FichaFinanceiraWebserviceVo getFichaFinanceiraWebservice(String entidadeId, String ano, String mes, ReferenciaTipo referenciaTipo, int pagina, Integer unidade) {
        // A constructor expression fills EntidadeFichaFinanceiraWsVo with the entity code,
        // identifier and name only.
        String jpql = new StringBuilder().append("SELECT NEW ").append(EntidadeFichaFinanceiraWsVo.class.getName()).append("(e.codigo, e.identificador, e.nome) ").append("FROM Entidade e ").append("WHERE e.codigo = :entidadeId ").toString();

        TypedQuery<EntidadeFichaFinanceiraWsVo> query = em.createQuery(jpql, EntidadeFichaFinanceiraWsVo.class);

        query.setParameter("entidadeId", entidadeId);

        EntidadeFichaFinanceiraWsVo entidade;

        try {
            // getSingleResult throws NoResultException when the code is unknown. That is turned
            // into a null result instead of an error.
            entidade = query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }

        // Several references can share a month and type, for example with different payment dates.
        // Each one becomes its own entry, ordered by year then month.
        Query queryReferencia = em.createQuery(
                "SELECT NEW br.com.zalleto.sipweb.vo.ws.ReferenciaWsVo(r.codigo, r.mes.mesPK.ano, r.mes.mesPK.mes, r.tipo, r.dataPagamento) FROM Referencia r "
                + "WHERE r.entidade.codigo = :entidadeId "
                + "AND r.tipo = :referenciaTipo "
                + "AND r.mes.mesPK.ano = :ano "
                + "AND r.mes.mesPK.mes = :mes "
                + "ORDER BY r.mes.mesPK.ano, r.mes.mesPK.mes");

        queryReferencia.setParameter("entidadeId", entidadeId);
        queryReferencia.setParameter("ano", ano);
        queryReferencia.setParameter("mes", mes);
        queryReferencia.setParameter("referenciaTipo", referenciaTipo.getCodigo());

        List<ReferenciaWsVo> referencias = (List<ReferenciaWsVo>) queryReferencia.getResultList();
        if (referencias == null || referencias.size() == 0) {
            return null;
        }

        String sql;
        // The simple SQL omits the lookup joins, so rows have 30 columns. Only the header codes,
        // the totals and the events are mapped from them.
        if (unidade != null) {
            sql = getHoleriteSqlSimplesWithRateio(unidade);
        } else {
            sql = getHoleriteSqlSimples();
        }

        // One native query object is created once and reused. Every parameter is rebound before
        // each execution, and the registro value changes per worker.
        Query queryHolerite = em.createNativeQuery(sql);

        for (ReferenciaWsVo r : referencias) {
            // The worker page depends only on the month, year, type and entity, not on the loop
            // reference. Each reference therefore lists the same page of workers, while the
            // payslip query differs by that reference's payment date.
            Query queryTrabalhador = em.createQuery(
                    "SELECT DISTINCT NEW br.com.zalleto.sipweb.vo.TrabalhadorVo(t.nome, t.matricula, t.contrato, t.trabalhadorPK.registro) FROM Bases b "
                    + "JOIN b.trabalhador t "
                    + "JOIN b.referencia r "
                    + "JOIN t.divisao di "
                    + "WHERE r.mes.mesPK.ano = :ano "
                    + "AND r.mes.mesPK.mes = :mes "
                    + "AND r.tipo = :referenciaTipo "
                    + "AND r.entidade.codigo = :entidadeId "
                    + "ORDER BY t.nome");

            queryTrabalhador.setParameter("entidadeId", entidadeId);
            queryTrabalhador.setParameter("ano", ano);
            queryTrabalhador.setParameter("mes", mes);
            queryTrabalhador.setParameter("referenciaTipo", referenciaTipo.getCodigo());
            // The offset is 500 × (page − 1). Page 1 starts at row 0, and page 3 starts at row
            // 1000.
            queryTrabalhador.setFirstResult((MAX_RESULT_WS * (pagina - 1)));
            queryTrabalhador.setMaxResults(MAX_RESULT_WS);

            List<TrabalhadorVo> trabalhadores = (List<TrabalhadorVo>) queryTrabalhador.getResultList();
            // These five bindings depend on the reference only, so they are set once per
            // reference. registro is set inside the worker loop below.
            queryHolerite.setParameter("entidade", entidadeId);
            queryHolerite.setParameter("ano", ano);
            queryHolerite.setParameter("mes", mes);
            queryHolerite.setParameter("tipo", referenciaTipo.getCodigo());
            queryHolerite.setParameter("dtpagto", r.getDataPagamento());
            // The procedure signatures differ. The rateio form takes :unidade, and the plain form
            // takes the 'S'/'N' vacation-event flag instead, so only the parameter that the chosen
            // SQL contains is bound.
            if (unidade == null) {
                queryHolerite.setParameter("exibirEventosFerias", this.sipwebService.getParams().getDemonstrarEventosDoReciboDeFerias() ? "S" : "N");
            } else {
                queryHolerite.setParameter("unidade", unidade);
            }
            for (TrabalhadorVo t : trabalhadores) {
                queryHolerite.setParameter("registro", t.getRegistro());
                List<Object[]> resultadoList = queryHolerite.getResultList();
                // The procedure returns one row per event and repeats the header columns on each.
                // A null month in the first row means there is no payslip for this worker, so no
                // HoleriteVo is attached.
                if (resultadoList.size() > NumberUtils.INTEGER_ZERO && resultadoList.get(0)[HoleriteFields.MES_REFERENCIA.ordinal()] != null) {
                    Object[] resultado = resultadoList.get(0);
                    HoleriteVo holerite = castHoleriteVoSimples(resultado);
                    // Header-level bases are identical on every event row, so the first row is
                    // enough. The full row list is used for events.
                    holerite.setBases(castBasesVoForFichaFinanceira(resultado));
                    holerite.setEventos(castEventosList(resultadoList));
                    // SEFIP movements come from a separate JPQL query for the same month, year,
                    // registro and entity.
                    holerite.setMovimentosSefip(getMovimentoSefipVo(mes, ano, t.getRegistro(), entidadeId));
                    t.setHoleriteVo(holerite);
                }
            }

            // The whole page is attached to the reference, including workers whose payslip stayed
            // unset because the procedure had no row for them.
            r.setTrabalhadoresList(trabalhadores);
        }

        entidade.setReferencias(referencias);

        FichaFinanceiraWebserviceVo fichaFinanceira = new FichaFinanceiraWebserviceVo();
        fichaFinanceira.setEntidade(entidade);

        return fichaFinanceira;
    }

    /**
     * Lists SEFIP movements of one worker that touch a month. It keeps a movement if it has an
     * exit movement code or one of the listed cause codes, and it also passes the period filter.
     * Results are ordered by start and end date.
     */
    private List<MovimentoSefipVo> getMovimentoSefipVo(String mes, String ano, String registro, String entidadeId) {
        // Joins month and year with a slash. SIPUtil turns this text into the first and last day
        // of that month for the period parameters.
        String refrencia = (mes + "/" + ano);
        // Situation '3' movements match when they overlap the period in any of the listed ways,
        // including open-ended ones with no end date that start before the period end. Situations
        // '2', '4' and '5' match only when they start inside the period.
        String jpql = new StringBuilder().append(MovimentoSefipVo.JPQL_CONSTRUCTOR)
                .append("WHERE m.trabalhador.trabalhadorPK = :trabalhadorPK  AND ")
                .append("((m.codigoMovimentoSefipSaida IS NOT NULL) OR (m.causaCodigo IN ('97','99'))) and ((((m.situacao IN ('3')) AND ( ((m.dataFim IS NULL) AND (m.dataInicio < :periodoFim)) OR (m.dataInicio BETWEEN :periodoInicio AND :periodoFim) OR ((m.dataFim > :periodoInicio) AND (m.dataInicio <= :periodoFim)) OR ((m.dataFim > :periodoFim) AND (m.dataInicio <= :periodoFim))))) OR ((m.situacao IN ('2','4','5')) AND (m.dataInicio BETWEEN :periodoInicio AND :periodoFim))) ")
                .append(" ORDER BY m.dataInicio, m.dataFim ").toString();
        TypedQuery<MovimentoSefipVo> query = em.createQuery(jpql, MovimentoSefipVo.class);
        query.setParameter("trabalhadorPK", new TrabalhadorPK(entidadeId, registro));
        query.setParameter("periodoInicio", SIPUtil.getDateByRef(refrencia));
        query.setParameter("periodoFim", SIPUtil.getLastDayByRef(refrencia));
        return query.getResultList();
    }

    /**
     * Maps the header codes of a simple 30-column row as raw strings, without lookup names. Null
     * codes stay null here, unlike the complete mapper, and the month is not set.
     */
    private HoleriteVo castHoleriteVoSimples(Object[] resultado) {
        HoleriteVo holerite = new HoleriteVo();
        holerite.setRefsalarial((String) resultado[HoleriteFields.REFERENCIA_SALARIAL.ordinal()]);
        holerite.setCbo((String) resultado[HoleriteFields.CBO.ordinal()]);
        holerite.setDivisao((String) resultado[HoleriteFields.DIVISAO.ordinal()]);
        holerite.setSubdivisao((String) resultado[HoleriteFields.SUB_DIVISAO.ordinal()]);
        holerite.setUnidade((String) resultado[HoleriteFields.UNIDADE.ordinal()]);
        holerite.setCargo((String) resultado[HoleriteFields.CARGO.ordinal()]);
        holerite.setVinculo((String) resultado[HoleriteFields.VINCULO.ordinal()]);
        holerite.setLocalTrabalho((String) resultado[HoleriteFields.LOCAL_TRABALHO.ordinal()]);
        // The message is passed together with the accident, sickness and maternity day counts.
        // Those columns come back as Short from the procedure.
        holerite.setMensagem((String) resultado[HoleriteFields.MENSAGEM.ordinal()], (Short) resultado[HoleriteFields.DIAS_ACIDENTE.ordinal()], (Short) resultado[HoleriteFields.DIAS_DOENCA.ordinal()], (Short) resultado[HoleriteFields.DIAS_MATERNIDADE.ordinal()]);
        return holerite;
    }

    /**
     * Maps the header of a complete row. Each code is joined with its looked-up name as "code -
     * name". A code with a null name gives just the code, and a null code gives the placeholder
     * below.
     */
    private HoleriteVo castHoleriteVoCompleto(Object[] resultado) {
        String NC = "(N/C)";
        HoleriteVo holerite = new HoleriteVo();

        holerite.setMes(resultado[HoleriteFields.MES_REFERENCIA.ordinal()].toString());
        // The SQL turns a null salary reference into 'N/C' and a null salary name into '', so with
        // no salary data this text reads "N/C - ". The code and name are also stored separately.
        String value = (String) resultado[HoleriteFields.REFERENCIA_SALARIAL.ordinal()] + " - " + (String) resultado[HoleriteFields.SALARIO_NOME.ordinal()];
        holerite.setRefsalarial(value);
        holerite.setRefSalarialCodigo((String) resultado[HoleriteFields.REFERENCIA_SALARIAL.ordinal()]);
        holerite.setRefSalarialNome((String) resultado[HoleriteFields.SALARIO_NOME.ordinal()]);
        holerite.setRefSalarialClasse((String) resultado[HoleriteFields.SALARIO_CLASSE.ordinal()]);
        holerite.setRefSalarialNivel((String) resultado[HoleriteFields.SALARIO_NIVEL.ordinal()]);

        holerite.setCbo(resultado[HoleriteFields.CBO.ordinal()] != null ? resultado[HoleriteFields.CBO.ordinal()].toString() : "(N/C)");

        // Example: division "01" with name "Administração" gives "01 - Administração". The same
        // code with a null name gives "01", and a null code gives "(N/C)".
        holerite.setDivisao(resultado[HoleriteFields.DIVISAO.ordinal()] != null ? resultado[HoleriteFields.DIVISAO.ordinal()].toString() + (resultado[HoleriteFields.NOME_DIVISAO.ordinal()] != null ? " - " + resultado[HoleriteFields.NOME_DIVISAO.ordinal()].toString() : "") : "(N/C)");

        holerite.setSubdivisao(resultado[HoleriteFields.SUB_DIVISAO.ordinal()] != null ? resultado[HoleriteFields.SUB_DIVISAO.ordinal()].toString() + (resultado[HoleriteFields.NOME_SUB_DIVISAO.ordinal()] != null ? " - " + resultado[HoleriteFields.NOME_SUB_DIVISAO.ordinal()].toString() : "") : NC);

        holerite.setUnidade(resultado[HoleriteFields.UNIDADE.ordinal()] != null ? resultado[HoleriteFields.UNIDADE.ordinal()].toString() + (resultado[HoleriteFields.NOME_UNIDADE.ordinal()] != null ? " - " + resultado[HoleriteFields.NOME_UNIDADE.ordinal()].toString() : "") : NC);

        holerite.setCargo(resultado[HoleriteFields.CARGO.ordinal()] != null ? resultado[HoleriteFields.CARGO.ordinal()].toString() + (resultado[HoleriteFields.NOME_CARGO.ordinal()] != null ? " - " + resultado[HoleriteFields.NOME_CARGO.ordinal()].toString() : "") : NC);
        holerite.setNomeCargo(resultado[HoleriteFields.NOME_CARGO.ordinal()] != null ? resultado[HoleriteFields.NOME_CARGO.ordinal()].toString() : NC);

        holerite.setVinculo(resultado[HoleriteFields.VINCULO.ordinal()] != null ? resultado[HoleriteFields.VINCULO.ordinal()].toString() + (resultado[HoleriteFields.NOME_VINCULO.ordinal()] != null ? " - " + resultado[HoleriteFields.NOME_VINCULO.ordinal()].toString() : "") : NC);

        holerite.setLocalTrabalho(resultado[HoleriteFields.LOCAL_TRABALHO.ordinal()] != null ? resultado[HoleriteFields.LOCAL_TRABALHO.ordinal()].toString() + (resultado[HoleriteFields.NOME_LOCAL_TRABALHO.ordinal()] != null ? " - " + resultado[HoleriteFields.NOME_LOCAL_TRABALHO.ordinal()].toString() : "") : NC);

        // Merges the individual and collective messages. "A" and "B" give "A/B", empty and "B"
        // give "B", and "A" with empty gives "A". Both empty give an empty message.
        String msg = resultado[HoleriteFields.MENSAGEM.ordinal()] != null ? resultado[HoleriteFields.MENSAGEM.ordinal()].toString() : "";
        String msgColetiva = resultado[HoleriteFields.MENSAGEM_COLETIVA.ordinal()] != null ? resultado[HoleriteFields.MENSAGEM_COLETIVA.ordinal()].toString() : "";
        holerite.setMensagem(msg + (!Objects.equals(msgColetiva, "") ? (!Objects.equals(msg, "") ? "/" : "") + msgColetiva : ""), (Short) resultado[HoleriteFields.DIAS_ACIDENTE.ordinal()], (Short) resultado[HoleriteFields.DIAS_DOENCA.ordinal()], (Short) resultado[HoleriteFields.DIAS_MATERNIDADE.ordinal()]);

        // These come from the MF vacation derived table and stay null when the worker has no
        // vacation movement paid in this month.
        holerite.setAquisitivoInicio((Date) resultado[HoleriteFields.AQUISINI.ordinal()]);
        holerite.setAquisitivoFim((Date) resultado[HoleriteFields.AQUISFIM.ordinal()]);
        holerite.setGozoInicio((Date) resultado[HoleriteFields.GOZOINI.ordinal()]);
        holerite.setGozoFim((Date) resultado[HoleriteFields.GOZOFIM.ordinal()]);
        holerite.setDiasPagto((Short) resultado[HoleriteFields.PAGTODIAS.ordinal()]);
        holerite.setDiasAbono((Short) resultado[HoleriteFields.DIASABONO.ordinal()]);

        return holerite;
    }

    /**
     * Builds the full bases object for the printed payslip. It reads the totals, tax bases, bank
     * data and the complete-only columns such as dependents, calculation base, category, pension,
     * credit date, excused absences and payment date.
     */
    private BasesVo castBasesVo(Object[] resultado) {
        BasesVo bases = new BasesVo();
        bases.setTotalProventos((Double) resultado[HoleriteFields.TOTAL_PROVENTOS.ordinal()]);
        bases.setTotalDescontos((Double) resultado[HoleriteFields.TOTAL_DESCONTOS.ordinal()]);
        bases.setLiquido((Double) resultado[HoleriteFields.LIQUIDO.ordinal()]);
        bases.setValorsalario((Double) resultado[HoleriteFields.VALOR_SALARIO.ordinal()]);
        bases.setBaseinss((Double) resultado[HoleriteFields.BASE_INSS.ordinal()]);
        bases.setBasefgts((Double) resultado[HoleriteFields.BASE_FGTS.ordinal()]);
        bases.setValorfgts((Double) resultado[HoleriteFields.VALOR_FGTS.ordinal()]);
        bases.setBaseirrf((Double) resultado[HoleriteFields.BASE_IRRF.ordinal()]);
        bases.setBanco((String) resultado[HoleriteFields.BANCO.ordinal()]);
        bases.setAgencia((String) resultado[HoleriteFields.AGENCIA.ordinal()]);
        bases.setConta((String) resultado[HoleriteFields.CONTA.ordinal()]);
        bases.setTipoConta((String) resultado[HoleriteFields.TIPO_CONTA.ordinal()]);
        bases.setQtddeptsirrf((Short) resultado[HoleriteFields.QUANTIDADE_DEPENDENTES_IRRF.ordinal()]);
        // Simple rows have 30 columns and complete rows have 57. This length check skips the bank
        // name column when a simple row is mapped.
        if (resultado.length >= 36) {
            bases.setBancoNome((String) resultado[HoleriteFields.BANCO_NOME.ordinal()]);
        }
        bases.setQtdDependentesFamilia((Short) resultado[HoleriteFields.QTD_DEPENDENTES_FAMILIA.ordinal()]);
        bases.setValorDependentesIrrf((Double) resultado[HoleriteFields.VALOR_DEPENDENTES_IRRF.ordinal()]);
        bases.setBaseCalculo((Double) resultado[HoleriteFields.BASE_CALCULO.ordinal()]);
        bases.setCategoriaFuncional((String) resultado[HoleriteFields.CATEGORIA_FUNCIONAL.ordinal()]);
        bases.setValorPrevidencia((Double) resultado[HoleriteFields.VALOR_PREVIDENCIA.ordinal()]);
        bases.setDataCredito((Date) resultado[HoleriteFields.DATA_CREDITO.ordinal()]);
        bases.setFaltasAbonadas((Integer) resultado[HoleriteFields.FALTAS_ABONADAS.ordinal()]);
        bases.setDataPagamento((Date) resultado[HoleriteFields.DATA_PAGAMENTO.ordinal()]);
        return bases;
    }

    /**
     * Builds the webservice form of the bases. It keeps codes and names in separate fields instead
     * of the "code - name" text used by the report mapper.
     */
    private BasesVoWs castBasesVoForWs(Object[] resultado) {
        BasesVoWs bases = new BasesVoWs();
        bases.setTotalProventos((Double) resultado[HoleriteFields.TOTAL_PROVENTOS.ordinal()]);
        bases.setTotalDescontos((Double) resultado[HoleriteFields.TOTAL_DESCONTOS.ordinal()]);
        bases.setLiquido((Double) resultado[HoleriteFields.LIQUIDO.ordinal()]);
        bases.setValorsalario((Double) resultado[HoleriteFields.VALOR_SALARIO.ordinal()]);
        bases.setBaseinss((Double) resultado[HoleriteFields.BASE_INSS.ordinal()]);
        bases.setBasefgts((Double) resultado[HoleriteFields.BASE_FGTS.ordinal()]);
        bases.setValorfgts((Double) resultado[HoleriteFields.VALOR_FGTS.ordinal()]);
        bases.setBaseirrf((Double) resultado[HoleriteFields.BASE_IRRF.ordinal()]);
        bases.setBanco((String) resultado[HoleriteFields.BANCO.ordinal()]);
        bases.setAgencia((String) resultado[HoleriteFields.AGENCIA.ordinal()]);
        bases.setConta((String) resultado[HoleriteFields.CONTA.ordinal()]);
        bases.setQtddeptsirrf((Short) resultado[HoleriteFields.QUANTIDADE_DEPENDENTES_IRRF.ordinal()]);
        bases.setQtdDependentesFamilia((Short) resultado[HoleriteFields.QTD_DEPENDENTES_FAMILIA.ordinal()]);
        bases.setValorDependentesIrrf((Double) resultado[HoleriteFields.VALOR_DEPENDENTES_IRRF.ordinal()]);
        Integer categoriaFuncional = null;
        String categoriaFuncionalNome = "";

        // The SQL builds the category as the code alone or as "code - name". The helper's result
        // is read by the keys codigo and nome.
        Map<String, String> mapCodigoNome = SIPUtil.extractCodigoAndNome(" - ", (String) resultado[HoleriteFields.CATEGORIA_FUNCIONAL.ordinal()]);

        if (!mapCodigoNome.isEmpty()) {
            // A code that does not parse as an integer is printed and left null. The name is still
            // copied.
            try {
                categoriaFuncional = Integer.parseInt(mapCodigoNome.get("codigo"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            categoriaFuncionalNome = mapCodigoNome.get("nome");
        }

        bases.setCategoriaFuncional(categoriaFuncional);
        bases.setCategoriaFuncionalNome(categoriaFuncionalNome);
        bases.setCargoAtual((String) resultado[HoleriteFields.CARGO.ordinal()]);
        bases.setCargoAtualNome((String) resultado[HoleriteFields.NOME_CARGO.ordinal()]);
        bases.setDivisao((String) resultado[HoleriteFields.DIVISAO.ordinal()]);
        bases.setDivisaoNome((String) resultado[HoleriteFields.NOME_DIVISAO.ordinal()]);
        bases.setSubdivisao((String) resultado[HoleriteFields.SUB_DIVISAO.ordinal()]);
        bases.setSubdivisaoNome((String) resultado[HoleriteFields.NOME_SUB_DIVISAO.ordinal()]);
        bases.setUnidade((String) resultado[HoleriteFields.UNIDADE.ordinal()]);
        bases.setUnidadeNome((String) resultado[HoleriteFields.NOME_UNIDADE.ordinal()]);
        bases.setLocalTrabalho((String) resultado[HoleriteFields.LOCAL_TRABALHO.ordinal()]);
        bases.setLocalTrabalhoNome((String) resultado[HoleriteFields.NOME_LOCAL_TRABALHO.ordinal()]);
        return bases;
    }

    /**
     * Reduced bases for the ficha financeira webservice: totals, tax bases, bank account and
     * dependent count. The bank name is read only when the row is a complete one.
     */
    private BasesVo castBasesVoForFichaFinanceira(Object[] resultado) {
        BasesVo bases = new BasesVo();
        bases.setTotalProventos((Double) resultado[HoleriteFields.TOTAL_PROVENTOS.ordinal()]);
        bases.setTotalDescontos((Double) resultado[HoleriteFields.TOTAL_DESCONTOS.ordinal()]);
        bases.setLiquido((Double) resultado[HoleriteFields.LIQUIDO.ordinal()]);
        bases.setValorsalario((Double) resultado[HoleriteFields.VALOR_SALARIO.ordinal()]);
        bases.setBaseinss((Double) resultado[HoleriteFields.BASE_INSS.ordinal()]);
        bases.setBasefgts((Double) resultado[HoleriteFields.BASE_FGTS.ordinal()]);
        bases.setValorfgts((Double) resultado[HoleriteFields.VALOR_FGTS.ordinal()]);
        bases.setBaseirrf((Double) resultado[HoleriteFields.BASE_IRRF.ordinal()]);
        bases.setBanco((String) resultado[HoleriteFields.BANCO.ordinal()]);
        bases.setAgencia((String) resultado[HoleriteFields.AGENCIA.ordinal()]);
        bases.setConta((String) resultado[HoleriteFields.CONTA.ordinal()]);
        bases.setQtddeptsirrf((Short) resultado[HoleriteFields.QUANTIDADE_DEPENDENTES_IRRF.ordinal()]);
        if (resultado.length >= 36) {
            bases.setBancoNome((String) resultado[HoleriteFields.BANCO_NOME.ordinal()]);
        }

        return bases;
    }

    /**
     * método privado para passar os dados do resultset no eventoVo
     *
     * @param resultoList
     * @return
     */
    private List<EventoVo> castEventosList(List<Object[]> resultoList) {
        // Each procedure row carries at most one event, and the header columns repeat on every
        // row.
        List<EventoVo> eventos = new ArrayList<>();
        for (Object[] resultado : resultoList) {
            // Rows with no event code are skipped. A payslip with no events usually comes back as
            // one header row with a null event, which yields an empty list.
            if (resultado[HoleriteFields.EVENTO.ordinal()] != null) {
                EventoVo evento = new EventoVo();
                evento.setCodigo((String) resultado[HoleriteFields.EVENTO.ordinal()]);
                evento.setNome(resultado[HoleriteFields.NOME_EVENTO.ordinal()] == null ? "" : (String) resultado[HoleriteFields.NOME_EVENTO.ordinal()]);
                evento.setReferencia(resultado[HoleriteFields.REFERENCIA_HOLERITE.ordinal()] == null ? "" : (String) resultado[HoleriteFields.REFERENCIA_HOLERITE.ordinal()]);
                // Missing amounts become 0.0, so a pure earning shows a 0.0 deduction and the
                // other way round.
                evento.setProvento((Double) (resultado[HoleriteFields.PROVENTOS.ordinal()] == null ? NumberUtils.DOUBLE_ZERO : resultado[HoleriteFields.PROVENTOS.ordinal()]));
                evento.setDesconto((Double) (resultado[HoleriteFields.DESCONTOS.ordinal()] == null ? NumberUtils.DOUBLE_ZERO : resultado[HoleriteFields.DESCONTOS.ordinal()]));
                eventos.add(evento);
            }
        }

        return eventos;
    }

    /**
     * sql com todas as colunas para o holerite
     *
     * @return
     */
    private String getHoleriteSqlCompleto() {
        // Complete shape with the plain procedure. It is used by the printed payslip, the
        // webservice payslip and the salary reference value lookup.
        final boolean COMPLETO = true;
        return getHoleriteSql(COMPLETO, null);
    }

    /**
     * sql apenas com as colunas básicas do holerite
     *
     * @return
     */
    private String getHoleriteSqlSimples() {
        // Passes !COMPLETO, which is false, to select the 30-column shape with no joins.
        final boolean COMPLETO = true;
        return getHoleriteSql(!COMPLETO, null);
    }

    /**
     * Complete shape calling the rateio procedure. The unit is bound as a parameter by the caller,
     * not embedded in the text.
     */
    private String getHoleriteSqlCompletoWithRateio(Integer unidade) {
        final boolean COMPLETO = true;
        return getHoleriteSql(COMPLETO, unidade);
    }

    private String getHoleriteSqlSimplesWithRateio(Integer unidade) {
        final boolean COMPLETO = true;
        return getHoleriteSql(!COMPLETO, unidade);
    }

    /**
     * Assembles the native SQL. The column order must match the HoleriteFields constant order,
     * because rows are indexed by ordinal, and getValorReferenciaSalarial also reads position 40
     * directly. Any column added, removed or reordered here shifts every mapped field after it.
     */
    private String getHoleriteSql(boolean isCompleto, Integer unidade) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // These 30 columns are shared by both shapes and sit at positions 0 to 29 in both.
        sql.append("h.MESREF,");
        sql.append("COALESCE(h.REFSALARIAL, 'N/C'),");
        sql.append("h.CBO,");
        sql.append("h.DIVISAO,");
        sql.append("h.SUBDIVISAO,");
        sql.append("h.DEPDESPESA,");
        sql.append("h.CARGO,");
        sql.append("h.EVENTO,");
        sql.append("h.NOMEEVENTO,");
        sql.append("h.REFHOLLERITH,");
        sql.append("h.PROVENTOS,");
        sql.append("h.DESCONTOS,");
        sql.append("h.TOTAL_PROVENTOS AS TOTAL_PROVENTOS,");
        sql.append("h.TOTAL_DESCONTOS AS TOTAL_DESCONTOS,");
        sql.append("h.LIQUIDO,");
        sql.append("h.MENSAGEM,");
        sql.append("h.VALORSALARIO,");
        sql.append("h.BASEINSS,");
        sql.append("h.BASEFGTS,");
        sql.append("h.VALORFGTS,");
        sql.append("h.BASEIRRF,");
        sql.append("h.VINCULO,");
        sql.append("h.LOCAL_TRABALHO,");
        sql.append("h.BANCO,");
        sql.append("h.AGENCIA,");
        sql.append("h.CONTA,");
        sql.append("h.QTDDEPTSIRRF,");
        sql.append("h.DIAS_ACIDENTE,");
        sql.append("h.DIAS_DOENCA,");
        sql.append("h.DIAS_MATERNIDADE ");

        // The complete columns follow from position 30 on. They read aliases that exist only
        // because of the joins added further down under the same flag.
        if (isCompleto) {
            sql.append(",");
            sql.append("d.NOME AS NOME_DIVISAO,");
            sql.append("s.NOME AS NOME_SUBDIVISAO,");
            sql.append("u.NOMEUNIDADE,");
            sql.append("c.NOME AS NOME_CARGO,");
            sql.append("v.NOME AS NOME_VINCULO,");
            sql.append("l.NOME AS NOME_LOCAL_TRABALHO,");
            sql.append("ba.NOME AS BANCO_NOME,");
            sql.append("COALESCE(sa.NOME, '') AS SALARIO_NOME, ");
            sql.append("b.DEPTESSALFAMILIA AS QTD_DEPENDENTES_FAMILIA, ");
            sql.append("b.valordeptesirrf as VALOR_DEPENDENTES_IRRF, ");
            sql.append("sa.valor as VALOR_REFERENCIA_SALARIO, ");
            sql.append("COALESCE(sa.CLASSE, '') AS SALARIO_CLASSE, ");
            sql.append("COALESCE(sa.NIVEL, '') AS SALARIO_NIVEL, ");
            sql.append("b.TIPOCONTA AS TIPO_CONTA, ");
            // Takes the highest calculation base among this reference's movements for the three
            // listed event codes, or 0 when there are none.
            sql.append("COALESCE((select max(m.basecalculo) from MOVIMENTO m where m.EMPRESA = h.EMPRESA and m.REGISTRO = h.REGISTRO and m.REFERENCIA = h.REFERENCIA and m.EVENTO in ('345','347','349')), 0) AS BASE_CALCULO, ");
            // Produces "code" or "code - name". A null category code becomes an empty code, so a
            // category without a code but with a name yields " - name".
            sql.append("COALESCE(b.CATFUNCIONAL, '') || case when cf.nome is null then '' else  ' - ' || cf.nome end AS CATEGORIA_FUNCIONAL, ");
            sql.append("COALESCE(mc.MENSAGEM, '') AS MENSAGEM_COLETIVA, ");
            sql.append("MF.AQUISINI, ");
            sql.append("MF.AQUISFIM, ");
            sql.append("MF.GOZOINI, ");
            sql.append("MF.GOZOFIM, ");
            sql.append("MF.PAGTODIAS, ");
            sql.append("MF.DIASABONO, ");
            sql.append("B.VALORPREVIDENCIAMES, ");
            sql.append("B.DTCREDITO, ");
            // Sums the days of absences in the reference year up to the reference's last day whose
            // event has classification '23'. It uses 0 when there are none and truncates the sum
            // to an integer, which castBasesVo reads as Integer.
            sql.append("CAST(TRUNC(COALESCE((select sum(f.DIAS) ");
            sql.append("    FROM FALTAS f ");
            sql.append("    LEFT JOIN EVENTOS e on e.EMPRESA = f.EMPRESA and e.CODIGO = f.EVENTO ");
            sql.append("    WHERE f.EMPRESA = b.EMPRESA and f.REGISTRO = b.REGISTRO and (EXTRACT(YEAR FROM f.DATA) = r.ANO) and f.DATA <= r.ULTIMO_DIA and e.CLASSIFICACAO = '23'), 0)) AS INTEGER) AS FALTAS_ABONADAS, ");
            sql.append("H.DTPAGTO ");
        }
        sql.append(" ");
        // Appending _RATEIO switches to the procedure variant that takes a unit.
        sql.append("FROM SP_HOLERITE2");
        if (unidade != null) {
            sql.append("_RATEIO");
        }
        // The seven shared arguments. The seventh is a constant 0 in both variants.
        sql.append("(:entidade, :ano, :mes, :tipo, :dtpagto, :registro, 0");
        if (unidade != null) {
            // Rateio tail: the unit parameter plus a constant 'S'. The alias h closes the
            // procedure call.
            sql.append(", :unidade, 'S') h \n");
        } else {
            // Plain tail: the vacation-event flag plus two constant 'N' arguments.
            sql.append(",:exibirEventosFerias, 'N', 'N') h \n");
        }
        // Every join is a LEFT JOIN, so missing lookup data gives null names instead of dropping
        // the payslip row.
        if (isCompleto) {
            sql.append("LEFT JOIN DIVISAO d ON d.EMPRESA = h.EMPRESA AND d.CODIGO = h.DIVISAO\n");
            sql.append("LEFT JOIN SUBDIVISAO s ON s.EMPRESA = h.EMPRESA AND s.CODIGO = h.SUBDIVISAO\n");
            sql.append("LEFT JOIN CARGOS c ON c.EMPRESA = h.EMPRESA AND c.CODIGO = h.CARGO\n");
            if (unidade == null) {
                sql.append("LEFT JOIN UNIDADE u ON u.CODIGO = h.UNIDADE\n");
            } else {
                // In rateio mode the unit name comes from the requested unit, not from the unit
                // reported by the procedure row.
                sql.append("LEFT JOIN UNIDADE u ON u.CODIGO = :unidade\n");
            }

            sql.append("LEFT JOIN VINCULO v ON v.EMPRESA = h.EMPRESA AND v.CODIGO = h.VINCULO\n");
            sql.append("LEFT JOIN LOCAL_TRABALHO l ON l.EMPRESA = h.EMPRESA AND l.CODIGO = h.LOCAL_TRABALHO\n");
            sql.append("LEFT JOIN BANCOS ba ON ba.CODIGO = h.BANCO\n");
            sql.append("LEFT JOIN SALARIOS sa ON sa.EMPRESA = h.EMPRESA AND sa.CODIGO = h.REFSALARIAL\n");
            // Bases supplies dependents, account type, category, pension value and credit date. It
            // also anchors the MF vacation join and the absence subquery.
            sql.append("LEFT JOIN Bases b on b.EMPRESA = h.EMPRESA AND b.REGISTRO = h.REGISTRO AND b.REFERENCIA = h.REFERENCIA\n");
            sql.append("LEFT JOIN CATFUNCIONAL cf on b.EMPRESA = cf.EMPRESA AND b.CATFUNCIONAL = cf.CODIGO \n");
            sql.append("LEFT JOIN MSGHOLERITE_COLETIVO_REGISTRO mr on mr.EMPRESA = h.EMPRESA AND mr.REGISTRO = h.REGISTRO and mr.REFERENCIA = h.REFERENCIA \n");
            sql.append("LEFT JOIN MSGHOLERITE_COLETIVO mc on mc.ID = mr.MSGHOLERITE_COLETIVO_ID \n");
            // The derived table takes at most one vacation row (FIRST 1) paid in the requested
            // month and year, reusing the same named parameters as the procedure call.
            sql.append("LEFT JOIN (SELECT FIRST 1 F.EMPRESA, F.REGISTRO, F.aquisini, F.aquisfim, M.GOZOINI, M.GOZOFIM, M.PAGTODIAS, M.DIASABONO"
                    + "    FROM FERIAS F"
                    + "    LEFT JOIN MOVTOFERIAS M ON M.EMPRESA = F.EMPRESA and M.REGISTRO = F.REGISTRO and M.FERIAS = F.ITEM"
                    + "    WHERE F.empresa = :entidade"
                    + "       AND F.REGISTRO = :registro"
                    + "       AND M.PAGTOMES = :mes"
                    + "       AND M.PAGTOANO = :ano) MF on MF.EMPRESA = B.EMPRESA and MF.REGISTRO = B.REGISTRO \n");
            // Supplies the reference year and last day used by the excused-absence subquery above.
            sql.append("LEFT JOIN REFERENCIA r on r.CODIGO = h.REFERENCIA \n");
        }

        return sql.toString();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<FichaFinanceiraEventoVo> getFichaFinanceira(Trabalhador contrato, Date periodoInicio, Date periodoFim) {
        FichaFinanceira fichaFinanceira = new FichaFinanceira(contrato, periodoInicio, periodoFim, em);
        return fichaFinanceira.getFichaFinanceira();
    }

    /**
     * Lists the monthly FGTS base and deposit for one worker across closed, web-published
     * references of type '1' or '7' whose first day falls within the range, ordered by year and
     * month.
     */
    private List<HistoricoFgtsVo> getHistoricoFGTS(TrabalhadorPK trabalhadorPK, Date primeiroDia, Date ultimoDia) {
        StringBuilder sql = new StringBuilder();
        sql.append("select new " + HistoricoFgtsVo.class.getName() + "(");
        sql.append("b.referencia.mesCodigo||'/'||b.referencia.ano as mes,\n");
        // The three parts are added with nulls read as 0. For example, a month base of 1000, a
        // null first 13th-salary part and 500 for the closing part give a base of 1500.
        sql.append("coalesce(b.baseFgtsMes,0)+coalesce(b.baseFgtsAdiantamento13,0)+coalesce(b.baseFgtsFechamento13,0) as base,\n");
        sql.append("coalesce(b.valorFgtsMes,0)+coalesce(b.valorFgtsAdiantamento13,0)+coalesce(b.valorFgtsFechamento13,0) as valor\n");
        sql.append(")");
        sql.append("from Bases b\n");
        sql.append("where b.referencia.primeiroDia between :ini and :fim\n");
        sql.append("  and b.referencia.tipo in ('1','7')\n");
        sql.append("  and b.referencia.encerrado = 'S'\n");
        sql.append("  and b.referencia.sipweb = 'S'\n");
        sql.append("  and b.trabalhador.trabalhadorPK = :trabalhadorPK\n");
        sql.append("order by b.referencia.mes.mesPK.ano, b.referencia.mes.mesPK.mes\n");

        TypedQuery<HistoricoFgtsVo> q = em.createQuery(sql.toString(), HistoricoFgtsVo.class);

        q.setParameter("ini", primeiroDia);
        q.setParameter("fim", ultimoDia);
        q.setParameter("trabalhadorPK", trabalhadorPK);

        return q.getResultList();
    }

    /**
     * Convenience overload for the plain procedure with no unit. It is used by the printed payslip
     * and the batch payslip paths.
     */
    private HoleriteVo getHolerite(Referencia referencia, Trabalhador trabalhador) throws Exception {
        return getHolerite(referencia, trabalhador, null);
    }

    private HoleriteWsVo getHoleriteWsVo(Referencia referencia, Trabalhador trabalhador) {
        return getHoleriteWs(referencia, trabalhador, null);
    }

    /**
     * Returns one entry per reference, in list order. An entry is null when the procedure has no
     * row for that reference.
     */
    private List<HoleriteWsVo> getHoleriteWsVo(List<Referencia> referencias, Trabalhador trabalhador) {
        List<HoleriteWsVo> holeriteWsVoList = new ArrayList<>();
        for (Referencia referencia : referencias) {
            holeriteWsVoList.add(getHoleriteWs(referencia, trabalhador, null));
        }
        return holeriteWsVoList;
    }

    /**
     * Builds the webservice payslip. It runs the complete procedure query, then combines the
     * mapped header, bases, events and SEFIP movements with worker details from the Trabalhador
     * entity and entity details from CadastroEntidadeService.
     */
    public HoleriteWsVo getHoleriteWs(Referencia referencia, Trabalhador trabalhador, Integer unidade) {
        String sql;
        if (unidade != null) {
            sql = getHoleriteSqlCompletoWithRateio(unidade);
        } else {
            sql = getHoleriteSqlCompleto();
        }

        Query query = em.createNativeQuery(sql);
        query.setParameter("entidade", trabalhador.getTrabalhadorPK().getEntidade());
        query.setParameter("registro", trabalhador.getTrabalhadorPK().getRegistro());
        query.setParameter("ano", referencia.getMes().getMesPK().getAno());
        query.setParameter("mes", referencia.getMes().getMesPK().getMes());
        query.setParameter("tipo", referencia.getTipoReferencia().getCodigo());
        query.setParameter("dtpagto", referencia.getDataPagamento());
        if (unidade != null) {
            query.setParameter("unidade", unidade);
        } else {
            query.setParameter("exibirEventosFerias",
                    this.sipwebService.getParams().getDemonstrarEventosDoReciboDeFerias() ? "S" : "N");
        }

        List<Object[]> sp = query.getResultList();
        // Same no-payslip test as elsewhere: no rows, or a null month in the first row, returns
        // null.
        if (sp.size() > NumberUtils.INTEGER_ZERO && sp.get(0)[HoleriteFields.MES_REFERENCIA.ordinal()] != null) {
            HoleriteVo holeriteVo = castHoleriteVoCompleto(sp.get(0));

            // em.find returns null for an unknown category, so the category name is left null.
            CategoriaFuncional categoriaFuncional = em.find(CategoriaFuncional.class, new CategoriaFuncionalPK(trabalhador.getTrabalhadorPK().getEntidade(), trabalhador.getCategoriaFuncionalCodigo()));

            // Worker data comes from the entity, not from the procedure row. Each optional
            // association is checked for null before its name is read.
            TrabalhadorWebserviceMiniVo trabalhadorWebserviceMiniVo = TrabalhadorWebserviceMiniVo.builder()
                    .registro(trabalhador.getTrabalhadorPK().getRegistro())
                    .cpf(trabalhador.getDocumentosPessoais() == null ? null : trabalhador.getDocumentosPessoais().getCpf())
                    .nome(trabalhador.getNome())
                    .dataDemissao(trabalhador.getDataDemissao())
                    .cargoInicial(trabalhador.getCargoInicialCodigo())
                    .cargoInicialNome(trabalhador.getCargoInicial() == null ? null : trabalhador.getCargoInicial().getNome())
                    .categoriaFuncional(trabalhador.getCategoriaFuncionalCodigo())
                    .categoriaFuncionalNome(categoriaFuncional == null ? null : categoriaFuncional.getNome())
                    .entidade(trabalhador.getTrabalhadorPK().getEntidade())
                    .divisao(trabalhador.getDivisaoCodigo())
                    .divisaoNome(trabalhador.getDivisao() == null ? null : trabalhador.getDivisao().getNome())
                    .subdivisao(trabalhador.getSubdivisaoCodigo())
                    .subdivisaoNome(trabalhador.getSubdivisao() == null ? null : trabalhador.getSubdivisao().getNome())
                    .unidade(trabalhador.getUnidade() == null ? null : trabalhador.getUnidade().getDepartamentoDespesa())
                    .unidadeNome(trabalhador.getUnidade() == null ? null : trabalhador.getUnidade().getNome())
                    .cargoAtual(trabalhador.getCargoAtualCodigo())
                    .cargoAtualNome(trabalhador.getCargoAtual() == null ? null : trabalhador.getCargoAtual().getNome())
                    .vinculo(trabalhador.getVinculoCodigo())
                    .vinculoNome(trabalhador.getVinculo() == null ? null : trabalhador.getVinculo().getNome())
                    .localTrabalhoCodigo(trabalhador.getLocalTrabalhoCodigo())
                    .localTrabalhoNome(trabalhador.getLocalTrabalho() == null ? null : trabalhador.getLocalTrabalho().getNome())
                    .matricula(trabalhador.getMatricula())
                    .contrato(trabalhador.getContrato())
                    .pis(trabalhador.getDocumentosPessoais() == null ? null : trabalhador.getDocumentosPessoais().getPis())
                    .dataAdmissao(trabalhador.getDataAdmissao())
                    .matriculaContrato(trabalhador.getMatricula() + "-" + trabalhador.getContrato())
                    .situacaoCalculo(trabalhador.getSituacao())
                    .situacaoCalculoNome(TrabalhadorSituacao.get(trabalhador.getSituacao()).getDescricao())
                    .dataNascimento(trabalhador.getDataNascimento())
                    .build();

            // The entity must have an address with a UF, because the address fields below are read
            // without null checks.
            Entidade empresa = entidadeService.getEntidadeByCodigo(trabalhador.getTrabalhadorPK().getEntidade());
            BasesVoWs basesVo = castBasesVoForWs(sp.get(0));
            List<EventoVo> eventosVo = castEventosList(sp);
            List<MovimentoSefipVo> movimentosVo = getMovimentoSefipVo(referencia.getMes().getMesPK().getMes(),
                    referencia.getMes().getMesPK().getAno(), trabalhador.getTrabalhadorPK().getRegistro(),
                    trabalhador.getTrabalhadorPK().getEntidade());
            // Example address text: logradouro "Rua A", a null number and bairro "Centro" give
            // "Rua A, S/N - Centro".
            HoleriteWsVo holeriteWsVo = HoleriteWsVo.builder()
                    .bases(basesVo)
                    .movimentosSefip(new MovimentoSefipListWsVo(movimentosVo))
                    .eventos(new EventosHoleriteWsVo(eventosVo))
                    .nomeEntidade(empresa.getNome())
                    .enderecoEntidade(empresa.getEndereco().getLogradouro() + ", " + (empresa.getEndereco().getNumero() == null ? "S/N" : empresa.getEndereco().getNumero()) + " - " + empresa.getEndereco().getBairro())
                    .cidadeEntidade(empresa.getEndereco().getCidade())
                    .ufEntidade(empresa.getEndereco().getUf().getName())
                    .cnpjEntidade(empresa.getIdentificador())
                    .trabalhadorWebserviceMiniVo(trabalhadorWebserviceMiniVo)
                    .cbo(holeriteVo.getCbo())
                    .referenciaSalarial(holeriteVo.getRefsalarial())
                    .horasSemanal(trabalhador.getHorasSemanal())
                    .horasMes(trabalhador.getHorasMes())
                    .horasEfetivas(trabalhador.getHorasEfetivas())
                    .diasSemana(trabalhador.getDiasSemana())
                    .dataPagto(referencia.getDataPagamento())
                    .referenciaEncerrada(referencia.getEncerrado())
                    .build();

            return holeriteWsVo;
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public HoleriteVo getHolerite(Referencia referencia, Trabalhador trabalhador, Integer unidade) throws BusinessException {
        String sql;
        if (unidade != null) {
            sql = getHoleriteSqlCompletoWithRateio(unidade);
        } else {
            sql = getHoleriteSqlCompleto();
        }
        Query q = em.createNativeQuery(sql);

        TrabalhadorPK pk = trabalhador.getTrabalhadorPK();
        String entidade = pk.getEntidade();
        String registro = pk.getRegistro();
        MesPK mesPK = referencia.getMes().getMesPK();
        String ano = mesPK.getAno();
        String mes = mesPK.getMes();
        ReferenciaTipo referenciaTipo = referencia.getTipoReferencia();

        q.setParameter("entidade", entidade);
        q.setParameter("registro", registro);
        q.setParameter("ano", ano);
        q.setParameter("mes", mes);
        q.setParameter("tipo", referenciaTipo.getCodigo());
        q.setParameter("dtpagto", referencia.getDataPagamento());
        if (unidade != null) {
            q.setParameter("unidade", unidade);
        } else {
            q.setParameter("exibirEventosFerias",
                    this.sipwebService.getParams().getDemonstrarEventosDoReciboDeFerias() ? "S" : "N");
        }

        List<Object[]> sp = q.getResultList();

        // One result set feeds the header from row 0, the bases from row 0 and the event list from
        // every row.
        if (sp.size() > NumberUtils.INTEGER_ZERO && sp.get(0)[HoleriteFields.MES_REFERENCIA.ordinal()] != null) {
            HoleriteVo holerite = new HoleriteVo();
            holerite = castHoleriteVoCompleto(sp.get(0));
            holerite.setTrabalhador(trabalhador);
            holerite.setEntidade(trabalhador.getEntidade());
            holerite.setReferenciaTipo(referenciaTipo.getDescricao());

            try {
                // The coat-of-arms image is optional. It is loaded only if brasao.png exists in
                // the layout temp directory, and any failure leaves it null so the payslip is
                // still produced.
                File dir = SIPUtil.createTempFileForLayout("sipweb");
                File file = Paths.get(dir.toString(), "brasao.png").toFile();
                if (Files.exists(file.toPath())) {
                    holerite.setBrasao(FileUtils.readFileToByteArray(file));
                }
            } catch (Exception e) {
                holerite.setBrasao(null);
                e.printStackTrace();
            }

            holerite.setBases(castBasesVo(sp.get(0)));
            holerite.setEventos(castEventosList(sp));
            // SEFIP movements for the same month use the string month and year taken from the
            // reference.
            holerite.setMovimentosSefip(getMovimentoSefipVo(mes, ano, registro, entidade));

            return holerite;
        }
        return null;
    }

    /**
     * método para retornar os meses de referencias já encerrados do servidor
     *
     * @param trabalhadorPK
     * @return
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<ReferenciaMesVo> getMeses(TrabalhadorPK trabalhadorPK) {

        // Lists the distinct months of closed, web-published references in which the worker has
        // Bases rows, oldest first.
        final String ql = "select distinct new br.com.zalleto.sipweb.vo.ReferenciaMesVo(r.mes.mesPK.mes, r.mes.mesPK.ano, r.primeiroDia, r.ultimoDia) from Referencia r "
                + "join r.basesList b "
                + "join b.trabalhador t "
                + "where \tt.trabalhadorPK = :trabalhadorPK "
                + "\tand r.encerrado = true "
                + "\tand r.sipweb = true "
                + "order by r.mes.mesPK.ano, r.mes.mesPK.mes";

        return em.createQuery(ql, ReferenciaMesVo.class)
                .setParameter("trabalhadorPK", trabalhadorPK)
                .getResultList();
    }

    /**
     * método para percorrer todos os tipos de referência do servidor para um
     * mês específico e exibir os meses já encerrado
     *
     * @param trabalhadorPK
     * @param mes
     * @return
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<ReferenciaTipoVo> getTiposReferencias(TrabalhadorPK trabalhadorPK, ReferenciaMesVo mes) {

        // Lists the distinct reference code and type pairs for one month and year, under the same
        // closed and published rules as getMeses, ordered by type.
        final String jpql = new StringBuilder()
                .append("select distinct new ").append(ReferenciaTipoVo.class.getName()).append("(r.codigo, r.tipo) ")
                .append("from Referencia r ")
                .append("join r.basesList b ")
                .append("join b.trabalhador t ")
                .append("where t.trabalhadorPK = :trabalhadorPK ")
                .append("and r.mes.mesPK.mes = :mes ")
                .append("and r.mes.mesPK.ano = :ano ")
                .append("and r.encerrado = true ")
                .append("and r.sipweb = true ")
                .append("order by r.tipo").toString();

        TypedQuery<ReferenciaTipoVo> q = em.createQuery(jpql, ReferenciaTipoVo.class);
        q.setParameter("trabalhadorPK", trabalhadorPK);
        q.setParameter("mes", mes.getMes());
        q.setParameter("ano", mes.getAno());

        return q.getResultList();
    }

    /**
     * metodo para gerar o relatorio do holerite
     *
     * @param trabalhadorPK
     * @param referenciaCodigo
     * @param exibirMargemConsignavel
     * @param imprimirQrCode
     * @return
     * @throws BusinessException
     * @throws JRException
     * @throws WriterException
     * @throws IOException
     * @throws SQLException
     */
    @Override
    public OutputStream getRelatorioHolerite(TrabalhadorPK trabalhadorPK, int referenciaCodigo, boolean exibirMargemConsignavel, boolean imprimirQrCode) throws BusinessException, JRException, WriterException, IOException, SQLException {
        // Any exception in the block, including one from a null reference or a null payslip
        // dereferenced below, is printed and replaced by a generic BusinessException.
        try {
            // Fetches the worker with the associations the payslip layout reads, so they are
            // loaded before rendering.
            Trabalhador trabalhador = trabalhadorService.findBy(trabalhadorPK, new EntitiesOfTrabalhador[]{
                EntitiesOfTrabalhador.ATIVIDADE, EntitiesOfTrabalhador.LOCAL_TRABALHO, EntitiesOfTrabalhador.ENTIDADE,
                EntitiesOfTrabalhador.UNIDADE, EntitiesOfTrabalhador.CARGO_ATUAL,
                EntitiesOfTrabalhador.SALARIO_ATUAL, EntitiesOfTrabalhador.CATEGORIA_FUNCIONAL, EntitiesOfTrabalhador.VINCULO,
                EntitiesOfTrabalhador.CARGO_NIVEL, EntitiesOfTrabalhador.DIVISAO, EntitiesOfTrabalhador.CARGO_INICIAL,
                EntitiesOfTrabalhador.SALARIO_INICIAL, EntitiesOfTrabalhador.CAMPOS_USUARIO});

            Referencia referencia = em.find(Referencia.class, referenciaCodigo);
            EntidadeMinVo entidade = entidadeService.getEntidadeMinByCodigo(trabalhadorPK.getEntidade());
            // The private two-argument form runs the plain procedure. A null result makes the next
            // line throw, which reaches the generic error below.
            HoleriteVo holerite = getHolerite(referencia, trabalhador);

            holerite.setPrimeiroDiaReferencia(referencia.getPrimeiroDia());
            holerite.setUltimoDiaReferencia(referencia.getUltimoDia());

            // Runs the complete procedure query a second time, only to read the salary reference
            // value column.
            Salario valorReferenciaSalarial = getValorReferenciaSalarial(trabalhador, referencia, null);

            // Keys expected by the HOLERITE layout. REFERENCIA holds the numeric code and
            // REFERENCIA_OBJ holds the entity.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("EMPRESA", entidade);
            params.put("CONTRATO", trabalhador);
            params.put("HOLERITE", holerite);
            params.put("REFERENCIA", referenciaCodigo);
            params.put("REFERENCIA_OBJ", referencia);
            params.put("VALOR_REFERENCIA_SALARIAL", valorReferenciaSalarial);

            // The QR code is added only when the caller requests it and the global setting allows
            // it.
            if (imprimirQrCode && this.sipwebService.getParams().getHoleriteComQrCode()) {
                params.put("QR_CODE", getQrCode(trabalhadorPK, referenciaCodigo, exibirMargemConsignavel));
            }

            // The vacation message is attached when the global setting is on, or for one specific
            // entity identifier regardless of the setting.
            if (sipwebService.getParams().getExibirGozoFerias() || entidade.getIdentificador().equals("12.345.678/0001-90")) {
                holerite.setMensagemFerias(getMensagemFerias(entidade, trabalhador.getTrabalhadorPK().getRegistro(), referencia));
            }

            if (exibirMargemConsignavel) {
                // A null margin record leaves the four margin parameters unset.
                CtrlMargemConsignavel dados = margemService.getMargemConsignavel(trabalhador, false);
                if (dados != null) {
                    params.put("MARGEM_CONSIGNAVEL", dados.getDisponivel());
                    params.put("MARGEM_CONSIGNAVEL_TOTAL", dados.getMargemConsignavel());
                    // A null consigned total is reported as 0.
                    params.put("MARGEM_CONSIGNAVEL_UTILIZADA", dados.getTotalConsignado() != null ? dados.getTotalConsignado().doubleValue() : 0);
                    params.put("MARGEM_PERCENTUAL", dados.getPorcentagem());
                }
            }

            // The payslip's event list is the report's data source, while header data goes through
            // the parameters.
            return jasperReportService.getRelatorio(CadastroLayoutWebService.TipoLayout.HOLERITE, params, holerite.getEventos());

        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException("Não foi possível gerar o holerite. Contate o administrador do sistema.");
        }
    }

    /**
     * Returns a Salario holding only the value of the worker's salary reference for that
     * reference, or null when there is no payslip row.
     */
    private Salario getValorReferenciaSalarial(Trabalhador trabalhador, Referencia referencia, Unidade unidade) {

        String sql = getHoleriteSqlCompleto();
        Query q = em.createNativeQuery(sql);

        TrabalhadorPK pk = trabalhador.getTrabalhadorPK();
        String entidade = pk.getEntidade();
        String registro = pk.getRegistro();
        MesPK mesPK = referencia.getMes().getMesPK();
        String ano = mesPK.getAno();
        String mes = mesPK.getMes();
        ReferenciaTipo referenciaTipo = referencia.getTipoReferencia();

        q.setParameter("entidade", entidade);
        q.setParameter("registro", registro);
        q.setParameter("ano", ano);
        q.setParameter("mes", mes);
        q.setParameter("tipo", referenciaTipo.getCodigo());
        q.setParameter("dtpagto", referencia.getDataPagamento());
        if (unidade != null) {
            q.setParameter("unidade", unidade);
        } else {
            q.setParameter("exibirEventosFerias",
                    this.sipwebService.getParams().getDemonstrarEventosDoReciboDeFerias() ? "S" : "N");
        }

        List<Object[]> sp = q.getResultList();

        // Position 40 is the complete select's sa.valor column. A null stays null, and a Double is
        // turned into BigDecimal through its decimal string form.
        if (sp.size() > NumberUtils.INTEGER_ZERO && sp.get(0)[HoleriteFields.MES_REFERENCIA.ordinal()] != null) {
            Salario salario = new Salario();
            final Object[] object = sp.get(0);

            // coluna VALOR_REFERENCIA_SALARIO da consulta completa
            salario.setValor(object[40] == null ? null : BigDecimal.valueOf((Double) object[40]));

            return salario;
        }
        return null;
    }

    /**
     * Passes the request to the QR code service with the worker, the reference code and the margin
     * flag.
     */
    private byte[] getQrCode(TrabalhadorPK trabalhadorPK, int referenciaCodigo, boolean exibirMargemConsignavel) throws WriterException, IOException, BusinessException {
        return qrCodeService.build(trabalhadorPK, referenciaCodigo, exibirMargemConsignavel);
    }

    /**
     * método que gera o relatório da ficha financeira
     *
     * @param trabalhadorPK
     * @param periodoInicio
     * @param periodoFim
     * @param exibirQtdHoraExtra
     * @return
     * @throws Exception
     */
    @Override
    public OutputStream getRelatorioFichaFinanceira(TrabalhadorPK trabalhadorPK, Date periodoInicio, Date periodoFim, boolean exibirQtdHoraExtra) throws Exception {

        // em.find returns null for an unknown key, so an unknown worker fails at the next line.
        Trabalhador trabalhador = em.find(Trabalhador.class, trabalhadorPK);
        EntidadeMinVo entidade = entidadeService.getEntidadeMinByCodigo(trabalhador.getEntidade().getCodigo());

        List<FichaFinanceiraEventoVo> fichas = getFichaFinanceira(trabalhador, periodoInicio, periodoFim);

        Map<String, Object> params = new HashMap<>();
        Map<String, String> subReports = new HashMap<>();

        params.put("TRABALHADOR", trabalhador);
        params.put("ENTIDADE", entidade);
        params.put("TITULO_CABECALHO", this.sipwebService.getParams().getTitutoCabecalho());

        params.put("EXIBIR_QTD_HR_EXTRA", exibirQtdHoraExtra);
        params.put("PERIODO_INICIO", periodoInicio);
        params.put("PERIODO_FIM", periodoFim);

        // The overtime subreport template is passed by name. The EXIBIR_QTD_HR_EXTRA parameter
        // controls its display.
        subReports.put("SUBREPORT_HR_EXTRA", "ficha-financeira-qtd-hr-extra.jrxml");

        // Each FichaFinanceiraEventoVo from the period calculation is one detail row of the
        // report.
        return jasperReportService.getRelatorio("FichaFinanceira.jrxml", params, fichas, subReports);
    }

    /**
     * método que gera o relatório do historico fgts do funcionario
     *
     * @param trabalhadorPK
     * @param primeiroDia
     * @param ultimoDia
     * @return
     * @throws Exception
     */
    @Override
    public OutputStream getRelatorioHistoricoFgts(TrabalhadorPK trabalhadorPK, Date primeiroDia, Date ultimoDia) throws Exception {
        // History rows are loaded first. An unknown worker then fails at trabalhador.getEntidade()
        // below.
        List<HistoricoFgtsVo> historicos = getHistoricoFGTS(trabalhadorPK, primeiroDia, ultimoDia);

        Trabalhador trabalhador = em.find(Trabalhador.class, trabalhadorPK);
        EntidadeMinVo entidade = entidadeService.getEntidadeMinByCodigo(trabalhador.getEntidade().getCodigo());

        Map<String, Object> params = new HashMap<>();
        params.put("EMPRESA", entidade);
        params.put("CONTRATO", trabalhador);
        params.put("TITULO_CABECALHO", this.sipwebService.getParams().getTitutoCabecalho());

        return jasperReportService.getRelatorio("HistoricoFgts.jrxml", params, historicos);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<HoleriteWsVo> geHoleriteWsVo(String entidadeCodigo, String mes, String ano, String referenciaTipoCodigo, Integer matricula, Short contrato) throws BusinessException {
        // The lookup can return several references for one month and type, and each produces its
        // own payslip entry.
        List<Referencia> referencias = referenciaService.findListBy(entidadeCodigo, mes, ano, referenciaTipoCodigo);
        if (referencias != null && !referencias.isEmpty()) {
            Trabalhador trabalhador = trabalhadorService.findBy(entidadeCodigo, matricula, contrato, new EntitiesOfTrabalhador[]{EntitiesOfTrabalhador.CARGO_INICIAL});

            // The worker is found by matricula and contrato within the entity, loading only the
            // initial job association.
            if (trabalhador == null) {
                throw new BusinessException("Não foi encontrado um trabalhador para os valores informados.", new Throwable("Entidade não encontrada"));
            }

            return getHoleriteWsVo(referencias, trabalhador);
        }
        // Reached when the reference list is null or empty. The worker is not looked up in that
        // case.
        throw new BusinessException("Não foi encontrado referência para os valores informados.", new Throwable("Entidade não encontrada"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<HoleriteWsVo> geHoleriteWsVo(String entidadeCodigo, String mes, String ano, String referenciaTipoCodigo, String registro) throws BusinessException {
        List<Referencia> referencias = referenciaService.findListBy(entidadeCodigo, mes, ano, referenciaTipoCodigo);
        if (referencias != null && !referencias.isEmpty()) {
            // Same flow as the matricula overload, but the worker is found directly by its
            // composite key of entity and registro.
            Trabalhador trabalhador = trabalhadorService.findWithFetchBy(new TrabalhadorPK(entidadeCodigo, registro), new EntitiesOfTrabalhador[]{EntitiesOfTrabalhador.CARGO_INICIAL});
            if (trabalhador == null) {
                throw new BusinessException("Não foi encontrado um trabalhador para os valores informados.", new Throwable("Entidade não encontrada"));
            }

            return getHoleriteWsVo(referencias, trabalhador);
        }
        throw new BusinessException("Não foi encontrado referência para os valores informados.", new Throwable("Entidade não encontrada"));
    }

    /**
     * Wraps FilterUtils.buildQuery's text in a StringBuilder so that the period, opt-in and ORDER
     * BY clauses can be appended.
     */
    private StringBuilder getStringBuilderQuery(FilterEntity fe) {
        String query = fe.getQuery();
        List<FilterModel> models = fe.getModels();
        StringBuilder sb = new StringBuilder();
        sb.append(FilterUtils.buildQuery(query, models, false));
        return sb;
    }

    /**
     * Prints many payslips in one PDF. It reads a filter query and options from the params map,
     * keeps the workers that pass the display option and renders ImpressaoHolerite. The filter
     * query must use the aliases r and t and return tuple elements named referencia and
     * trabalhador, because the appended clauses and t.get rely on them.
     */
    @Override
    public byte[] getHolerites(Map<String, Object> params) throws BusinessException {
        try {
            FilterEntity fe = (FilterEntity) params.get("FILTER_ENTITY");
            if (fe == null) {
                throw new BusinessException("FilterEntity não encontrado");
            }

            StringBuilder sb = getStringBuilderQuery(fe);
            // When REFERENCIA_LIST is present it wins, and the period and type keys are ignored.
            boolean useRef = params.containsKey("REFERENCIA_LIST");
            if (useRef) {
                sb.append(" AND r IN (:referencias)");
            } else {
                // Otherwise references are picked by first day within the period and by the given
                // type.
                sb.append(" AND r.primeiroDia BETWEEN :periodoInicio AND :periodoTermino AND r.tipoReferencia = :tipo ");
            }

            Boolean onlySIPWebOptantes = (Boolean) params.get("SIPWEB_OPTANTE");
            if (onlySIPWebOptantes == null) {
                onlySIPWebOptantes = false;
            }

            if (onlySIPWebOptantes) {
                // SIPWEB_OPTANTE restricts the result to workers whose web user or web password is
                // null. A missing key counts as false.
                sb.append(" AND (t.dadosPessoais.usuarioWeb IS NULL OR t.dadosPessoais.senhaweb IS NULL) ");
            }

            String orderAndGroupByToString = orderAndGroupByToString(params);
            sb.append(orderAndGroupByToString);

            // The ORDER BY is appended after every WHERE fragment, so clauses added to this string
            // later must come before it.
            Query q = em.createQuery(sb.toString(), Tuple.class);
            FilterUtils.setParamenters(fe, q);

            if (useRef) {
                List<Referencia> referenciaList = (List<Referencia>) params.get("REFERENCIA_LIST");
                q.setParameter("referencias", referenciaList);
            } else {
                Date periodoInicio = (Date) params.get("PERIODO_INICIO");
                Date periodoTermino = (Date) params.get("PERIODO_TERMINO");
                ReferenciaTipo tipo = (ReferenciaTipo) params.get("REFERENCIA_TIPO");
                q.setParameter("periodoInicio", periodoInicio);
                q.setParameter("periodoTermino", periodoTermino);
                q.setParameter("tipo", tipo);
            }

            // A missing display option defaults to showing all payslips.
            ReportDisplayBy displayBy = (ReportDisplayBy) params.get("DISPLAY_BY");
            if (displayBy == null) {
                displayBy = ReportDisplayBy.TODOS;
            }

            List<Tuple> resultList = q.getResultList();
            List<HoleriteVo> holeriteList = new ArrayList<>();

            for (Tuple t : resultList) {
                Referencia referencia = (Referencia) t.get("referencia");
                Trabalhador trabalhador = (Trabalhador) t.get("trabalhador");
                // getHolerite returns null when the procedure yields no payslip row. That worker
                // is then skipped.
                HoleriteVo holerite = getHolerite(referencia, trabalhador);
                // Filled-only mode drops payslips with no events, and empty-only mode drops
                // payslips that have events.
                if (holerite == null
                        || (displayBy.isPreenchidos() && holerite.getEventos().isEmpty())
                        || (displayBy.isVazios() && !holerite.getEventos().isEmpty())) {
                    continue;
                }

                holeriteList.add(holerite);
            }

            String[] groupBy = (String[]) params.get("GROUP_BY");
            if (groupBy == null) {
                groupBy = new String[0];
            }

            // The caller's map is emptied and refilled with only ENTIDADE and GROUP_BY for the
            // report, so callers must not reuse it after this call.
            params.clear();
            // The entity code is taken from the filter's default parameter entidadeCodigo, not
            // from the selected workers.
            String entidadeCodigo = (String) fe.findDefaultParameter("entidadeCodigo");
            EntidadeMinVo entidade = entidadeService.getEntidadeMinByCodigo(entidadeCodigo);
            params.put("ENTIDADE", entidade);
            params.put("GROUP_BY", Arrays.asList(groupBy));

            try {
                return jasperReportService.getByteRelatorio(
                        "ImpressaoHolerite.jrxml", params, holeriteList);
            } catch (Exception e) {
                throw new BusinessException(e.getMessage());
            }

        } catch (Exception e) {
            // Any exception from the steps above, including one built by the inner handler,
            // surfaces as this generic message.
            throw new BusinessException("Não foi possível gerar o holerite. Contate o administrador do sistema.");
        }
    }

    /**
     * Reads ORDER_BY and GROUP_BY from the map, defaulting to alphabetical order and no grouping,
     * so the ORDER BY is never empty.
     */
    private String orderAndGroupByToString(Map<String, Object> params) {
        ReportOrderBy orderBy = (ReportOrderBy) params.get("ORDER_BY");
        if (orderBy == null) {
            orderBy = ReportOrderBy.ALFABETICA;
        }
        String[] groupBy = (String[]) params.get("GROUP_BY");
        if (groupBy == null) {
            groupBy = new String[0];
        }

        return orderAndGroupByToString(orderBy, groupBy);
    }

    /**
     * Grouping attributes come first so the report can group on them, and the order attribute
     * breaks ties. For example, groupBy {"a","b"} with attribute "x" gives " ORDER BY  a,  b,  x".
     */
    private String orderAndGroupByToString(ReportOrderBy orderBy, String[] groupBy) {
        StringBuilder sb = new StringBuilder();
        sb.append(" ORDER BY ");
        for (String str : groupBy) {
            sb.append(" ").append(str).append(", ");
        }

        if (orderBy != null) {
            sb.append(" ").append(orderBy.getAttr());
        }

        return sb.toString();
    }

    /**
     * Returns a text block describing each vacation whose enjoyment period overlaps the reference
     * month, or null when there is none or the vacation display rule is off.
     */
    public String getMensagemFerias(EntidadeMinVo entidade, String regisro, Referencia referencia) {
        // Repeats the same gate as getRelatorioHolerite, so direct callers get null under the same
        // conditions.
        if (this.sipwebService.getParams().getExibirGozoFerias() || entidade.getIdentificador().equals("12.345.678/0001-90")) {

            final int INDEX_GOZO_INICIO = 0;
            final int INDEX_GOZO_FIM = 1;
            final int INDEX_AQUISITIVO_INICIO = 2;
            final int INDEX_AQUISITIVO_FIM = 3;
            final int INDEX_MSG = 4;

            // Each row carries the enjoyment start and end, the acquisition period and a summary.
            // The end shows the cancellation return date when there is one, otherwise the planned
            // end.
            StringBuilder sb = new StringBuilder(" SELECT fm.gozoInicio, ");
            sb.append(" COALESCE(cf.dataRetorno, fm.gozoFim), ");
            sb.append(" f.aquisitivoInicio, ");
            sb.append(" f.aquisitivoFim, ");
            sb.append(" CONCAT('Gozo de Ferias', ");
            // Example summary: 20 paid days, 10 bonus days and both flags 'N' give "Gozo de Ferias
            // /Dias Pagto: 20 /Dias Abono: 10 (Apenas Abono: Não) (Apenas 1/3: Não)". Zero or null
            // day counts leave their segment out.
            sb.append(" CASE WHEN COALESCE(fm.pagamentoDias, 0) > 0 THEN CONCAT(' /Dias Pagto: ', ");
            sb.append(" fm.pagamentoDias) ELSE '' END, ");
            sb.append(" CASE WHEN COALESCE(fm.diasAbono, 0) > 0 THEN CONCAT(' /Dias Abono: ', ");
            sb.append(" fm.diasAbono) ELSE '' END, ");
            sb.append(" CASE WHEN fm.apenasAbono = 'S' THEN ' (Apenas Abono: Sim)' ELSE ' (Apenas Abono: Não)' END, ");
            sb.append(" CASE WHEN fm.apenasTerco = 'S' THEN ' (Apenas 1/3: Sim)' ELSE ' (Apenas 1/3: Não)' END) AS GOZO ");
            sb.append(" FROM FeriasMovimento fm ");
            sb.append(" INNER JOIN fm.ferias f ");
            sb.append(" left JOIN fm.cancelaFeriasList cf ");
            sb.append(" WHERE fm.feriasMovimentoPK.entidade = :entidade ");
            sb.append(" AND fm.feriasMovimentoPK.registro = :registro ");
            sb.append(" AND ( ");
            sb.append(" ( ");
            sb.append(" fm.gozoInicio BETWEEN :primeiroDia AND :ultimoDia ");
            sb.append(" ) ");
            sb.append(" OR ( ");
            // For matching, a cancelled vacation ends the day before the return date, while the
            // displayed end above uses the return date itself.
            sb.append(" COALESCE(cf.dataRetorno - 1, fm.gozoFim) BETWEEN :primeiroDia AND :ultimoDia ");
            sb.append(" ) ");
            sb.append(" ) ");
            sb.append(" AND ( ");
            sb.append(" ( ");
            sb.append(" fm.gozoInicio BETWEEN :primeiroDia AND :ultimoDia ");
            sb.append(" ) ");
            sb.append(" OR ( ");
            sb.append(" COALESCE(cf.dataRetorno - 1, fm.gozoFim) BETWEEN :primeiroDia AND :ultimoDia ");
            sb.append(" ) ");
            sb.append(" ) ");
            // Keeps movements with no cancellation, since the null type defaults to 2, and
            // movements whose cancellation has type '2'.
            sb.append(" AND COALESCE(cf.tipo, 2) = '2' ");

            try {
                List<Object[]> dadosFeriasList = em.createQuery(sb.toString(), Object[].class)
                        .setParameter("entidade", entidade.getCodigo())
                        .setParameter("registro", regisro)
                        .setParameter("primeiroDia", referencia.getPrimeiroDia())
                        .setParameter("ultimoDia", referencia.getUltimoDia())
                        .getResultList();
                if (dadosFeriasList == null || dadosFeriasList.isEmpty()) {
                    return null;
                }
                String mensagem = "";
                int contador = 1;
                // Each vacation adds "Periodo Aquisitivo: d1 a d2", a newline, "Gozo Início: d3 a
                // Gozo Fim: d4", a newline and the summary. Dates are formatted as dd/MM/yyyy.
                for (Object[] dadosFerias : dadosFeriasList) {
                    mensagem = mensagem.concat("Periodo Aquisitivo: ")
                            .concat(new SimpleDateFormat("dd/MM/yyyy").format(dadosFerias[INDEX_AQUISITIVO_INICIO]))
                            .concat(" a ")
                            .concat(new SimpleDateFormat("dd/MM/yyyy").format(dadosFerias[INDEX_AQUISITIVO_FIM]))
                            .concat("\n")
                            .concat("Gozo Início: ")
                            .concat(new SimpleDateFormat("dd/MM/yyyy").format(dadosFerias[INDEX_GOZO_INICIO]))
                            .concat(" a ")
                            .concat("Gozo Fim: ")
                            .concat(new SimpleDateFormat("dd/MM/yyyy").format(dadosFerias[INDEX_GOZO_FIM]))
                            .concat("\n")
                            .concat(String.valueOf(dadosFerias[INDEX_MSG]));
                    // A newline goes between entries, but none after the last one, so two
                    // vacations give exactly one separator.
                    if (contador < dadosFeriasList.size()) {
                        mensagem = mensagem.concat("\n");
                    }
                    contador++;
                }
                return mensagem;
            } catch (NoResultException e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
