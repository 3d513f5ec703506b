/*
 * Builds the monthly payroll CSV (FLPGO.csv) for one entity, year and month. It first loads one
 * merged payroll row per person and all per-rubric detail rows, grouped by a text key. Each person
 * then gets a record of type "10", followed by that person's detail records on their own lines.
 * When there are no payroll rows, the declaration-of-nonexistence writer fills the file instead.
 * Field lookups that fail add a BusinessException to a shared list rather than stopping the loop,
 * so the file is written in full and then every error is thrown at once as a
 * BusinessExceptionList.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import br.com.zalleto.sip.persistence.entity.TrabalhadorTipoCargo;
import br.com.zalleto.sip.persistence.vo.DetalhamentoFolhaPagamentoTceMgVO;
import br.com.zalleto.sip.persistence.vo.FolhaPagamentoOrgaoTceMgVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileFolhaPagamentoTceMg2019Service;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.lang3.StringUtils;

/**
 * Stateless bean whose methods run with NOT_SUPPORTED, so every query here executes outside a
 * container transaction.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class FileFolhaPagamentoTceMg2019ServiceImpl implements FileFolhaPagamentoTceMg2019Service {

    /**
     * Persistence context shared by every JPQL query in this bean.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    /**
     * Helper that creates the CSV printer and derives and formats most columns; many of its
     * getters throw BusinessException when data is missing.
     */
    private final TceMg2019ServiceUtil util = new TceMg2019ServiceUtil();
    
    /**
     * Record-type code written as the first column of each per-person record; detail lines carry
     * their own type from the query.
     */
    private static final String TIPO_REGISTRO_CADASTRO = "10";

    /**
     * Writes the nonexistence declaration into the printer when the month has no payroll rows.
     */
    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;
    
    /**
     * Column order is fixed by the sequence of print calls, so adding or moving a column means
     * shifting every later print. Both queries run before the temp file is created; a query
     * failure therefore leaves no file behind.
     */
    @Override
    public File generate(TceMgParameters parameters) throws BusinessExceptionList, IOException {

        List<FolhaPagamentoOrgaoTceMgVO> items = getFolhasDePagamentos(parameters);
        // Detail rows keyed the same way as the key built further down, so each person's details
        // can be found without another query.
        final Map<String, List<DetalhamentoFolhaPagamentoTceMgVO>> detalhesMapped = getDetalhesDaFolhaDePagamentoMapped(parameters);

        File file = SIPUtil.createTempFile("FLPGO.csv");
        CSVPrinter printer = util.createCsvPrinter(file);
        
        try {

            // Regime code printed unchanged in the third column of every person record.
            final char REGIME_CIVIL = 'C';
            // Collects validation errors across all rows; it is only turned into an exception
            // after the loop finishes.
            final List<BusinessException> exceptions = new LinkedList<>();
        
            // With no payroll rows, the body is skipped and the declaration is written instead.
            if (items.size() > 0) {
                
                for (int i = 0; i < items.size(); i++) {
                    FolhaPagamentoOrgaoTceMgVO vo = items.get(i);
                    printer.print(TIPO_REGISTRO_CADASTRO);
                    // Prefers the registration number stored for the tribunal and falls back to
                    // the payroll registration when it is null.
                    printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce());
                    printer.print(REGIME_CIVIL);

                    final String tipoDePagamento = util.getTipoPagamentoFolha(vo);
                    printer.print(tipoDePagamento);
                    printer.print(util.getDescricaoDoTipoDePagamentoExtra(vo));
                    printer.print(util.getSituacaoServidor(vo));
                    // Writes three pension columns: instituidor CPF, death or concession date, and
                    // dependency type. A value that fails validation is recorded as an error
                    // instead of printed, so that row has fewer columns, but generate then ends by
                    // throwing.
                    writePensionData(vo, parameters, printer, exceptions);
                    printer.print(util.getDscSituacao());

                    // Situation codes "P" and "I" get the retirement or pension concession date;
                    // every other situation gets a single-space placeholder so the column still
                    // exists.
                    if (util.getSituacaoServidor(vo).equals("P") || util.getSituacaoServidor(vo).equals("I")) {
                        printer.print(util.getDataConcessaoAposentadoriaOuPensao(vo));
                    } else {
                        printer.print(" ");
                    }
                    // Each lookup has its own try block, so one failing field skips only its own
                    // column and the remaining columns are still written and checked.
                    try {
                        printer.print(util.getCargo(vo));
                    } catch (BusinessException b) {
                        exceptions.add(b);
                    }
                    printer.print(util.getCargoCbo(vo));
                    try {
                        printer.print(util.getTipoCargo(vo));
                    } catch (BusinessException b) {
                        exceptions.add(b);
                    }
                    try {
                        printer.print(util.getDescricaoDaSiglaDoCargo(vo));
                    } catch (BusinessException b) {
                        exceptions.add(b);
                    }
                    try {
                        printer.print(util.getDescricaoDoTipoAgentePolitico(vo));
                    } catch (BusinessException b) {
                        exceptions.add(b);
                    }
                    try {
                        printer.print(util.getNaturezaCargo(vo));
                    } catch (BusinessException b) {
                        exceptions.add(b);
                    }
                    try {
                        printer.print(util.getDescricaoNaturezaCargo(vo));
                    } catch (BusinessException b) {
                        exceptions.add(b);
                    }
                    printer.print(util.getCessao(vo));
                    printer.print(util.blankIfPensionista(vo, vo.getNomeDivisao()));
                    try {
                        printer.print(util.getAtividadeSalaAula(vo));
                    } catch (BusinessException b) {
                        exceptions.add(b);
                    }
                    try {
                        printer.print(util.getCargaHorariaSemanal(vo));
                    } catch (BusinessException b) {
                        exceptions.add(b);
                    }
                    printer.print(util.formatDateBlankIfNull(util.getDataExercicioCargo(vo)));
                    printer.print(util.formatDateBlankIfNull(util.getDataAdmissaoComissao(vo)));
                    printer.print(util.getDataExclusao(vo));
                    // Blank unless the person is commissioned and a dismissal or cargo end date
                    // falls inside the reference period.
                    printer.print(util.formatDateBlankIfNull(getDataExclusaoComissionadoPorDemissao(parameters, vo)));
                    printer.print(util.formatDecimal(vo.getTotalProventos()));
                    printer.print(util.formatDecimal(vo.getDeducoesObrigatorias()));
                    // Net value is gross earnings minus mandatory deductions, e.g. 3000.00 -
                    // 450.00 gives 2550.00.
                    printer.print(util.formatDecimal((vo.getTotalProventos() - vo.getDeducoesObrigatorias())));
                    printer.print(util.getNaturezaDoSaldoLiquido(vo));

                    // Plain concatenation with no separator, e.g. entity "01", registration "123"
                    // and type "X" give "01123X". A person gets detail lines only when this string
                    // equals the getKey() value of the detail rows.
                    final String key = parameters.getEntidade().getCodigo() + vo.getRegistro() + tipoDePagamento;
                    if (detalhesMapped.containsKey(key)) {
                        // One try block wraps the whole loop, so a failing detail stops the
                        // remaining details of that person but not the next person.
                        try {
                            for (DetalhamentoFolhaPagamentoTceMgVO detalhe : detalhesMapped.get(key)) {
                                // Every detail row starts a new line after the person record or
                                // after the previous detail.
                                printer.println();
                                printer.print(detalhe.getTipoDeRegistro());
                                printer.print(detalhe.getTipoDePagamento());
                                printer.print(detalhe.getRegistroTce() == null ? detalhe.getRegistro() : detalhe.getRegistroTce());
                                printer.print(util.getCodigoNaturezaRubricaESocial(detalhe));
                                printer.print(util.getDescricaoNaturezaRubricaESocial(detalhe));
                                printer.print(util.formatDecimal(detalhe.getSoma()));
                            }
                        } catch (BusinessException b) {
                            exceptions.add(b);
                        }
                    }
                    // A line break is written only between persons, so the file does not end with
                    // a line break.
                    if (i + 1 < items.size()) printer.println();
                }
            } else {
                writerDeclaracaoInexistenciaService.write(printer);
            }
            
            // Thrown inside the try block so that the finally block still flushes and closes the
            // printer.
            if (exceptions.size() > 0) {
                throw new BusinessExceptionList(exceptions);
            }
            
        } finally {
            // Runs on success and on error alike, so the file content up to the failure is written
            // out before the printer is released.
            printer.flush();
            printer.close();
        }
        
        return file;
    }

    /**
     * Writes three columns for a pensioner and three spaces for anyone else. For a pensioner with
     * a Pensionista record, CPF, SEFIP death date and dependency type must all exist, or codes 35,
     * 36 and 37 are added. Without such a record it prints a blank CPF, the concession date and
     * the fixed type "11".
     */
    public void writePensionData(
            FolhaPagamentoOrgaoTceMgVO vo,
            TceMgParameters parameters,
            CSVPrinter printer,
            List<BusinessException> exceptions
    ) throws IOException {
        if (vo.isPensionista()) {
            // True when at least one Pensionista row has this person's registration as the
            // pensioner.
            boolean haveInstituidorPensao = haveInstituidorPensaoBy(parameters.getEntidade().getCodigo(), vo.getRegistro());
            if (haveInstituidorPensao) {
                if (!StringUtils.isBlank(vo.getCpfInstituidorPensao())) {
                    printer.print(vo.getCpfInstituidorPensao());
                } else {
                    exceptions.add(new BusinessException("[35] Informe O CPF do instituidor da pens\u00e3o.")
                            .addContextValue("REGISTRO:", vo.getRegistro()));
                }
                try {
                    // The death date is looked up under the instituidor's registration, not under
                    // the pensioner's.
                    Date dataObito = findDataObitoBy(
                            parameters.getEntidade().getCodigo(),
                            vo.getRegistroInstituidorPensao()
                    );
                    printer.print(util.formatDate(dataObito));
                } catch (NoResultException e) {
                    exceptions.add(new BusinessException("[36] Informe a data do \u00f3bito do instituidor da pens\u00e3o.")
                            .addContextValue("REGISTRO:", vo.getRegistro()));
                }
                if (vo.getTipoDependenciaPensionista() != null) {
                    printer.print(vo.getTipoDependenciaPensionista().getId());
                } else {
                    exceptions.add(new BusinessException("[37] Informe o tipo de parentesco entre o pensionista e o instituidor da pens\u00e3o.")
                            .addContextValue("REGISTRO:", vo.getRegistro()));
                }
            } else {
                // Without an instituidor record the CPF column is blank and the date column comes
                // from the vo itself.
                printer.print(" ");
                if (vo.getDataConcessaoPensao() == null && vo.getDataAdmissao() == null) {
                    exceptions.add(new BusinessException("[36] Informe a data do \u00f3bito do instituidor da pens\u00e3o.")
                            .addContextValue("REGISTRO:", vo.getRegistro()));
                } else {
                    // Pension concession date takes priority; the admission date is used only when
                    // the concession date is null.
                    final Date grantDate = vo.getDataConcessaoPensao() == null ? vo.getDataAdmissao() : vo.getDataConcessaoPensao();
                    printer.print(util.formatDate(grantDate));
                }
                final String TIPO_DEPENDENCIA = "11";
                printer.print(TIPO_DEPENDENCIA);
            }
        } else {
            // Non-pensioners get three placeholders so that the columns after them stay in the
            // same positions.
            printer.print(" ");
            printer.print(" ");
            printer.print(" ");
        }
    }
    
    /**
     * Loads one payroll row per payroll base of a closed (situacao 0) reference for the entity,
     * year and month. Only cargos flagged for sending and bases with earnings or discounts above
     * zero are kept. The constructor expression's argument order must match a
     * FolhaPagamentoOrgaoTceMgVO constructor exactly.
     */
    private List<FolhaPagamentoOrgaoTceMgVO> getFolhasDePagamentos(
        TceMgParameters parameters
    ) {

        String className = FolhaPagamentoOrgaoTceMgVO.class.getName();

        // The subquery takes the latest cargo-history date for the payroll cargo on or before the
        // reference's last day, using the exercise date, then the posse date, then the document
        // date. The CASE expression passes the dismissal date only when it falls in the requested
        // year and month, otherwise null. The ORDER BY sorts by registration, then reference type.
        String jpql = new StringBuilder()
                .append("select new ").append(className).append("(")
                .append("t.trabalhadorPK.registro as registro, ")
                .append("t.documentosPessoais.cpf as cpf, ")
                .append("t.tipoAdmissao as tipoAdmissao, ")
                .append("r.tipoReferencia as tipoReferencia, ")
                .append("a.causaCodigo as causaAposentado, ")
                .append("t.pensionista as pensionista, ")
                .append("t.dataConcessaoAposentadoria as dataConcessaoAposentadoria, ")
                .append("t.dataConcessaoPensao as dataConcessaoPensao, ")
                .append("t.dataAdmissao as dataAdmissao, ")
                .append("c.nome as nomeCargo, ")
                .append("c.natureza as naturezaCargo, ")
                .append("tc.requisito as requisitoCargo, ")
                .append("d.nome as nomeDivisao, ")
                .append("t.horasSemanal as cargaHorariaSemanal, ")
                .append("(")
                .append("   select max(coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento)) ")
                .append("   from HistoricoTrabalhadorCargo h ")
                .append("   where h.trabalhador = t ")
                .append("   and coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) <= r.ultimoDia ")
                .append("   and h.cargoCodigo = b.cargoCodigo ")
                .append(") as dataAdmissaoUltimoCargo, ")
                .append(" case ")
                .append(" when extract(year from t.dataDemissao) = cast(:ano as integer) and extract(month from t.dataDemissao) = cast(:mes as integer) then t.dataDemissao ")
                .append(" else null ")
                .append(" end, ")
                .append("t.situacao as situacaoTrabalhador, ")
                .append("b.totalProventos as totalProventos, ")
                .append("b.totalDescontos as descontos,")
                .append("t.tipoCargoAtual as tipoCargoAtual, ")
                .append("c.classificacaoAgentePolitico as classificacaoAgentePolitico, ")
                .append("c.cbo as cbo, ")
                .append("b.cargoCodigo as cargoDaFolha,")
                .append("t.tipoCargoInicial as tipoCargoInicial, ")
                .append("i.nome as detalheRequisito,")
                .append("t.cargoInicialCodigo, ")
                .append("t.cargoAtualCodigo, ")
                .append("tcet.registroTce, ")
                .append("tcet.exerceSalaAula, ")
                .append("trm.documentosPessoais.cpf, p.parentesco, p.pensionistaPK.registromorto, t.situacaoFuncional , ")
                .append("b.tipoCargoAtual as tipoCargoFolha) ")
                .append("from Referencia r ")
                .append("left join r.basesList b ")
                .append("left join b.trabalhador t ")
                .append("left join b.divisao d ")
                .append("left join t.aposentadoInativo a ")
                .append("left join b.cargo c ")
                .append("left join c.instrucaoExigida i ")
                .append("left join c.tceMg tc ")
                .append("left join t.sipMgTrabalhador tcet ")
                .append("left join t.pensao p ")
                .append("left join p.trabalhadorRegistroMorto trm ")
                .append("where r.entidadeCodigo = :entidadeCodigo ")
                .append("and (tc.enviarTce = true) ")
                .append("and r.ano = :ano and r.mesCodigo = :mes and r.situacao = 0 ")
                .append("and b.basesPK.entidade is not null ")
                .append("and (b.totalProventos > 0 or b.totalDescontos > 0) ")
                .append("order by 1, 4 ")
                .toString();

        final List<FolhaPagamentoOrgaoTceMgVO> items = em.createQuery(jpql, FolhaPagamentoOrgaoTceMgVO.class)
                .setParameter("entidadeCodigo", parameters.getEntidade().getCodigo())
                .setParameter("ano", parameters.getAno())
                .setParameter("mes", parameters.getMes().getCodigo())
                .getResultList();

        // rows of the same person are summed into a single entry
        final Map<String, FolhaPagamentoOrgaoTceMgVO> distinct = new TreeMap<>();
        // TreeMap keeps the output sorted by getCodigoReduzidoPessoa rather than by query order.
        // The first row for a key becomes the accumulator, and sum() adds each later row into that
        // same object.
        for (FolhaPagamentoOrgaoTceMgVO folha : items) {
            final String key = util.getCodigoReduzidoPessoa(folha);
            if (!distinct.containsKey(key)) {
                distinct.put(key, folha);
            } else {
                distinct.get(key).sum(folha);
            }
        }

        return new LinkedList<>(distinct.values());
    }

    /**
     * Groups detail rows by getKey(); rows stay in query order inside each group, and each list is
     * created on first sight of its key.
     */
    public Map<String, List<DetalhamentoFolhaPagamentoTceMgVO>> getDetalhesDaFolhaDePagamentoMapped(
            TceMgParameters parameters
    ) {
        final Map<String, List<DetalhamentoFolhaPagamentoTceMgVO>> detalhesMapped = new TreeMap<>();
        for (DetalhamentoFolhaPagamentoTceMgVO detalhamento : findDetalhesDaFolhaDePagamento(parameters)) {
            final String key = detalhamento.getKey();
            if (!detalhesMapped.containsKey(key)) {
                detalhesMapped.put(key, new LinkedList<>());
            }
            detalhesMapped.get(key).add(detalhamento);
        }
        return detalhesMapped;
    }

    /**
     * Sums movement values per entity, registration, remuneration type, event, rubric, reference
     * type and tribunal registration. GROUP BY lists every selected position except 10, the sum
     * itself. Reference type '1' maps to 'M', '4' or '5' to 'D', and anything else to 'E'. Events
     * whose classification is among the hidden-in-movement ones are excluded.
     */
    public List<DetalhamentoFolhaPagamentoTceMgVO> findDetalhesDaFolhaDePagamento(
            TceMgParameters parameters
    ) {
        String name = DetalhamentoFolhaPagamentoTceMgVO.class.getName();

        String jpql = new StringBuilder()
                .append("SELECT NEW ").append(name).append("(")
                .append("m.entidadeCodigo,")
                .append("m.registro,")
                .append("tc.tipoRemuneracao, ")
                .append("e.eventoPK.codigo, ")
                .append("e.nome, ")
                .append("e.naturezaEvento, ")
                .append("tcr.codigo, ")
                .append("tcr.descricao, ")
                .append("case ")
                .append("   when r.tipo = '1' then 'M' ")
                .append("   when r.tipo in ('4', '5') then 'D' ")
                .append("   else 'E' ")
                .append("end, ")
                .append("sum(m.valor), ")
                .append("r.tipo, ")
                .append("tcet.registroTce) ")
                .append("FROM Referencia r ")
                .append("LEFT JOIN r.movimentoList m ")
                .append("LEFT JOIN m.evento e  ")
                .append("LEFT JOIN e.tceMg tc ")
                .append("LEFT JOIN tc.rubrica tcr ")
                .append("LEFT JOIN m.trabalhador t ")
                .append("LEFT JOIN t.sipMgTrabalhador tcet ")
                .append("WHERE r.entidadeCodigo = :entidadeCodigo ")
                .append("AND r.ano = :ano ")
                .append("AND r.mesCodigo = :mes ")
                .append("AND r.situacao = 0 ")
                .append("AND e.classificacaoEvento not in (:classificacaoDiferente) ")
                .append("GROUP BY 1,2,3,4,5,6,7,8,9,11,12 ")
                .append("order by 1,2,9,3 ")
                .toString();

        return em.createQuery(jpql, DetalhamentoFolhaPagamentoTceMgVO.class)
                .setParameter("entidadeCodigo", parameters.getEntidade().getCodigo())
                .setParameter("ano", parameters.getAno())
                .setParameter("mes", parameters.getMes().getCodigo())
                .setParameter("classificacaoDiferente", EventoClassificacao.getOcultosNoMovimento())
                .getResultList();
    }

    /**
     * Returns the start date of the SEFIP movement with cause "60" for the given registration.
     * getSingleResult throws NoResultException when none exists, which the caller reports as error
     * 36.
     */
    public Date findDataObitoBy(String entidade, String registroTrabalhador) {
        final String CAUSA_MORTE = "60";
        return em.createQuery(
                " SELECT s.dataInicio "
                + " FROM MovimentoSefip s "
                + " WHERE s.entidadeCodigo = :empresa "
                + " AND s.registro = :registro "
                + " AND s.causaCodigo = :causa ", Date.class
        )
                .setParameter("empresa", entidade)
                .setParameter("registro", registroTrabalhador)
                .setParameter("causa", CAUSA_MORTE)
                .getSingleResult();
    }

    /**
     * COUNT yields a Long; anything above zero means a pension record exists where this
     * registration is the pensioner.
     */
    public boolean haveInstituidorPensaoBy(String entidade, String registroPensionista) {

        final Long qtd = em.createQuery(
                "  SELECT          "
                + " COUNT(p.pensionistaPK.entidade)  "
                + " FROM          "
                + "  Pensionista p  "
                + "  WHERE          "
                + "   p.pensionistaPK.entidade            = :entidade  "
                + "  AND    "
                + " p.pensionistaPK.registropensionista = :registroPensionista",
                Long.class
        )
                .setParameter("entidade", entidade)
                .setParameter("registroPensionista", registroPensionista)
                .getSingleResult();
        return qtd != null && qtd > 0;
    }

    /**
     * Only commissioned people get a date. It first looks for a dismissal within the reference
     * period where the initial cargo type is commission and the current cargo equals the payroll
     * cargo. If none is found, it uses the end date of a cargo-history entry for the payroll cargo
     * within the same period. The result is null when neither exists.
     */
    public Date getDataExclusaoComissionadoPorDemissao(
        TceMgParameters parameters,
        FolhaPagamentoOrgaoTceMgVO vo
    ) {
        if (vo.isComissionado()) {
            String jpql = "select t.dataDemissao from Trabalhador t where t.trabalhadorPK.entidade = :entidade and t.trabalhadorPK.registro = :registro and t.tipoCargoInicial = :comissionado and t.dataDemissao between :inicio and :fim and t.cargoAtualCodigo = :cargoDaFolha ";
            try {
                return em.createQuery(jpql, Date.class)
                    .setParameter("entidade", parameters.getEntidade().getCodigo())
                    .setParameter("registro", vo.getRegistro())
                    .setParameter("comissionado", TrabalhadorTipoCargo.COMISSAO_CONFIANCA.getCodigo())
                    .setParameter("inicio", parameters.getDataInicioReferencia())
                    .setParameter("fim", parameters.getDataFimReferencia())
                    .setParameter("cargoDaFolha", vo.getCargoDaFolha())
                    .getSingleResult();
            } catch (NoResultException e) {
                jpql = " select htc.dataTermino from HistoricoTrabalhadorCargo htc where htc.entidadeCodigo = :entidade and htc.registro = :registro and htc.cargoCodigo = :cargoDaFolha and htc.dataTermino between :inicio and :fim ";
                try {
                    return em.createQuery(jpql, Date.class)
                            .setParameter("entidade", parameters.getEntidade().getCodigo())
                            .setParameter("registro", vo.getRegistro())
                            .setParameter("inicio",parameters.getDataInicioReferencia())
                            .setParameter("fim", parameters.getDataFimReferencia())
                            .setParameter("cargoDaFolha", vo.getCargoDaFolha())
                            .getSingleResult();
                } catch (NoResultException nre) {
                    return null;
                }
            }
        }
        return null;
    }

}
