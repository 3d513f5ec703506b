/*
 * Builds the monthly payroll CSV file FLPGO.csv for one entity, year and month. generate first
 * runs two JPQL queries: one gives one summary row per person, merged by a person key, and the
 * other gives summed detail rows grouped by a string key. It then writes each person's record,
 * followed by that person's detail records, which are matched on entity code, registration and
 * payment type. If there are no people, it writes an inexistence declaration instead. Validation
 * problems are collected into one list and thrown together after writing, and the printer is
 * always flushed and closed.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2021;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import br.com.zalleto.sip.persistence.entity.TrabalhadorTipoCargo;
import br.com.zalleto.sip.persistence.enums.tce.mg.TipoDependenciaPensionista;
import br.com.zalleto.sip.persistence.vo.DetalhamentoFolhaPagamentoTceMgVO;
import br.com.zalleto.sip.persistence.vo.FolhaPagamentoOrgaoTceMgVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.api.tribunal.mg.WriterDeclaracaoInexistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileFolhaPagamentoTceMg2021Service;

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
 * The transaction mode is NOT_SUPPORTED, so the queries run without a container transaction; the
 * bean only reads data and writes a temporary file.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FileFolhaPagamentoTceMg2021ServiceImpl implements FileFolhaPagamentoTceMg2021Service {

    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;

    /**
     * This helper holds the field derivations, formatting and CSV printer creation that the record
     * writers here depend on.
     */
    private final TceMg2021ServiceUtil util = new TceMg2021ServiceUtil();
    /**
     * The value "10" is written as the first field of every person record, while detail records
     * take their type from the detail row itself.
     */
    private static final String TIPO_REGISTRO_CADASTRO = "10";
    
    @EJB
    private WriterDeclaracaoInexistenciaService writerDeclaracaoInexistenciaService;

    /**
     * The steps must run in this order: both query results are loaded before the file exists, so a
     * query failure leaves no half-written file. If any BusinessException was collected, the list
     * is thrown and the file is not returned, although it has already been written and closed.
     */
    @Override
    public File generate(TceMgParameters parameters) throws BusinessExceptionList, IOException {
        List<FolhaPagamentoOrgaoTceMgVO> items = getFolhasDePagamentos(parameters);

        Map<String, List<DetalhamentoFolhaPagamentoTceMgVO>> detalhesMapped = getDetalhesDaFolhaDePagamentoMapped(parameters);

        File file = SIPUtil.createTempFile("FLPGO.csv");

        CSVPrinter printer = util.createCsvPrinter(file);

        try {
            // The regime field, field 3, is the same fixed 'C' for every person.
            final char REGIME_CIVIL = 'C';
            
            List<BusinessException> exceptions = new LinkedList<>();
            // When the merged query returns no people, the file contains only what
            // writerDeclaracaoInexistenciaService writes.
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    FolhaPagamentoOrgaoTceMgVO vo = items.get(i);
                    printer.print(TIPO_REGISTRO_CADASTRO);                                      // 1
                    // The court registration is preferred when one exists; otherwise the internal
                    // registration is used.
                    printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce());            // 2
                    printer.print(REGIME_CIVIL);                                                // 3
                    String tipoDePagamento = util.getTipoPagamentoFolha(vo);
                    printer.print(tipoDePagamento);                                             // 4
                    printer.print(util.getDescricaoDoTipoDePagamentoExtra(vo));                 // 5
                    printer.print(util.getSituacaoServidor(vo));                                // 6
                    // Field 7 becomes "Rescisao" only when the extra payment description is
                    // "Desligamento" and the situation code is "O"; in every other case it comes
                    // from util.getDscSituacao().
                    printer.print(("Desligamento".equals(util.getDescricaoDoTipoDePagamentoExtra(vo)) && "O".equals(util.getSituacaoServidor(vo))) ? "Rescisao" : util.getDscSituacao()); // 7
                    // Field 8 is the number 1 for pensioners and a blank for everyone else.
                    if (vo.isPensionista()) {                                                   // 8
                        printer.print(1);                                                                                
                    } else {
                        printer.print(" ");
                    }
                    // This appends the pension block, fields 9-1 to 9-4, and adds any pension
                    // validation errors to the shared exceptions list.
                    writePensionData(vo, parameters, printer, exceptions);

                    printer.print(" ");

                    // The retirement or pension grant date is printed only for situation codes "P"
                    // and "I".
                    if (util.getSituacaoServidor(vo).equals("P") || util.getSituacaoServidor(vo).equals("I")) {
                        printer.print(util.getDataConcessaoAposentadoriaOuPensao(vo));
                    } else {
                        printer.print(" ");
                    }

                    // Each getter that can throw a BusinessException is wrapped on its own, so one
                    // bad field is recorded and the remaining fields and people are still
                    // processed.
                    try {
                        printer.print(util.getCargo(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    printer.print(util.getCargoCbo(vo));
                    try {
                        printer.print(util.getTipoCargo(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getDescricaoDaSiglaDoCargo(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getDescricaoDoTipoAgentePolitico(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getNaturezaCargo(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getDescricaoNaturezaCargo(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    printer.print(util.getCessao(vo));
                    printer.print(util.blankIfPensionista(vo, vo.getNomeDivisao()));
                    try {
                        printer.print(util.getAtividadeSalaAula(vo));
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        // The weekly workload is left blank for cargo type "APO". getTipoCargo is
                        // called again here, so a failure on this call is caught by the
                        // surrounding try.
                        if (!util.getTipoCargo(vo).equals("APO")) {
                            printer.print(util.getCargaHorariaSemanal(vo));
                        } else {
                            printer.print(" ");
                        }
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    // This uses the same "Desligamento" plus situation "O" test as field 7, but
                    // compares ignoring case; when it matches, the exercise date is blank.
                    printer.print((util.getDescricaoDoTipoDePagamentoExtra(vo).equalsIgnoreCase("Desligamento")
                            && util.getSituacaoServidor(vo).equalsIgnoreCase("O") ? " " : util.formatDateBlankIfNull(util.getDataExercicioCargo(vo))));
                    printer.print(util.formatDateBlankIfNull(util.getDataAdmissaoComissao(vo)));
                    printer.print(util.getDataExclusao(vo));
                    // Only commissioned workers can get a date here; a null result is printed as a
                    // blank.
                    printer.print(util.formatDateBlankIfNull(getDataExclusaoComissionadoPorDemissao(parameters, vo)));
                    printer.print(util.formatDecimal(vo.getTotalProventos()));
                    printer.print(util.formatDecimal(vo.getDeducoesObrigatorias()));
                    // The net value is total earnings minus mandatory deductions. For example,
                    // 3000.00 - 450.00 gives 2550.00.
                    printer.print(util.formatDecimal(vo.getTotalProventos() - vo.getDeducoesObrigatorias()));
                    printer.print(util.getNaturezaDoSaldoLiquido(vo));

                    // The key is a plain concatenation: entity "001", registration "123" and
                    // payment type "M" give "001123M". Detail rows attach to this person only if
                    // their getKey() builds the same string.
                    String key = parameters.getEntidade().getCodigo() + vo.getRegistro() + tipoDePagamento;

                    if (detalhesMapped.containsKey(key)) {
                        try {
                            // Each detail record starts on a new line under its person. A
                            // BusinessException from a rubric lookup stops the remaining details
                            // for that person only.
                            for (DetalhamentoFolhaPagamentoTceMgVO detalhe : detalhesMapped.get(key)) {
                                printer.println();

                                printer.print(detalhe.getTipoDeRegistro());                     // 1
                                printer.print(detalhe.getTipoDePagamento());                    // 2
                                printer.print(detalhe.getRegistroTce() == null ? detalhe.getRegistro() : detalhe.getRegistroTce());          // 3
                                printer.print(util.getCodigoNaturezaRubricaESocial(detalhe));   // 4
                                printer.print(util.getDescricaoNaturezaRubricaESocial(detalhe)); // 5
                                printer.print(util.formatDecimal(detalhe.getSoma()));           // 6

                            }
                        } catch (BusinessException e) {
                            exceptions.add(e);
                        }
                    }
                    // A line break is written only between people, so the last record is not
                    // followed by one.
                    if (i + 1 < items.size()) {
                        printer.println();
                    }
                }
            }else{
                  writerDeclaracaoInexistenciaService.write(printer);
            }

            // The collected errors are thrown only after every person has been written, so one run
            // reports all problems at once.
            if (exceptions.size() > 0) {
                throw new BusinessExceptionList(exceptions);
            }
        } finally {
            // The flush and close run in finally, so the file handle is released even when the
            // exception list is thrown.
            printer.flush();
            printer.close();
        }

        return file;
    }

    /**
     * This loads the payroll bases of the entity's references for the given year and month where
     * situacao is 0. Only cargos flagged enviarTce are included, and only bases with positive
     * earnings or deductions. Rows for the same person are then merged into one entry.
     */
    private List<FolhaPagamentoOrgaoTceMgVO> getFolhasDePagamentos(TceMgParameters parameters) {
        String className = FolhaPagamentoOrgaoTceMgVO.class.getName();
        // The escape \s keeps the space after "new" before the class name. The subselect takes the
        // latest exercise, posse or document date on the payroll's cargo that is not after the
        // reference's last day. dataDesligamento is filled only when the dismissal falls in the
        // requested year and month.
        String jpql = """
                      select new\s""" + className + """
                                        (t.trabalhadorPK.registro as registro, 
                                        t.documentosPessoais.cpf as cpf, 
                                        t.tipoAdmissao as tipoAdmissao, 
                                        r.tipoReferencia as tipoReferencia, 
                                        a.causaCodigo as causaAposentado, 
                                        t.pensionista as pensionista, 
                                        t.dataConcessaoAposentadoria as dataConcessaoAposentadoria, 
                                        t.dataConcessaoPensao as dataConcessaoPensao, 
                                        t.dataAdmissao as dataAdmissao, 
                                        c.nome as nomeCargo, 
                                        c.natureza as naturezaCargo, 
                                        tc.requisito as requisitoCargo, 
                                        d.nome as nomeDivisao, 
                                        t.horasSemanal as cargaHorariaSemanal, 
                                        (
                                           select max(coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento)) 
                                           from HistoricoTrabalhadorCargo h 
                                           where h.trabalhador = t 
                                           and coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) <= r.ultimoDia 
                                           and h.cargoCodigo = b.cargoCodigo 
                                        ) as dataAdmissaoUltimoCargo, 
                                         case 
                                         when extract(year from t.dataDemissao) = cast(:ano as integer) and extract(month from t.dataDemissao) = cast(:mes as integer) then t.dataDemissao 
                                         else null 
                                         end as dataDesligamento, 
                                        t.situacao as situacaoTrabalhador, 
                                        b.totalProventos as totalProventos, 
                                        b.totalDescontos as descontos,
                                        t.tipoCargoAtual as tipoCargoAtual, 
                                        c.classificacaoAgentePolitico as classificacaoAgentePolitico, 
                                        c.cbo as cbo, 
                                        b.cargoCodigo as cargoDaFolha,
                                        t.tipoCargoInicial as tipoCargoInicial, 
                                        i.nome as detalheRequisito,
                                        t.cargoInicialCodigo, 
                                        t.cargoAtualCodigo, 
                                        tcet.registroTce, 
                                        tcet.exerceSalaAula, 
                                        trm.documentosPessoais.cpf, p.parentesco, p.pensionistaPK.registromorto, t.situacaoFuncional , 
                                        b.tipoCargoAtual as tipoCargoFolha, 
                                        p.dtFim as dataFim, 
                                        p.descricaoParentesco as descricaoParentesco) 
                                    from Referencia r 
                                    left join r.basesList b 
                                    left join b.trabalhador t 
                                    left join b.divisao d 
                                    left join t.aposentadoInativo a 
                                    left join b.cargo c 
                                    left join c.instrucaoExigida i 
                                    left join c.tceMg tc 
                                    left join t.sipMgTrabalhador tcet 
                                    left join t.pensao p 
                                    left join p.trabalhadorRegistroMorto trm 
                                    where r.entidadeCodigo = :entidadeCodigo 
                                    and (tc.enviarTce = true) 
                                    and r.ano = :ano and r.mesCodigo = :mes and r.situacao = 0 
                                    and b.basesPK.entidade is not null 
                                    and (b.totalProventos > 0 or b.totalDescontos > 0) 
                                    order by 1, 4
                """;

        List<FolhaPagamentoOrgaoTceMgVO> items = em.createQuery(jpql, FolhaPagamentoOrgaoTceMgVO.class)
                .setParameter("entidadeCodigo", parameters.getEntidade().getCodigo())
                .setParameter("ano", parameters.getAno())
                .setParameter("mes", parameters.getMes().getCodigo())
                .getResultList();

        // rows of the same person are merged into a single entry
        Map<String, FolhaPagamentoOrgaoTceMgVO> distinct = new TreeMap<>();
        // The first row for a person key becomes the entry and later rows are added to it with
        // sum(). Because the map is a TreeMap, the output is ordered by the person key rather than
        // by the query's order.
        for (FolhaPagamentoOrgaoTceMgVO folha : items) {
            String key = util.getCodigoReduzidoPessoa(folha);
            if (!distinct.containsKey(key)) {
                distinct.put(key, folha);
            } else {
                distinct.get(key).sum(folha);
            }
        }

        return new LinkedList<>(distinct.values());
    }

    /**
     * This groups detail rows by getKey() and keeps the query order inside each group; generate
     * looks up these lists using its own concatenated key.
     */
    public Map<String, List<DetalhamentoFolhaPagamentoTceMgVO>> getDetalhesDaFolhaDePagamentoMapped(TceMgParameters parameters) {
        Map<String, List<DetalhamentoFolhaPagamentoTceMgVO>> detalhesMapped = new TreeMap<>();
        for (DetalhamentoFolhaPagamentoTceMgVO detalhamento : findDetalhesDaFolhaDePagamento(parameters)) {
            String key = detalhamento.getKey();
            if (!detalhesMapped.containsKey(key)) {
                detalhesMapped.put(key, new LinkedList<>());
            }
            detalhesMapped.get(key).add(detalhamento);
        }

        return detalhesMapped;
    }

    /**
     * This writes fields 9-1 to 9-4. A pensioner with a Pensionista record gets instituidor CPF,
     * death date, dependency type and description. A pensioner without one gets the judicial
     * pension values. A non-pensioner gets four blanks. Each missing value adds a coded
     * BusinessException instead of being printed.
     */
    public void writePensionData(FolhaPagamentoOrgaoTceMgVO vo, TceMgParameters parameters, CSVPrinter printer, List<BusinessException> exceptions) throws IOException {
        if (vo.isPensionista()) {
            // The check looks for a Pensionista row with this entity and pensioner registration.
            boolean haveInstituidorPensao = haveInstituidorPensaoBy(parameters.getEntidade().getCodigo(), vo.getRegistro());
            if (haveInstituidorPensao) {
                if (!StringUtils.isBlank(vo.getCpfInstituidorPensao())) {
                    printer.print(vo.getCpfInstituidorPensao());                // 9 - 1
                } else {
                    exceptions.add(new BusinessException("[35] Informe O CPF do instituidor da pensão.").addContextValue("REGISTRO:", vo.getRegistro()));
                }
                try {
                    // The death date is searched under the instituidor's registration, not the
                    // pensioner's. When no matching movement exists, the NoResultException becomes
                    // error [36].
                    Date dataObito = findDataObitoBy(parameters.getEntidade().getCodigo(), vo.getRegistroInstituidorPensao());
                    printer.print(util.formatDate(dataObito));                  // 9 - 2
                } catch (NoResultException e) {
                    exceptions.add(new BusinessException("[36] Informe a data do óbito do instituidor da pensão.").addContextValue("REGISTRO:", vo.getRegistro()));
                }
                if (vo.getTipoDependenciaPensionista() != null) {
                    printer.print(vo.getTipoDependenciaPensionista().getId());  // 9 - 3
                } else {
                    exceptions.add(new BusinessException("[37] Informe o tipo de parentesco entre o pensionista e o instituidor da pensão.").addContextValue("REGISTRO:", vo.getRegistro()));
                }
                // Dependency type OUTRAS requires a free-text description (error [38] when empty);
                // all other types print a blank in 9-4.
                if (vo.getTipoDependenciaPensionista() == TipoDependenciaPensionista.OUTRAS) {
                    if (StringUtils.isEmpty(vo.getDescricaoParentesco())) {
                        exceptions.add(new BusinessException("[38] Informe a descrição do tipo de parentesco entre o pensionista e o instituidor da pensão.").addContextValue("REGISTRO:", vo.getRegistro()));
                    } else {
                        printer.print(vo.getDescricaoParentesco());        // 9 - 4
                    }
                } else {
                    printer.print(" ");                                            // 9 - 4
                }
            } else {
                printer.print(" ");                                                 // 9 - 1
                // Without an instituidor record, the pension grant date is used for 9-2, falling
                // back to the admission date. If both are null, error [36] is raised.
                if (vo.getDataConcessaoPensao() == null && vo.getDataAdmissao() == null) {
                    exceptions.add(new BusinessException("[36] Informe a data do óbito do instituidor da pensão.").addContextValue("REGISTRO:", vo.getRegistro()));
                } else {
                    Date grantDate = vo.getDataConcessaoPensao() == null ? vo.getDataAdmissao() : vo.getDataConcessaoPensao();
                    printer.print(util.formatDate(grantDate));// 9 - 2
                }
                // Judicial pensions always get dependency type "11" and the description "PENSAO
                // JUDICIAL".
                final String TIPO_DEPENDENCIA = "11";
                printer.print(TIPO_DEPENDENCIA);                                   // 9 - 3
                printer.print("PENSAO JUDICIAL");                                          // 9 - 4
            }
        } else {
            // Four blanks keep the column count of non-pensioners the same as that of pensioners.
            printer.print(" ");  // 9 - 1
            printer.print(" ");  // 9 - 2
            printer.print(" ");  // 9 - 3
            printer.print(" ");  // 9 - 4
        }
    }

    /**
     * This counts Pensionista rows for the entity and pensioner registration and reports true when
     * the count is at least one.
     */
    public boolean haveInstituidorPensaoBy(String entidade, String registroPensionista) {
        Long qtd = em.createQuery("""
                                    SELECT 
                                          COUNT(p.pensionistaPK.entidade) 
                                  FROM 
                                          Pensionista p 
                                  WHERE 
                                          p.pensionistaPK.entidade            = :entidade 
                                  AND 	p.pensionistaPK.registropensionista = :registroPensionista""", Long.class)
                .setParameter("entidade", entidade)
                .setParameter("registroPensionista", registroPensionista)
                .getSingleResult();
        // A null count is treated the same as zero.
        return qtd != null && qtd.intValue() > 0;
    }

    /**
     * This reads the start date of the SEFIP movement with cause code "60" for the worker.
     * getSingleResult throws NoResultException when no row matches, and writePensionData depends
     * on that exception.
     */
    public Date findDataObitoBy(String entidade, String registroTrabalhador) {
        final String CAUSA_MORTE = "60";
        return em.createQuery(""" 
                             SELECT s.dataInicio 
                                    FROM
                                        MovimentoSefip s 
                                    WHERE
                                        s.entidadeCodigo = :empresa 
                                    AND s.registro = :registro 
                                    AND s.causaCodigo = :causa 
                              """, Date.class)
                .setParameter("empresa", entidade)
                .setParameter("registro", registroTrabalhador)
                .setParameter("causa", CAUSA_MORTE)
                .getSingleResult();
    }

    /**
     * This sums movement values per entity, registration, rubric and reference type for the same
     * reference filter used for the payroll bases. Event classifications in
     * EventoClassificacao.getOcultosNoMovimento() are excluded.
     */
    public List<DetalhamentoFolhaPagamentoTceMgVO> findDetalhesDaFolhaDePagamento(TceMgParameters parameters) {

        String name = DetalhamentoFolhaPagamentoTceMgVO.class.getName();
        // The CASE maps reference type '1' to 'M', types '4' and '5' to 'D' and every other type
        // to 'E'. GROUP BY lists every selected column except the 10th, which is the sum.
        String jpql = "SELECT NEW " + name + "(m.entidadeCodigo,"
                + "m.registro,"
                + "tc.tipoRemuneracao, "
                + "e.eventoPK.codigo, "
                + "e.nome, "
                + "e.naturezaEvento, "
                + "tcr.codigo, "
                + "tcr.descricao, "
                + "case "
                + "   when r.tipo = '1' then 'M' "
                + "   when r.tipo in ('4', '5') then 'D' "
                + "   else 'E' "
                + "end, "
                + "sum(m.valor), "
                + "r.tipo, "
                + "tcet.registroTce) "
                + "FROM Referencia r "
                + "LEFT JOIN r.movimentoList m "
                + "LEFT JOIN m.evento e  "
                + "LEFT JOIN e.tceMg tc "
                + "LEFT JOIN tc.rubrica tcr "
                + "LEFT JOIN m.trabalhador t "
                + "LEFT JOIN t.sipMgTrabalhador tcet "
                + "WHERE r.entidadeCodigo = :entidadeCodigo "
                + "AND r.ano = :ano "
                + "AND r.mesCodigo = :mes "
                + "AND r.situacao = 0 "
                + "AND e.classificacaoEvento not in (:classificacaoDiferente) "
                + "GROUP BY 1,2,3,4,5,6,7,8,9,11,12 "
                + "order by 1,2,9,3 ";

        return em.createQuery(jpql, DetalhamentoFolhaPagamentoTceMgVO.class)
                .setParameter("entidadeCodigo", parameters.getEntidade().getCodigo())
                .setParameter("ano", parameters.getAno())
                .setParameter("mes", parameters.getMes().getCodigo())
                .setParameter("classificacaoDiferente", EventoClassificacao.getOcultosNoMovimento())
                .getResultList();
    }

    /**
     * A date comes back only for commissioned workers. The method first looks for a
     * commission-type dismissal on the payroll's cargo within the reference period, then for an
     * end date on that cargo in the history, and returns null if neither exists.
     */
    public Date getDataExclusaoComissionadoPorDemissao(TceMgParameters parameters, FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.isComissionado()) {
            String jpql = "select t.dataDemissao from Trabalhador t "
                    + "where t.trabalhadorPK.entidade = :entidade and t.trabalhadorPK.registro = :registro "
                    + "and t.tipoCargoInicial = :comissionado "
                    + "and t.dataDemissao between :inicio and :fim "
                    + "and t.cargoAtualCodigo = :cargoDaFolha ";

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
                // This fallback covers a commissioned cargo that ended inside the period while the
                // worker record itself shows no matching dismissal.
                jpql = " select htc.dataTermino from HistoricoTrabalhadorCargo htc where "
                        + "htc.entidadeCodigo = :entidade and htc.registro = :registro "
                        + "and htc.cargoCodigo = :cargoDaFolha "
                        + "and htc.dataTermino between :inicio and :fim ";
                try {
                    return em.createQuery(jpql, Date.class)
                            .setParameter("entidade", parameters.getEntidade().getCodigo())
                            .setParameter("registro", vo.getRegistro())
                            .setParameter("inicio", parameters.getDataInicioReferencia())
                            .setParameter("fim", parameters.getDataFimReferencia())
                            .setParameter("cargoDaFolha", vo.getCargoDaFolha())
                            .getSingleResult();
                } catch (NoResultException nre) {
                    // Returning null here makes generate print a blank field.
                    return null;
                }
            }
        } else {
            return null;
        }

    }

}
