/*
 * Builds the monthly set of CSV files for one entity and reference period, then either zips them
 * or returns an inconsistency report when any field fails validation. generate calls seven section
 * builders in a fixed order, adds a constant CONSID file, and merges the errors they raise. Each
 * builder reads its rows through JPQL queries on the shared EntityManager and writes them with a
 * printer from util. Most builders keep writing after a bad field, collect every BusinessException
 * and throw them together as one BusinessExceptionList at the end. A builder with no rows writes
 * the single value "99" instead. The AFAST change rows and the TEREM rows written outside an
 * initial load come from Siplog entries whose text is parsed with regular expressions.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2018;

import br.com.zalleto.sip.business.api.CadastroEntidadeService;
import br.com.zalleto.sip.business.api.CadastroParametroService;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.commons.util.Zips;
import br.com.zalleto.sip.persistence.entity.EntidadeTceMg;
import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import br.com.zalleto.sip.persistence.entity.Responsavel;
import br.com.zalleto.sip.persistence.entity.Siplog;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sip.persistence.entity.TrabalhadorTipoCargo;
import br.com.zalleto.sip.persistence.vo.AfastamentoTceMgVo;
import br.com.zalleto.sip.persistence.vo.DetalhamentoFolhaPagamentoTceMgVO;
import br.com.zalleto.sip.persistence.vo.FolhaPagamentoOrgaoTceMgVO;
import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sip.persistence.vo.TrabalhadorTceMgVO;
import br.com.zalleto.sipweb.api.tribunal.mg.FileInconsistenciaService;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2018.FileTceMg2018Service;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

import net.sf.jasperreports.engine.JRException;

import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Methods default to running without a transaction. generate raises this to REQUIRED, and the
 * builders it calls on this instance run inside that same call, not through the container.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FileTceMg2018ServiceImpl implements FileTceMg2018Service {

    /**
     * The one EntityManager shared by every query in the class; the queries are built per call,
     * and the only state kept is the reference to this manager.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    /**
     * Used once per generate call to load the entity's tribunal record, which feeds the IDE
     * columns and the zip name.
     */
    @EJB
    private CadastroEntidadeService entidadeService;
    /**
     * Supplies the person responsible for electronic information that RESPINF reports.
     */
    @EJB
    private CadastroParametroService parametrosService;
    /**
     * Turns the merged, deduplicated error list into the file that generate returns in place of
     * the zip.
     */
    @EJB
    private FileInconsistenciaService fileInconsistenciaService;
    /**
     * Formats fields and validates them. Its getters throw BusinessException for bad data, and the
     * builders catch that per column.
     */
    private final TceMgServiceUtil2018 util = new TceMgServiceUtil2018();
    /**
     * Written in column A of every ordinary data row. The AFAST change rows use "20" instead.
     */
    private static final String TIPO_REGISTRO_CADASTRO = "10";

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public File generate(final TceMgParameters parameters) throws IOException, JRException, BusinessException {
        // This lookup is not guarded, so it runs before any section and is needed both by IDE and
        // by the zip name.
        final EntidadeTceMg entidadeMg = entidadeService.getTribunalContasMg(parameters.getEntidade().getCodigo());
        // Left non-final because, after deduplication, it is replaced by a fresh list.
        List<BusinessException> exceptions = new LinkedList<>();
        final List<File> files = new LinkedList<>();
        // Each section has its own try, so a failing section still lets the later ones run and
        // report their problems. A failed section adds no file. IOException and other unchecked
        // errors are not caught and end the whole call.
        try {
            files.add(getIdentificacao(entidadeMg, parameters));
        } catch (final BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(getPessoal(parameters));
        } catch (final BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(getTetoRenumeratorio(parameters));
        } catch (final BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(getAgentePublico(parameters));
        } catch (final BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(getAfastamento(parameters));
        } catch (final BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(getFolhaPagamentoOrgao(parameters));
        } catch (final BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(getResponsavel(parameters));
        } catch (final BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        // CONSID always holds just "99" and cannot raise business errors, so it is added without a
        // guard.
        files.add(getConsideracoes());
        // One error from any section means no zip is made. The caller receives the report file
        // instead, with the same File return type.
        if (exceptions.size() > 0) {
            final Map<String, BusinessException> distinct = new LinkedHashMap<>();
            for (BusinessException exception : exceptions) {
                // Errors are keyed by their report text, so two sections that flag the same
                // problem yield one entry. On a repeated key the later exception replaces the
                // earlier one, but the LinkedHashMap keeps the position where that key first
                // appeared.
                distinct.put(exception.getContextualValuesForReport(), exception);
            }
            exceptions = new LinkedList<>(distinct.values());
            return fileInconsistenciaService.generate(new BusinessExceptionList(exceptions), parameters);
        }
        // The name is built from the tribunal identifier, the organ code, the month code and the
        // year. For example, 123, 01, 03 and 2018 give FLPG_123_01_03_2018.zip in the SIP temp
        // directory.
        final String zipName = Paths.get(SIPUtil.SIP_TEMP_DIR_PATH,
                String.format("FLPG_%s_%s_%s_%s.zip",
                        entidadeMg.getCodigoIdentificador(),
                        entidadeMg.getCodigoOrgao(),
                        parameters.getMes().getCodigo(),
                        parameters.getAno())).toString();
        return Zips.compress(zipName, files);
    }

    /**
     * Makes CONSID.csv, whose only content is the no-data declaration.
     */
    private File getConsideracoes() throws IOException {
        final File file = SIPUtil.createTempFile("CONSID.csv");
        final CSVPrinter printer = util.createCsvPrinter(file);
        writeDeclaracaoDeInexistencia(printer);
        printer.flush();
        printer.close();
        return file;
    }

    /**
     * Writes the single field "99" with no row terminator. Callers use it when a section has
     * nothing to declare. The flush lets file.length see the bytes at once.
     */
    private void writeDeclaracaoDeInexistencia(final CSVPrinter printer) throws IOException {
        printer.print("99");
        printer.flush();
    }

    /**
     * Writes the single IDE row. Each validated column sits in its own try, so every bad field is
     * collected before the throw. The finally closes the printer on both the normal and the
     * failing path. A column whose getter throws is left out of the row, but the file is then
     * dropped, because generate adds no file for a failed section.
     */
    public File getIdentificacao(final EntidadeTceMg entidadeMg, final TceMgParameters parameters) throws IOException, BusinessExceptionList {
        final List<BusinessException> exceptions = new LinkedList<>();
        final File file = SIPUtil.createTempFile("IDE.csv");
        final CSVPrinter printer = util.createCsvPrinter(file);
        // A single space fills the last column so that it is still present in the row.
        final String CONTROLE_REMESSA = " ";
        try {
            try {
                printer.print(util.getCodigoidentificador(entidadeMg, parameters.getEntidade()));
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            try {
                printer.print(util.formatCnpj(parameters.getEntidade().getIdentificador()));
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            try {
                printer.print(util.getCodigoOrgao(entidadeMg));
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            try {
                printer.print(util.getTipoOrgao(parameters.getEntidade().getTipo()));
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            printer.print(parameters.getAno());
            printer.print(parameters.getMes().getCodigo());
            // The generation date is the moment generate runs, not a date taken from the reference
            // period.
            printer.print(util.formatDate(new Date()));
            printer.print(CONTROLE_REMESSA);
            // The throw comes only after every column has been tried, and the finally still closes
            // the file.
            if (exceptions.size() > 0) {
                throw new BusinessExceptionList(exceptions);
            }
        } finally {
            printer.flush();
            printer.close();
        }
        return file;
    }

    /**
     * Writes PESSOA.csv with one row per distinct CPF among the workers selected for the period.
     * During an initial load it first writes one row that identifies the organ of the ceiling by
     * its CNPJ.
     */
    public File getPessoal(final TceMgParameters parameters) throws BusinessExceptionList, IOException {
        final String entidadeCodigo = parameters.getEntidade().getCodigo();
        final String ano = parameters.getAno();
        final String mes = parameters.getMes().getCodigo();
        List<TrabalhadorTceMgVO> trabalhadores = getTrabalhadorTceMGVOList(entidadeCodigo, ano, mes, parameters.isCargaInicial());
        // Keyed by CPF, so a person with several registrations yields one row, and for a repeated
        // CPF the VO read last wins. Rows then come out in HashMap order, not in query order.
        final Map<String, TrabalhadorTceMgVO> distinct = new HashMap<>(); //remover repetidos
        for (TrabalhadorTceMgVO vo : trabalhadores) {
            distinct.put(vo.getCpf(), vo);
        }
        trabalhadores = new ArrayList<>(distinct.values());
        final File file = SIPUtil.createTempFile("PESSOA.csv");
        final CSVPrinter printer = util.createCsvPrinter(file);
        final List<BusinessException> exceptions = new LinkedList<>();
        final char TIPO_DOCUMENTO_CPF = '1';
        try {
            // An empty result after deduplication writes the "99" declaration, not an empty file.
            if (trabalhadores.size() > 0) {
                if (parameters.isCargaInicial()) {
                    // getOrgaoDoTeto uses getSingleResult, so an entity with no tribunal record
                    // makes JPA throw NoResultException. That exception is not a BusinessException
                    // and so leaves generate.
                    final OrgaoDoTetoVO orgaoDoTeto = getOrgaoDoTeto(parameters.getEntidade().getCodigo());
                    final String CADASTRO_INICIAL = "1";
                    // Document type 2 marks the organ row, which carries a CNPJ; worker rows use
                    // type 1 with a CPF.
                    final char TIPO_DOCUMENTO_CNPJ = '2';
                    printer.print(TIPO_REGISTRO_CADASTRO); // A
                    printer.print(TIPO_DOCUMENTO_CNPJ); //  B
                    try {
                        printer.print(util.formatCnpj(orgaoDoTeto.getCnpj())); //  C
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    printer.print(SIPUtil.getSemAcento(orgaoDoTeto.getNome())); //  D
                    printer.print(" "); //  E
                    printer.print(" "); //  F
                    printer.print(CADASTRO_INICIAL); //  G
                    printer.print(" "); //  H
                    // The organ row always ends its line, so the first worker row starts on a new
                    // line.
                    printer.println();
                }
                // A line break is written only between rows, so the file ends without one. Three
                // workers, for example, give exactly two breaks.
                for (int i = 0; i < trabalhadores.size(); i++) {
                    final TrabalhadorTceMgVO vo = trabalhadores.get(i);
                    printer.print(TIPO_REGISTRO_CADASTRO); // A
                    printer.print(TIPO_DOCUMENTO_CPF); // B
                    try {
                        printer.print(util.getNroDocumento(vo)); //  C
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getNome(vo));  // D
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getSexo(vo));  // E
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getDataNascimento(vo));  // F
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    // The type is worked out from the worker, the period and the load flag, and
                    // column H's justification is derived from that type.
                    final String tipoCadastro = util.getTipoCadastro(vo, ano, mes, parameters.isCargaInicial());
                    printer.print(tipoCadastro); //  G
                    printer.print(util.getJustificativaAlteracaoPessoal(tipoCadastro)); //  H
                    if (i + 1 < trabalhadores.size()) {
                        printer.println();
                    }
                }
            } else {
                writeDeclaracaoDeInexistencia(printer);
            }
            if (exceptions.size() > 0) {
                throw new BusinessExceptionList(exceptions);
            }
        } finally {
            printer.flush();
            printer.close();
        }
        return file;
    }

    /**
     * Reads the organ of the ceiling for an entity. The tribunal-specific CNPJ and name are used
     * when set, and otherwise the entity's own identifier and name. A null base becomes 0.0. The
     * law number and date are returned as stored.
     */
    private OrgaoDoTetoVO getOrgaoDoTeto(final String codigo) {
        final String className = OrgaoDoTetoVO.class.getName();
        final String ql = new StringBuilder()
                .append("select new ").append(className).append("(coalesce(tce.cnpjOrgaoTeto, e.identificador), ")
                .append("coalesce(tce.nomeOrgaoTeto, e.nome),")
                .append("coalesce(e.calculo.basePrefeito, 0.0),")
                .append("tce.numeroDocumentoLeiTeto, ")
                .append("tce.dataLeiTeto )")
                .append("from EntidadeTceMg tce ")
                .append("left join tce.entidade e ")
                .append("where e.codigo = :entidadeCodigo ")
                .toString();
        // Exactly one row must match. No row makes JPA throw NoResultException and several rows
        // make it throw NonUniqueResultException, and neither is caught here.
        final OrgaoDoTetoVO orgaoDoTeto = em.createQuery(ql, OrgaoDoTetoVO.class)
                .setParameter("entidadeCodigo", codigo).getSingleResult();
        return orgaoDoTeto;
    }

    /**
     * Selects the entity's workers whose current position is not marked to skip sending and who
     * were not dismissed before the 2013 cutoff. A worker also has to meet one of three
     * conditions: admitted in the month; changed in the month while in normal situation or
     * dismissed on or after the first day; or, under an initial load, admitted before the last day
     * of the month while in normal situation or dismissed on or after the first day.
     */
    private List<TrabalhadorTceMgVO> getTrabalhadorTceMGVOList(final String entidade, final String ano, final String mes,
                                                               final Boolean cargaInicial) {
        final String className = TrabalhadorTceMgVO.class.getName();
        // The correlated subquery finds the earliest admission across every registration that
        // shares the CPF, ignoring registrations dismissed before the cutoff. Grouping by columns
        // 1 to 7 and 10 reduces the rest to min admission and max change time.
        final String jpql = new StringBuilder()
                .append("select new ").append(className).append("(t.matricula, ")
                .append("t.trabalhadorPK.registro, ")
                .append("t.documentosPessoais.cpf, ")
                .append("t.nome, ")
                .append("t.dadosPessoais.caracteristicasFisicas.sexo, ")
                .append("t.dataNascimento, ")
                .append("(")
                .append("\tselect min(_t.dataAdmissao) from Trabalhador _t ")
                .append("\twhere ")
                .append("\t_t.documentosPessoais.cpf = t.documentosPessoais.cpf ")
                .append("\tand (_t.dataDemissao is null or _t.dataDemissao >= '01.01.2013') ")
                .append("), ")
                .append("min(t.dataAdmissao), ")
                .append("max(t.dataHoraAlteracao), ")
                .append("tcet.registroTce) ")
                .append("from Trabalhador t ")
                .append("left join t.cargoAtual ca ")
                .append("left join ca.tceMg tce ")
                .append("left join t.sipMgTrabalhador tcet ")
                .append("where ")
                .append("t.entidade.codigo = :entidadeCodigo ")
                .append("and (tce.enviarTce is null or tce.enviarTce = true)")
                .append("and (t.dataDemissao is null or t.dataDemissao >= '01.01.2013') ")
                .append("and (")
                .append("\t(t.dataAdmissao between :primeiroDiaMes and :ultimoDiaMes) ")
                .append("\tor (")
                .append("\t\tt.dataHoraAlteracao between :primeiroDiaMes and :ultimoDiaMes ")
                .append("\t\tand (t.situacao = :normal or t.dataDemissao >= :primeiroDiaMes)")
                .append("\t) ")
                .append("\tor (")
                .append("\t\t(true = :cargaInicial or true = :cargaInicialLayout2018 )")
                .append("\t\tand t.dataAdmissao < :ultimoDiaMes ")
                .append("\t\tand (t.situacao = :normal or t.dataDemissao >= :primeiroDiaMes)")
                .append("\t) ")
                .append(") ")
                .append("group by 1,2,3,4,5,6,7,10 ")
                .toString();
        return em.createQuery(jpql, TrabalhadorTceMgVO.class)
                .setParameter("entidadeCodigo", entidade)
                .setParameter("normal", TrabalhadorSituacao.NORMAL.getCodigo())
                .setParameter("primeiroDiaMes", SIPDateUtil.getFirstDateOfMonth(ano, mes))
                .setParameter("ultimoDiaMes", SIPDateUtil.getLastDateOfMonth(ano, mes))
                .setParameter("cargaInicial", cargaInicial)
                .setParameter("cargaInicialLayout2018", ano.equals("2018") && mes.equals("01"))
                .getResultList();
    }

    /**
     * Writes VIAP.csv from the same worker query as PESSOA but without the CPF deduplication, so
     * each returned registration gives its own row. Outside an initial load, only workers admitted
     * within the reference dates are kept.
     */
    private File getAgentePublico(final TceMgParameters parameters) throws IOException, BusinessExceptionList {
        final String entidadeCodigo = parameters.getEntidade().getCodigo();
        final String ano = parameters.getAno();
        final String mes = parameters.getMes().getCodigo();
        List<TrabalhadorTceMgVO> trabalhadores = getTrabalhadorTceMGVOList(entidadeCodigo, ano, mes, parameters.isCargaInicial());
        trabalhadores = filterTrabalhadoresByDataAdmissao(trabalhadores, parameters);
        final File file = SIPUtil.createTempFile("VIAP.csv");
        // try-with-resources closes the printer even when the exception list is thrown from inside
        // the block.
        try (final CSVPrinter printer = util.createCsvPrinter(file)) {
            if (trabalhadores.size() > 0) {
                List<BusinessException> exceptions = new LinkedList<>();
                for (int i = 0; i < trabalhadores.size(); i++) {
                    final TrabalhadorTceMgVO vo = trabalhadores.get(i);
                    printer.print(TIPO_REGISTRO_CADASTRO); // A
                    try {
                        printer.print(util.getNroDocumento(vo)); //  B
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    printer.print(vo.getMatricula().toString()); // C
                    // The tribunal-side registration is preferred and the internal one is the
                    // fallback. AFAST and FLPGO use the same rule.
                    printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce());   // D
                    // The break goes only between rows, so the last row has no line terminator.
                    if (i + 1 < trabalhadores.size()) {
                        printer.println();
                    }
                }
                if (exceptions.size() > 0) {
                    throw new BusinessExceptionList(exceptions);
                }
            } else {
                writeDeclaracaoDeInexistencia(printer);
            }
            printer.flush();
        }
        return file;
    }

    /**
     * Keeps a worker when its admission date falls within the reference start and end according to
     * SIPDateUtil.isBetween. During an initial load it keeps every worker whatever the date. An
     * empty input gives an empty list.
     */
    public List<TrabalhadorTceMgVO> filterTrabalhadoresByDataAdmissao(
            final List<TrabalhadorTceMgVO> allTrabalhadores,
            final TceMgParameters parameters) {
        final List<TrabalhadorTceMgVO> filtrados = new LinkedList<>();
        for (final TrabalhadorTceMgVO vo : allTrabalhadores) {
            final Date dataInicio = parameters.getDataInicioReferencia();
            final Date dataFim = parameters.getDataFimReferencia();
            if (SIPDateUtil.isBetween(vo.getDataAdmissao(), dataInicio, dataFim) || parameters.isCargaInicial()) {
                filtrados.add(vo);
            }
        }
        return filtrados;
    }

    /**
     * Writes AFAST.csv: record-10 rows for absences that start in the period, then record-20 rows
     * for return dates changed in the period. Errors from the first part are held back so the
     * change rows are still written before the throw.
     */
    private File getAfastamento(final TceMgParameters parameters) throws IOException, BusinessExceptionList {
        final File file = SIPUtil.createTempFile("AFAST.csv");
        try (final CSVPrinter printer = util.createCsvPrinter(file)) {
            final List<BusinessException> exceptions = new LinkedList<>();
            try {
                writeAfastamentos(parameters, printer);
            } catch (BusinessExceptionList list) {
                exceptions.addAll(list.getExceptions());
            }
            writeChangesOnAfastamentos(parameters, printer);
            if (!exceptions.isEmpty()) {
                throw new BusinessExceptionList(exceptions);
            }
            // The length is checked while the printer is still open. This works because both
            // writers flush after every row, so zero bytes really means no rows were written and
            // "99" is the only content.
            if (file.length() == 0) {
                writeDeclaracaoDeInexistencia(printer);
            }
        }
        return file;
    }

    /**
     * Writes one row per absence in columns A to G. Each validated date and type is tried
     * separately and the errors are thrown together after the loop. Each row ends with a line
     * break, unlike most other sections.
     */
    private void writeAfastamentos(final TceMgParameters parameters, final CSVPrinter printer) throws IOException, BusinessExceptionList {
        final List<BusinessException> exceptions = new LinkedList<>();
        for (AfastamentoTceMgVo vo : getAfastamentos(parameters)) {
            printer.print(TIPO_REGISTRO_CADASTRO); // A
            printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce()); //  B
            printer.print(vo.getMovimentoSefipId()); //  C
            try {
                printer.print(util.getDataInicioAfastamento(vo)); //  D
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            try {
                printer.print(util.getDataRetornoAfastamento(vo)); //  E
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            try {
                printer.print(util.getTipoAfastamento(vo)); //  F
            } catch (BusinessException e) {
                exceptions.add(e);
            }
            // Absence type "99" gets the description "Outros" in column G, and every other type
            // gets a blank.
            if (vo.getTipoafastamento() != null && vo.getTipoafastamento().equals("99")) {
                printer.print("Outros"); //  G
            } else {
                printer.print(" "); //  G
            }
            printer.println();
            // The flush after each row is what lets getAfastamento rely on file.length.
            printer.flush();
        }
        if (exceptions.size() > 0) {
            throw new BusinessExceptionList(exceptions);
        }
    }

    /**
     * Selects absence movements with cause code '97' for non-retired workers whose situation is
     * not '6' or '2'. A movement qualifies when it starts inside the reference dates, or, when the
     * 2018 initial-load flag is set, when it started before the start of 2018 and ends on or after
     * it.
     */
    private List<AfastamentoTceMgVo> getAfastamentos(final TceMgParameters parameters) {
        final String className = AfastamentoTceMgVo.class.getName();
        final String jpql = new StringBuilder()
                .append("select new ").append(className).append("(ms.id as movimentoSefipId, ")
                .append("t.trabalhadorPK.registro as registro, ")
                .append("ca.tipoAfastamentoTceMg as tipoAfastamentoTce, ")
                .append("ms.dataInicio as dataInicio, ")
                .append("ms.dataFim as dataFim, ")
                .append("tcet.registroTce as registroTce) ")
                .append("from Trabalhador t ")
                .append("join t.movimentoSefipList ms ")
                .append("join ms.codigoAfastamento ca ")
                .append("left join t.sipMgTrabalhador tcet ")
                .append("where t.entidade.codigo = :entidadeCodigo ")
                .append("and t.situacao not in ('6', '2') ")
                .append("and (")
                .append("   (ms.dataInicio between :dataInicio and :dataFim) ")
                .append("   or ")
                .append("   (ms.dataInicio < '01.01.2018' and ms.dataFim >= '01.01.2018' and true = :isCargaInicial2018) ")
                .append(")")
                .append("and ms.causaCodigo = '97' ")
                .append("and (t.aposentado = false or t.aposentado is null)")
                .toString();
        return em.createQuery(jpql, AfastamentoTceMgVo.class)
                .setParameter("entidadeCodigo", parameters.getEntidade().getCodigo())
                .setParameter("dataInicio", parameters.getDataInicioReferencia())
                .setParameter("dataFim", parameters.getDataFimReferencia())
                .setParameter("isCargaInicial2018", parameters.isCargaInicial2018())
                .getResultList();
    }

    /**
     * Loads one movement by id under the same entity, situation, cause and retirement filters as
     * getAfastamentos, but with no date window. It returns null when the movement does not pass
     * them. The registration comes from the movement, not from the worker key.
     */
    private AfastamentoTceMgVo findAfastamentoById(final Integer movimentoSefipId, final String entidadeCodigo) {
        final String jpql = new StringBuilder()
                .append("select new ").append(AfastamentoTceMgVo.class.getName()).append("(ms.id as movimentoSefipId, ")
                .append("ms.registro as registro, ")
                .append("ca.tipoAfastamentoTceMg as tipoAfastamentoTce, ")
                .append("ms.dataInicio as dataInicio, ")
                .append("ms.dataFim as dataFim, ")
                .append("tcet.registroTce as registroTce) ")
                .append("from MovimentoSefip ms ")
                .append("left join ms.codigoAfastamento ca ")
                .append("left join ms.trabalhador t ")
                .append("left join t.sipMgTrabalhador tcet ")
                .append("where ms.id = :movimentoSefipId ")
                .append("and t.entidade.codigo = :entidadeCodigo ")
                .append("and t.situacao not in ('6', '2') ")
                .append("and ms.causaCodigo = '97' ")
                .append("and (t.aposentado = false or t.aposentado is null)")
                .toString();
        try {
            return em.createQuery(jpql, AfastamentoTceMgVo.class)
                    .setParameter("movimentoSefipId", movimentoSefipId)
                    .setParameter("entidadeCodigo", entidadeCodigo).getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Turns each logged change of a return date in the reported month into a record-20 row, but
     * only when the movement still passes the filters and its current return date falls in the
     * reported month and year.
     */
    private void writeChangesOnAfastamentos(final TceMgParameters parameters, final CSVPrinter printer) throws IOException {
        final String TIPO_REGISTRO = "20";
        for (Siplog log : getLogAlteracaoDataRetornoAfastamento(parameters)) {
            // o texto do log traz o id do movimento e a data de retorno antiga e nova
            final String movimentoSefipIdRegex = "ITEM=([\\d+]+)";
            final Matcher movimentoSefipIdMatcher = util.getMatcher(movimentoSefipIdRegex, log.getText());
            if (movimentoSefipIdMatcher.find()) {
                String movimentoSefipId = movimentoSefipIdMatcher.group(1);
                // A null result means the movement belongs to another entity or fails the filters,
                // and then no row is written.
                final AfastamentoTceMgVo vo = findAfastamentoById(Integer.valueOf(movimentoSefipId), parameters.getEntidade().getCodigo());
                // Calendar.MONTH is zero based. A return date of 15/03/2018 gives 2, and the
                // increment turns it into 3 to compare with the month code. A return in another
                // year gives 0.
                int mesRetorno = 0;
                if (vo != null) {
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTime(vo.getDataRetorno());
                    mesRetorno = calendar.get(Calendar.MONTH);
                    mesRetorno++;
                    if (!Integer.valueOf(parameters.getAno()).equals(calendar.get(Calendar.YEAR)))
                        mesRetorno = 0;
                }
                // A change logged this month that moves the return into a different month writes
                // nothing, because mesRetorno then differs from the reported month code.
                if (vo != null && (mesRetorno == parameters.getMes().getCodigoInt())) {
                    // The text must look like "DTALTA -> Velho=dd/mm/yyyy -> Novo=dd/mm/yyyy".
                    // Each dot accepts any character, so only the shape is checked. Group 2 holds
                    // the new date.
                    final String regex = "DTALTA -> Velho=(..\\/..\\/....) -> Novo=(..\\/..\\/....)";
                    final Matcher matcher = util.getMatcher(regex, log.getText());
                    if (matcher.find()) {
                        final String dataAntecipada = matcher.group(2);
                        // A change row has four columns: record type 20, the registration, the
                        // movement id and the new return date.
                        printer.print(TIPO_REGISTRO);
                        printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce()); //  B
                        printer.print(vo.getMovimentoSefipId());
                        // The new date (Novo) is written with its slashes stripped, so
                        // "10/03/2018" becomes "10032018".
                        printer.print(dataAntecipada.replace("/", ""));
                        printer.println();
                        printer.flush();
                    }
                }
            }
        }
    }

    /**
     * Reads Siplog entries with tableId 23 and action 1 whose date falls in the reported year and
     * month. The month code is parsed as a number, so "03" becomes 3.
     */
    private List<Siplog> getLogAlteracaoDataRetornoAfastamento(final TceMgParameters parameters) {
        String ql = "select s FROM Siplog s where s.tableId = 23 and s.action = 1 and EXTRACT (YEAR FROM s.date) = :ano AND EXTRACT (MONTH FROM s.date) = :mes ";
        return em.createQuery(ql, Siplog.class)
                .setParameter("ano", Integer.valueOf(parameters.getAno()))
                .setParameter("mes", Integer.valueOf(parameters.getMes().getCodigo()))
                .getResultList();
    }

    /**
     * Writes TEREM.csv. An initial load writes one row from the stored base of the organ of the
     * ceiling, with column H blank. Otherwise it writes one row for each Siplog entry whose text
     * holds a BASEPREFEITO change, using the new value. In that case column H is the day before
     * the reference start.
     */
    public File getTetoRenumeratorio(final TceMgParameters parameters) throws IOException, BusinessExceptionList {
        final List<BusinessException> exceptions = new LinkedList<>();
        final File file = SIPUtil.createTempFile("TEREM.csv");
        final CSVPrinter printer = util.createCsvPrinter(file);
        try {
            // Only this branch uses the stored value of the ceiling. The other branch uses only
            // values parsed from logs and writes "99" when none is found.
            if (parameters.isCargaInicial()) {
                printer.print(TIPO_REGISTRO_CADASTRO); //  A
                final OrgaoDoTetoVO orgaoDoTeto = getOrgaoDoTeto(parameters.getEntidade().getCodigo());
                try {
                    printer.print(util.formatCnpj(orgaoDoTeto.getCnpj())); //  B
                } catch (BusinessException e) {
                    exceptions.add(e);
                }
                try {
                    printer.print(util.getValorTeto(orgaoDoTeto.getValorDoTeto())); //  C
                } catch (BusinessException e) {
                    exceptions.add(e);
                }
                final String tipoCadastro = util.getTipoCadastroTetoRemuneratorio(parameters);
                printer.print(tipoCadastro); // D
                printer.print(util.formatDate(parameters.getDataInicioReferencia())); // E
                try {
                    printer.print(util.getNumeroLeiAutorizativa(orgaoDoTeto)); // F
                } catch (BusinessException e) {
                    exceptions.add(e);
                }
                try {
                    printer.print(util.getDataLeiAutorizativa(orgaoDoTeto)); // G
                } catch (BusinessException e) {
                    exceptions.add(e);
                }
                printer.print(" ");// H
                printer.print(util.getJustificativaAlteracaoTetoRemuneratorio(tipoCadastro)); // I
                // The throw comes after every column of the single row has been tried, and the
                // finally closes the file.
                if (exceptions.size() > 0) {
                    throw new BusinessExceptionList(exceptions);
                }
            } else {
                final List<Siplog> listLog = getLogAlteracaoBasePrefeito(parameters);
                if (!listLog.isEmpty()) {
                    boolean found = false;
                    for (Siplog log : listLog) {
                        // Both groups accept digits, dots and commas, so values in the local
                        // format, such as 12.345,67, are captured whole.
                        final String regex = "BASEPREFEITO.+Velho=([\\d\\.,]+).+Novo=([\\d\\.,]+)";
                        final Pattern pattern = Pattern.compile(regex);
                        final Matcher matcher = pattern.matcher(log.getText());
                        if (matcher.find()) {
                            // found separates rows: a line break is written before every matched
                            // row after the first, so the file has no trailing break.
                            if (found) {
                                printer.println();
                            }
                            found = true;
                            final String novo = matcher.group(2);
                            // The value is converted from the local format: "12.345,67" loses its
                            // dots to become "12345,67", then the comma becomes a dot, giving
                            // BigDecimal 12345.67.
                            final BigDecimal base = new BigDecimal(novo.replace(".", "").replace(",", "."));
                            printer.print(TIPO_REGISTRO_CADASTRO); //  A
                            // Queried again for every matching entry. It returns the same organ
                            // each time, since it depends only on the entity code.
                            final OrgaoDoTetoVO orgaoDoTeto = getOrgaoDoTeto(parameters.getEntidade().getCodigo());
                            try {
                                printer.print(util.formatCnpj(orgaoDoTeto.getCnpj())); //  B
                            } catch (BusinessException e) {
                                exceptions.add(e);
                            }
                            try {
                                printer.print(util.getValorTeto(base.doubleValue())); //  C
                            } catch (BusinessException e) {
                                exceptions.add(e);
                            }
                            final String tipoCadastro = util.getTipoCadastroTetoRemuneratorio(parameters);
                            printer.print(tipoCadastro); // D
                            printer.print(util.formatDate(parameters.getDataInicioReferencia())); // E
                            try {
                                printer.print(util.getNumeroLeiAutorizativa(orgaoDoTeto)); // F
                            } catch (BusinessException e) {
                                exceptions.add(e);
                            }
                            try {
                                printer.print(util.getDataLeiAutorizativa(orgaoDoTeto)); // G
                            } catch (BusinessException e) {
                                exceptions.add(e);
                            }
                            // Column H is the day before the reference start. A start of 1 March
                            // 2018, for example, gives 28 February 2018 before formatting.
                            printer.print(util.formatDate(DateUtils.addDays(parameters.getDataInicioReferencia(), -1)));// H
                            printer.print(util.getJustificativaAlteracaoTetoRemuneratorio(tipoCadastro)); // I
                            // This check runs inside the loop, so the first matched row with a bad
                            // field stops processing. Later log entries are then not written.
                            if (exceptions.size() > 0) {
                                throw new BusinessExceptionList(exceptions);
                            }
                        }
                    }
                    // Log entries exist but none matched the pattern, so the section still needs
                    // the "99" declaration.
                    if (!found) {
                        writeDeclaracaoDeInexistencia(printer);
                    }
                } else {
                    writeDeclaracaoDeInexistencia(printer);
                }
            }
        } finally {
            printer.flush();
            printer.close();
        }
        return file;
    }

    /**
     * The same month filter as the absence log, but for Siplog entries with tableId 1.
     */
    private List<Siplog> getLogAlteracaoBasePrefeito(final TceMgParameters parameters) {
        String ql = "select s FROM Siplog s where s.tableId = 1 and s.action = 1 and EXTRACT (YEAR FROM s.date) = :ano AND EXTRACT (MONTH FROM s.date) = :mes ";
        return em.createQuery(ql, Siplog.class)
                .setParameter("ano", Integer.valueOf(parameters.getAno()))
                .setParameter("mes", Integer.valueOf(parameters.getMes().getCodigo()))
                .getResultList();
    }

    /**
     * Writes FLPGO.csv. Each merged payroll line gives one header row in columns A to Z, followed
     * by its detail rows. Both the lines and the details are loaded up front, and the details are
     * grouped by key so each header finds its own in one map lookup.
     */
    public File getFolhaPagamentoOrgao(final TceMgParameters parameters)
            throws BusinessExceptionList, IOException {
        final List<FolhaPagamentoOrgaoTceMgVO> items = getFolhasDePagamentos(parameters);
        final Map<String, List<DetalhamentoFolhaPagamentoTceMgVO>> detalhesMapped = getDetalhesDaFolhaDePagamentoMapped(parameters);
        final File file = SIPUtil.createTempFile("FLPGO.csv");
        final CSVPrinter printer = util.createCsvPrinter(file);
        try {
            // Column C always carries the regime code 'C'.
            final char REGIME_CIVIL = 'C';
            final List<BusinessException> exceptions = new LinkedList<>();
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    final FolhaPagamentoOrgaoTceMgVO vo = items.get(i);
                    printer.print(TIPO_REGISTRO_CADASTRO); // A
                    printer.print(vo.getRegistroTce() == null ? vo.getRegistro() : vo.getRegistroTce()); // B
                    printer.print(REGIME_CIVIL); //  C
                    String tipoDePagamento = util.getTipoPagamentoFolha(vo);
                    printer.print(tipoDePagamento); // D
                    printer.print(util.getDescricaoDoTipoDePagamentoExtra(vo)); // E
                    printer.print(util.getSituacaoServidor(vo)); // F
                    printer.print(util.getDscSituacao()); // G
                    // Column H holds a concession date only for situations "P" and "I", and every
                    // other situation gets a blank.
                    if (util.getSituacaoServidor(vo).equals("P") || util.getSituacaoServidor(vo).equals("I")) {
                        printer.print(util.getDataConcessaoAposentadoriaOuPensao(vo)); // H
                    } else {
                        printer.print(" "); // H
                    }
                    try {
                        printer.print(util.getCargo(vo)); // I
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    printer.print(util.getCargoCbo(vo)); // J
                    try {
                        printer.print(util.getTipoCargo(vo)); // K
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getDescricaoDaSiglaDoCargo(vo)); // L
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getDescricaoDoTipoAgentePolitico(vo)); // M
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getRequisitoCargo(vo)); // N
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    try {
                        printer.print(util.getDescricaoRequisitoCargo(vo)); // O
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    printer.print(util.getCessao(vo)); // P
                    // Column Q, the division name, goes through blankIfPensionista, so pensioner
                    // rows do not carry it.
                    printer.print(util.blankIfPensionista(vo, vo.getNomeDivisao())); // Q
                    try {
                        printer.print(util.getCargaHorariaSemanal(vo)); // R
                    } catch (BusinessException e) {
                        exceptions.add(e);
                    }
                    // Columns S, T and V come from the private date helpers below. A null date
                    // prints as blank.
                    printer.print(util.formatDateBlankIfNull(getDataExercicioCargo(vo))); // S
                    printer.print(util.formatDateBlankIfNull(getDataAdmissaoComissao(vo))); // T
                    printer.print(util.getDataExclusao(vo)); // U
                    printer.print(util.formatDateBlankIfNull(getDataExclusaoComissionado(parameters, vo))); // V
                    printer.print(util.formatDecimal(vo.getTotalProventos())); // W
                    printer.print(util.formatDecimal(vo.getDeducoesObrigatorias())); // X
                    // Column Y is the net amount. For example, proventos 3500.00 minus deductions
                    // 420.50 gives 3079.50 before formatDecimal.
                    printer.print(util.formatDecimal(vo.getTotalProventos() - vo.getDeducoesObrigatorias())); // Y
                    printer.print(util.getNaturezaDoSaldoLiquido(vo)); // Z
                    // The key joins entity code, registration and payment type with no separator.
                    // For example "001", "123" and "M" give "001123M". Details attach only when
                    // this string equals a key built by getDetalhesDaFolhaDePagamentoMapped.
                    final String key = parameters.getEntidade().getCodigo() + vo.getRegistro() + tipoDePagamento;
                    if (detalhesMapped.containsKey(key)) {
                        // The try wraps the whole loop, so the first failing detail skips the
                        // remaining details of that header.
                        try {
                            for (DetalhamentoFolhaPagamentoTceMgVO detalhe : detalhesMapped.get(key)) {
                                // Each detail row starts on its own line after the header or after
                                // the previous detail.
                                printer.println();
                                printer.print(detalhe.getTipoDeRegistro()); // A
                                printer.print(detalhe.getTipoDePagamento()); // B
                                printer.print(detalhe.getRegistroTce() == null ? detalhe.getRegistro() : detalhe.getRegistroTce()); // C
                                printer.print(util.getCodigoNaturezaRubricaESocial(detalhe)); // D
                                printer.print(util.getDescricaoNaturezaRubricaESocial(detalhe)); // E
                                printer.print(util.formatDecimal(detalhe.getSoma())); // F
                            }
                        } catch (BusinessException e) {
                            exceptions.add(e);
                        }
                    }
                    // Breaks go only between headers, so the file ends without a line terminator.
                    if (i + 1 < items.size()) {
                        printer.println();
                    }
                }
            } else {
                writeDeclaracaoDeInexistencia(printer);
            }
            if (exceptions.size() > 0) {
                throw new BusinessExceptionList(exceptions);
            }
        } finally {
            printer.flush();
            printer.close();
        }
        return file;
    }

    /**
     * Column T date. Only commissioned workers not in situation "I" get one: their latest position
     * date, or else their admission date.
     */
    private Date getDataAdmissaoComissao(final FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.isComissionado() && !util.getSituacaoServidor(vo).equals("I")) {
            return SIPDateUtil.coalesce(vo.getDataAdmissaoUltimoCargo(), vo.getDataAdmissao());
        }
        return null;
    }

    /**
     * Column S date. Situation "P" is blank. Situation "I" uses the retirement concession date, or
     * else admission. Workers who started in an effective position type use their original
     * admission. All other workers use their latest position date, or else admission.
     */
    private Date getDataExercicioCargo(FolhaPagamentoOrgaoTceMgVO vo) {
        if (util.getSituacaoServidor(vo).equals("P")) {
            return null;
        } else if (util.getSituacaoServidor(vo).equals("I")) {
            return SIPDateUtil.coalesce(vo.getDataConcessaoAposentadoria(), vo.getDataAdmissao());
        } else if (TrabalhadorTipoCargo.getCodigoTiposDeEfetivos().contains(vo.getTipoCargoInicial())) {
            return vo.getDataAdmissao();
        }
        return SIPDateUtil.coalesce(vo.getDataAdmissaoUltimoCargo(), vo.getDataAdmissao());
    }

    /**
     * Column V date. Workers in situation "I" get none. Otherwise the result is the first non-null
     * of the three lookups, in the order listed. Java evaluates all three arguments first, so each
     * header row runs all three queries.
     */
    private Date getDataExclusaoComissionado(TceMgParameters parameters, FolhaPagamentoOrgaoTceMgVO vo) {
        if (util.getSituacaoServidor(vo).equals("I")) {
            return null;
        }
        return SIPDateUtil.coalesce(getDataExclusaoComissionadoPorDemissao(parameters, vo),
                getDataExclusaoEfetivosEmComissaoPorMudancaDeCargo(parameters, vo),
                getDataExclusaoComissionadoPorMudancaDeCargo(parameters, vo));
    }

    /**
     * Dismissal date of a worker who started in a commission position, when it falls within the
     * reference dates and the worker's current position is the payroll position. No row gives
     * null; more than one row would make JPA throw NonUniqueResultException, which is not caught.
     */
    private Date getDataExclusaoComissionadoPorDemissao(TceMgParameters parameters, FolhaPagamentoOrgaoTceMgVO vo) {
        String ql = "select t.dataDemissao from Trabalhador t where "
                + "t.trabalhadorPK.entidade = :entidade and "
                + "t.trabalhadorPK.registro = :registro and "
                + "t.tipoCargoInicial = :comissionado and "
                + "t.dataDemissao between :inicio and :fim and "
                + "t.cargoAtualCodigo = :cargoDaFolha ";
        try {
            return em.createQuery(ql, Date.class)
                    .setParameter("entidade", parameters.getEntidade().getCodigo())
                    .setParameter("registro", vo.getRegistro())
                    .setParameter("comissionado", TrabalhadorTipoCargo.COMISSAO_CONFIANCA.getCodigo())
                    .setParameter("inicio", parameters.getDataInicioReferencia())
                    .setParameter("fim", parameters.getDataFimReferencia())
                    .setParameter("cargoDaFolha", vo.getCargoDaFolha()).getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Date a worker who did not start in commission left the payroll position, when that position
     * differs from the starting one. The effective date is the first non-null of exercise,
     * possession and document dates. It must fall within the reference dates, and the earliest
     * match is returned.
     */
    private Date getDataExclusaoEfetivosEmComissaoPorMudancaDeCargo(TceMgParameters parameters, FolhaPagamentoOrgaoTceMgVO vo) {
        String ql = "select coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) from HistoricoTrabalhadorCargo h "
                + "left join h.trabalhador t "
                + "where "
                + "h.entidadeCodigo = :entidade and "
                + "h.registro = :registro and "
                + "t.tipoCargoInicial <> :comissionado and "
                + "h.cargoAnteriorCodigo <> t.cargoInicialCodigo and "
                + "h.cargoAnteriorCodigo = :cargoDaFolha and "
                + "coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) between :inicio and :fim "
                + "order by coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) ";
        final List<Date> resultList = em.createQuery(ql, Date.class)
                .setParameter("entidade", parameters.getEntidade().getCodigo())
                .setParameter("registro", vo.getRegistro())
                .setParameter("comissionado", TrabalhadorTipoCargo.COMISSAO_CONFIANCA.getCodigo())
                .setParameter("inicio", parameters.getDataInicioReferencia())
                .setParameter("fim", parameters.getDataFimReferencia())
                .setParameter("cargoDaFolha", vo.getCargoDaFolha())
                .getResultList();
        if (resultList.isEmpty()) {
            return null;
        }
        return resultList.get(0);
    }

    /**
     * Same lookup as the previous method, but for workers who started in commission, and with no
     * check against the starting position.
     */
    private Date getDataExclusaoComissionadoPorMudancaDeCargo(TceMgParameters parameters, FolhaPagamentoOrgaoTceMgVO vo) {
        String ql = "select coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) from HistoricoTrabalhadorCargo h "
                + "left join h.trabalhador t "
                + "where "
                + "h.entidadeCodigo = :entidade and "
                + "h.registro = :registro and "
                + "t.tipoCargoInicial = :comissionado and "
                + "h.cargoAnteriorCodigo = :cargoDaFolha and "
                + "coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) between :inicio and :fim "
                + "order by coalesce(h.dataExercicio, h.dataPosse, h.dataDocumento) ";
        final List<Date> resultList = em.createQuery(ql, Date.class)
                .setParameter("entidade", parameters.getEntidade().getCodigo())
                .setParameter("registro", vo.getRegistro())
                .setParameter("comissionado", TrabalhadorTipoCargo.COMISSAO_CONFIANCA.getCodigo())
                .setParameter("inicio", parameters.getDataInicioReferencia())
                .setParameter("fim", parameters.getDataFimReferencia())
                .setParameter("cargoDaFolha", vo.getCargoDaFolha())
                .getResultList();
        if (resultList.isEmpty()) {
            return null;
        }
        return resultList.get(0);
    }

    /**
     * Loads payroll bases from the month's references with situation 0. Each base must have an
     * entity key, a position marked to send, and positive proventos or discounts. The subquery
     * takes the latest effective position date for the payroll position up to the reference's last
     * day.
     */
    private List<FolhaPagamentoOrgaoTceMgVO> getFolhasDePagamentos(final TceMgParameters parameters) {
        final String className = FolhaPagamentoOrgaoTceMgVO.class.getName();
        final String jpql = new StringBuilder()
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
                .append("t.dataDemissao as dataDesligamento, ")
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
                .append("tcet.registroTce) ")
                .append("from Referencia r ")
                .append("left join r.basesList b ")
                .append("left join b.trabalhador t ")
                .append("left join b.divisao d ")
                .append("left join t.aposentadoInativo a ")
                .append("left join b.cargo c ")
                .append("left join c.instrucaoExigida i ")
                .append("left join c.tceMg tc ")
                .append("left join t.sipMgTrabalhador tcet ")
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

        // Lines are merged by reduced person code. The first line read for a code is kept, and
        // later lines are added into it through sum. Because of the query's order by registration
        // and reference type, that first line is the lowest reference type. The TreeMap then
        // returns the merged lines sorted by code.
        final Map<String, FolhaPagamentoOrgaoTceMgVO> distinct = new TreeMap<>();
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
     * Groups the detail rows by their getKey value. Within each list the query's order is kept, so
     * rows print per header in the order the query returned them.
     */
    private Map<String, List<DetalhamentoFolhaPagamentoTceMgVO>> getDetalhesDaFolhaDePagamentoMapped(
            final TceMgParameters parameters) {
        // Builds the lists lazily: a key gets a new list the first time it appears, and later rows
        // are appended to that list.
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
     * Sums movement values per entity, registration, remuneration type, event and reference type
     * for the month's references with situation 0. Events whose classification is hidden in the
     * movement view are left out. Reference type 1 maps to payment type M, types 4 and 5 map to D,
     * and every other type maps to E.
     */
    private List<DetalhamentoFolhaPagamentoTceMgVO> findDetalhesDaFolhaDePagamento(final TceMgParameters parameters) {
        final String name = DetalhamentoFolhaPagamentoTceMgVO.class.getName();
        final String jpql = new StringBuilder()
                .append("SELECT NEW ").append(name).append("(m.entidadeCodigo as empresa,")
                .append("m.registro as registro,")
                .append("tc.tipoRemuneracao as tipoRemuneracao, ")
                .append("e.eventoPK.codigo as codigoEvento, ")
                .append("e.nome as nomeEvento, ")
                .append("e.naturezaEvento as naturezaEvento, ")
                .append("cast(e.classificacaoESocialId as string) as codigoNaturezaRubricaEsocial, ")
                .append("es.descricao as descricaoNaturezaRubricaEsocial, ")
                .append("case ")
                .append("   when r.tipo = '1' then 'M' ")
                .append("   when r.tipo in ('4', '5') then 'D' ")
                .append("   else 'E' ")
                .append("end as tipoDePagamento, ")
                .append("sum(m.valor) as soma, ")
                .append("r.tipo as codTipoReferencia, ")
                .append("tcet.registroTce as registroTce) ")
                .append("FROM Referencia r ")
                .append("LEFT JOIN r.movimentoList m ")
                .append("LEFT JOIN m.evento e  ")
                .append("LEFT JOIN e.classificacaoESocial es ")
                .append("LEFT JOIN e.tceMg tc ")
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
     * Writes RESPINF.csv with the responsible person's CPF and the reference start and end dates.
     * The person is validated before the file exists, so a validation failure leaves no temp file
     * behind. The CPF is printed as stored, without the formatting the other sections apply.
     */
    public File getResponsavel(TceMgParameters parameters) throws IOException, BusinessExceptionList {
        final String entidadeCodigo = parameters.getEntidade().getCodigo();
        final Responsavel responsavel = parametrosService.getResponsavelInformacaoEletronica(entidadeCodigo);
        util.validaResponsavel(responsavel, entidadeCodigo);
        final File file = SIPUtil.createTempFile("RESPINF.csv");
        final CSVPrinter printer = util.createCsvPrinter(file);
        try {
            printer.print(responsavel.getCpf()); //  A
            printer.print(util.formatDate(parameters.getDataInicioReferencia())); //  B
            printer.print(util.formatDate(parameters.getDataFimReferencia())); //  C
        } finally {
            printer.flush();
            printer.close();
        }
        return file;
    }
}
