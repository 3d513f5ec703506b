/*
 * Builds a monthly payroll remittance as a set of CSV files and zips them under a name built from
 * the entity's TCE-MG codes, month and year. The files cover identification, people, pay ceiling,
 * payroll per person, the responsible person and remarks. generate calls each section writer in
 * turn. Each writer queries through the shared EntityManager, formats fields through the shared
 * TceMg2017ServiceUtil, collects field-level BusinessExceptions instead of stopping at the first,
 * and throws them as one BusinessExceptionList per section. When any section reports errors, the
 * caller gets a PDF listing them instead of the zip; two further methods read and delete the
 * newest IntegracaoTceMg record.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2017;

import br.com.zalleto.sip.business.api.CadastroEntidadeService;
import br.com.zalleto.sip.business.api.CadastroParametroService;
import br.com.zalleto.sip.business.util.builder.ReportBuilder;
import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.commons.util.Zips;
import br.com.zalleto.sip.persistence.entity.EntidadeTceMg;
import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import br.com.zalleto.sip.persistence.entity.EventoNatureza;
import br.com.zalleto.sip.persistence.entity.IntegracaoTceMg;
import br.com.zalleto.sip.persistence.entity.Responsavel;
import br.com.zalleto.sip.persistence.entity.Siplog;
import br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao;
import br.com.zalleto.sip.persistence.vo.DetalhamentoFolhaPagamentoTceMgVO;
import br.com.zalleto.sip.persistence.vo.FolhaPagamentoOrgaoTceMgVO;
import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sip.persistence.vo.TrabalhadorTceMgVO;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2017.FileTceMg2017Service;
import br.gov.mg.tce.persistence.entity.TipoRemuneracaoTceMg;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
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
import javax.persistence.TypedQuery;

import net.sf.jasperreports.engine.JRException;

import org.apache.commons.csv.CSVPrinter;

/**
 * Stateless EJB whose methods run with no transaction by default; only generate and
 * limparUltimoHistoricoDeGeracao override this to REQUIRED.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class FileTceMg2017ServiceImpl implements FileTceMg2017Service {

    /**
     * Persistence context for the sipwebPU unit, used by every query method here and by the
     * removal in limparUltimoHistoricoDeGeracao.
     */
    @PersistenceContext(unitName = "sipwebPU")
    private EntityManager em;
    /**
     * Supplies the EntidadeTceMg record whose identifier and organ codes feed both the zip name
     * and the IDE file.
     */
    @EJB
    private CadastroEntidadeService entidadeService;
    /**
     * Supplies the Responsavel whose CPF is written to RESPINF.csv.
     */
    @EJB
    private CadastroParametroService parametrosService;

    /**
     * Formatting and validation helper shared by all section writers; it is created with each bean
     * instance rather than injected.
     */
    private final TceMg2017ServiceUtil util = new TceMg2017ServiceUtil();

    /**
     * Record-type code written as the first column of the main records in PESSOA, TEREM and FLPGO;
     * FLPGO detail lines use "11" and "12" instead.
     */
    private static final String TIPO_REGISTRO_CADASTRO = "10";

    /**
     * Runs inside a transaction, joining the caller's or starting one; the section writers are
     * plain calls on this instance, so their queries share it.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public File generate(final TceMgParameters parameters) throws IOException, JRException, BusinessException {

        // Loaded first because its codes are needed both for the zip name and for the IDE record.
        final EntidadeTceMg entidadeMg = this.entidadeService.getTribunalContasMg(parameters.getEntidade().getCodigo());

        // The zip goes to the shared temp directory; identifier 123, organ 01, month code 05 and
        // year 2017 give FLPG_123_01_05_2017.zip.
        final String zipName = Paths.get(SIPUtil.SIP_TEMP_DIR_PATH, String.format("FLPG_%s_%s_%s_%s.zip", entidadeMg.getCodigoIdentificador(), entidadeMg.getCodigoOrgao(), parameters.getMes().getCodigo(), parameters.getAno())).toString();

        // Collects the field errors of every section so one run reports all problems at once.
        final List<BusinessException> exceptions = new LinkedList<>();
        final List<File> files = new LinkedList<>();

        // Each section sits in its own try so a failing one does not stop the later ones; only
        // BusinessExceptionList is caught, so an IOException or a persistence exception from any
        // section ends the whole call.
        try {
            files.add(getIdentificacao(entidadeMg, parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(getPessoal(parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(getTetoRenumeratorio(parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(getFolhaPagamentoOrgao(parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        try {
            files.add(getResponsavel(parameters));
        } catch (BusinessExceptionList e) {
            exceptions.addAll(e.getExceptions());
        }
        // The remarks file has no validation, sits outside any try and is always added.
        files.add(getConsideracoes());

        // The zip is built from every file that was produced, even when errors were collected; a
        // section that threw contributes no file.
        final File compressed = Zips.compress(zipName, files);

        // With any collected error the PDF report is returned, and the zip just written is not
        // returned.
        if (exceptions.size() > 0) {
            return getArquivoInconsistencias(new BusinessExceptionList(exceptions), parameters);
        } else {
            return compressed;
        }
    }

    /**
     * Writes CONSID.csv, which holds only the "99" declaration, since no remarks are ever written.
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
     * Writes the single "99" field that declares a section has no records; writers call it when
     * their data set is empty.
     */
    private void writeDeclaracaoDeInexistencia(final CSVPrinter printer) throws IOException {
        printer.print("99");
    }

    /**
     * Writes IDE.csv as a single record: entity identifier, CNPJ of the main managing unit, organ
     * code, organ type, year, month code, generation date and a one-blank remittance control
     * field, in that order. A lookup that fails validation adds its BusinessException and leaves
     * its field out. All errors are thrown together after the record, and the finally block
     * flushes and closes the printer in both cases.
     */
    public File getIdentificacao(final EntidadeTceMg entidadeMg, final TceMgParameters parameters) throws IOException, BusinessExceptionList {
        final List<BusinessException> exceptions = new LinkedList<>();
        final File file = SIPUtil.createTempFile("IDE.csv");
        final CSVPrinter printer = util.createCsvPrinter(file);
        final String CONTROLE_REMESSA = " ";

        try {
            // IDENTIFICADOR_DO_ENTE
            try {
                // Each validated field has its own try so one failure does not hide the others.
                printer.print(util.getCodigoidentificador(entidadeMg, parameters.getEntidade()));
            }
            catch (BusinessException e) { exceptions.add(e); }

            // CNPJ_DA_PRINCIPAL_UNIDADE_GESTORA
            try { printer.print(util.formatCnpj(parameters.getEntidade().getIdentificador())); }
            catch (BusinessException e) { exceptions.add(e); }

            // COD_ORGAO_ENTIDADE
            try {
                printer.print(util.getCodigoOrgao(entidadeMg));
            }
            catch (BusinessException e) { exceptions.add(e); }

            // TIPO_ORGAO_ENTIDADE
            try {
                printer.print(util.getTipoOrgao(parameters.getEntidade().getTipo()));
            }
            catch (BusinessException e) { exceptions.add(e); }

            // EXERCICIO
            printer.print(parameters.getAno());

            // MES_REFERENCIA
            printer.print(parameters.getMes().getCodigo());

            // DATA_GERACAO
            printer.print(util.formatDate(new Date()));

            // CONTROLE_DA_REMESSA
            printer.print(CONTROLE_REMESSA);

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
     * Writes PESSOA.csv with one record per worker from getTrabalhadorTceMGVOList. In an initial
     * load, a leading record describes the ceiling organ itself, with document type '2' (CNPJ),
     * blank sex and birth date, and registration type "1". Each worker record carries document
     * type '1' (CPF), CPF, name, sex, birth date, registration type and the justification that
     * util derives from that type.
     */
    public File getPessoal(final TceMgParameters parameters) throws BusinessExceptionList, IOException {
        final String entidadeCodigo = parameters.getEntidade().getCodigo();
        final String ano = parameters.getAno();
        final String mes = parameters.getMes().getCodigo();
        // The worker query runs before the file is created, so a persistence failure here leaves
        // no PESSOA file.
        final List<TrabalhadorTceMgVO> trabalhadores = this.getTrabalhadorTceMGVOList(entidadeCodigo, ano, mes, parameters.isCargaInicial());
        final File file = SIPUtil.createTempFile("PESSOA.csv");
        final CSVPrinter printer = util.createCsvPrinter(file);
        final List<BusinessException> exceptions = new LinkedList<>();
        final char TIPO_DOCUMENTO_CPF = '1';

        try {
            // Emptiness is checked before the initial-load branch, so a month with no workers
            // writes only "99" and never the organ record, even in an initial load.
            if (trabalhadores.size() > 0) {
                if (parameters.isCargaInicial()) {
                    // getSingleResult throws NoResultException when the entity has no matching
                    // row.
                    final OrgaoDoTetoVO orgaoDoTeto = this.getOrgaoDoTeto(parameters.getEntidade().getCodigo());
                    final String CADASTRO_INICIAL = "1";
                    final char TIPO_DOCUMENTO_CNPJ = '2';

                    // TIPO_DE_REGISTRO
                    printer.print(TIPO_REGISTRO_CADASTRO);
                    // TIPO_DOCUMENTO
                    printer.print(TIPO_DOCUMENTO_CNPJ);
                    // CNPJ
                    try {
                        printer.print(util.formatCnpj(orgaoDoTeto.getCnpj()));
                    }
                    catch (BusinessException e) { exceptions.add(e); }
                    // NOME
                    printer.print(SIPUtil.getSemAcento(orgaoDoTeto.getNome()));
                    // SEXO
                    printer.print(" ");
                    // DATA_NASCIMENTO
                    printer.print(" ");
                    // TIPO_CADASTRO
                    printer.print(CADASTRO_INICIAL);
                    // JUSTIFICATIVA_ALTERACAO_PESSOAL
                    printer.print(" ");

                    // Ends the organ record so the first worker starts on its own line.
                    printer.println();
                }

                // Indexed loop so the last record can be recognised and left without a trailing
                // newline.
                for (int i = 0; i < trabalhadores.size(); i++) {
                    final TrabalhadorTceMgVO vo = trabalhadores.get(i);

                    // TIPO_DE_REGISTRO
                    printer.print(TIPO_REGISTRO_CADASTRO);

                    // TIPO_DOCUMENTO
                    printer.print(TIPO_DOCUMENTO_CPF);

                    // CPF
                    try {
                        printer.print(util.getNroDocumento(vo));
                    }
                    catch (BusinessException e) { exceptions.add(e); }

                    // NOME
                    try {
                        printer.print(util.getNome(vo));
                    }
                    catch (BusinessException e) { exceptions.add(e); }

                    // SEXO
                    try {
                        printer.print(util.getSexo(vo));
                    }
                    catch (BusinessException e) { exceptions.add(e); }

                    // DTA_NASCIMENTO
                    try {
                        printer.print(util.getDataNascimento(vo));
                    }
                    catch (BusinessException e) { exceptions.add(e); }

                    // TIPO_CADASTRO
                    final String tipoCadastro = util.getTipoCadastro(vo, ano, mes, parameters.isCargaInicial());
                    // Computed once and reused, because the justification in the next field
                    // depends on it.
                    printer.print(tipoCadastro);

                    // JUSTIFICATIVA_ALTERACAO_PESSOAL
                    printer.print(util.getJustificativaAlteracaoPessoal(tipoCadastro));

                    // Newline only between records; three workers give two newlines.
                    if (i + 1 < trabalhadores.size()) {
                        printer.println();
                    }
                }
            }
            else {
                writeDeclaracaoDeInexistencia(printer);
            }

            // Errors from all workers are collected first and thrown once, after the whole file
            // has been written.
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
     * Returns the CNPJ, name and ceiling base used in PESSOA and TEREM. Each value prefers the
     * organ-specific field on EntidadeTceMg and falls back to the linked entity's identifier, name
     * and calculation base, with 0.0 when the base is null. getSingleResult throws
     * NoResultException when no row matches and NonUniqueResultException when more than one does.
     */
    private OrgaoDoTetoVO getOrgaoDoTeto(final String codigo) {
        final String className = OrgaoDoTetoVO.class.getName();
        final String ql = new StringBuilder()
                .append("select new ").append(className).append("(coalesce(tce.cnpjOrgaoTeto, e.identificador), ")
                .append("coalesce(tce.nomeOrgaoTeto, e.nome),")
                .append("coalesce(e.calculo.basePrefeito, 0.0) )")
                .append("from EntidadeTceMg tce ")
                .append("left join tce.entidade e ")
                .append("where e.codigo = :entidadeCodigo ")
                .toString();

        return this.em
                .createQuery(ql, OrgaoDoTetoVO.class)
                .setParameter("entidadeCodigo", codigo)
                .getSingleResult();
    }

    /**
     * Lists one entity's workers to report for the month. A worker qualifies when its position is
     * not excluded from the remittance and it was not dismissed before the query's fixed cutoff
     * date. It must also meet one of three conditions: admitted within the month; changed within
     * the month while in normal situation or dismissed after the month; or, in an initial load,
     * admitted before the month's last day under the same situation rule. Grouping by the first
     * five values merges several records of one person, keeping the earliest qualifying admission
     * and the latest change.
     */
    private List<TrabalhadorTceMgVO> getTrabalhadorTceMGVOList(final String entidade, final String ano, final String mes, final Boolean cargaInicial) {
        final String className = TrabalhadorTceMgVO.class.getName();
        final String jpql = new StringBuilder()
            .append("select new ").append(className).append("(t.documentosPessoais.cpf, ")
            .append("t.nome, ")
            .append("t.dadosPessoais.caracteristicasFisicas.sexo, ")
            .append("t.dataNascimento, ")
            .append("(")
            .append("	select min(_t.dataAdmissao) from Trabalhador _t ")
            .append("	where ")
            .append("	_t.documentosPessoais.cpf = t.documentosPessoais.cpf ")
            .append("	and (_t.dataDemissao is null or _t.dataDemissao >= '01.01.2013') ")
            .append("), ")
            .append("min(t.dataAdmissao), ")
            .append("max(t.dataHoraAlteracao)) ")
            .append("from Trabalhador t ")
            .append("left join t.cargoAtual ca ")
            .append("left join ca.tceMg tce ")
            .append("where ")
            .append("t.entidade.codigo = :entidadeCodigo ")
            .append("and (tce.enviarTce is null or tce.enviarTce = true)")
            .append("and (t.dataDemissao is null or t.dataDemissao >= '01.01.2013') ")
            .append("and (")
            .append("	(t.dataAdmissao between :primeiroDiaMes and :ultimoDiaMes) ")
            .append("	or (")
            .append("		t.dataHoraAlteracao between :primeiroDiaMes and :ultimoDiaMes ")
            .append("		and (t.situacao = :normal or t.dataDemissao > :ultimoDiaMes)")
            .append("	) ")
            .append("	or (")
            .append("		true = :cargaInicial ")
            .append("		and t.dataAdmissao < :ultimoDiaMes ")
            .append("		and (t.situacao = :normal or t.dataDemissao > :ultimoDiaMes)")
            .append("	)")
            .append(") ")
            .append("group by 1,2,3,4,5 ")
            .toString();

        // The month bounds come from SIPDateUtil for the given year and month code. cargaInicial
        // is compared with true inside the query, so the third branch only applies in an initial
        // load.
        return this.em
                .createQuery(jpql, TrabalhadorTceMgVO.class)
                .setParameter("entidadeCodigo", entidade)
                .setParameter("normal", TrabalhadorSituacao.NORMAL.getCodigo())
                .setParameter("primeiroDiaMes", SIPDateUtil.getFirstDateOfMonth(ano, mes))
                .setParameter("ultimoDiaMes", SIPDateUtil.getLastDateOfMonth(ano, mes))
                .setParameter("cargaInicial", cargaInicial)
                .getResultList();
    }

    /**
     * Writes TEREM.csv with the pay-ceiling records. In an initial load it writes one record from
     * the ceiling organ's current base. Otherwise it reads the month's change logs and writes one
     * record per log whose text carries a new base, using that value. Each record holds type "10",
     * organ CNPJ, ceiling value, registration type, reference start date, a blank field and the
     * justification derived from the registration type.
     */
    public File getTetoRenumeratorio(final TceMgParameters parameters) throws IOException, BusinessExceptionList {
        final List<BusinessException> exceptions = new LinkedList<>();
        final File file = SIPUtil.createTempFile("TEREM.csv");
        final CSVPrinter printer = util.createCsvPrinter(file);

        try {
            if (parameters.isCargaInicial()) {
                printer.print(TIPO_REGISTRO_CADASTRO);

                final OrgaoDoTetoVO orgaoDoTeto = this.getOrgaoDoTeto(parameters.getEntidade().getCodigo());

                try {
                    printer.print(util.formatCnpj(orgaoDoTeto.getCnpj()));
                }
                catch (BusinessException e) { exceptions.add(e); }

                try {
                    printer.print(util.getValorTeto(orgaoDoTeto.getValorDoTeto()));
                }
                catch (BusinessException e) { exceptions.add(e); }

                // The type comes from the parameters alone, so every record written in one run
                // gets the same type and justification.
                final String tipoCadastro = util.getTipoCadastroTetoRemuneratorio(parameters);
                printer.print(tipoCadastro);
                printer.print(util.formatDate(parameters.getDataInicioReferencia()));
                printer.print(" ");
                printer.print(util.getJustificativaAlteracaoTetoRemuneratorio(tipoCadastro));

                if (exceptions.size() > 0) {
                    throw new BusinessExceptionList(exceptions);
                }

            } else {

                // Only logs whose text matches the pattern below produce a record. If none
                // matches, the file holds only the "99" declaration.
                final List<Siplog> listLog = getLogAlteracaoBasePrefeito(parameters);

                if (!listLog.isEmpty()) {
                    // Counts written records, used both to place newlines and to decide whether
                    // "99" is needed.
                    int registros = 0;
                    for (Siplog log : listLog) {

                        // extrai o novo valor da base do prefeito registrado no log
                        String regex = "BASEPREFEITO.+Velho=([\\d\\.,]+).+Novo=([\\d\\.,]+)";
                        // The pattern needs the BASEPREFEITO marker followed by Velho= and Novo=
                        // values made of digits, dots and commas; group 2 is the new value.
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(log.getText());

                        if (matcher.find()) {
                            final String novo = matcher.group(2);
                            // Converts the Brazilian number format: "1.234,56" loses its dots to
                            // become "1234,56", and the comma becomes a point, giving 1234.56.
                            final BigDecimal base = new BigDecimal(novo.replace(".", "").replace(",", "."));

                            // Post-increment: the first matching log sees 0 and writes no newline,
                            // and each later one writes a newline first, so records end without a
                            // trailing newline.
                            if (registros++ > 0) {
                                printer.println();
                            }
                            printer.print(TIPO_REGISTRO_CADASTRO);

                            // The organ is queried again for each matching log.
                            final OrgaoDoTetoVO orgaoDoTeto = this.getOrgaoDoTeto(parameters.getEntidade().getCodigo());

                            try {
                                printer.print(util.formatCnpj(orgaoDoTeto.getCnpj()));
                            }
                            catch (BusinessException e) { exceptions.add(e); }

                            try {
                                printer.print(util.getValorTeto(base.doubleValue()));
                            }
                            catch (BusinessException e) { exceptions.add(e); }

                            final String tipoCadastro = util.getTipoCadastroTetoRemuneratorio(parameters);
                            printer.print(tipoCadastro);
                            printer.print(util.formatDate(parameters.getDataInicioReferencia()));
                            printer.print(" ");
                            printer.print(util.getJustificativaAlteracaoTetoRemuneratorio(tipoCadastro));

                            // Errors here are thrown at the first record that has any, so later
                            // logs are not processed.
                            if (exceptions.size() > 0) {
                                throw new BusinessExceptionList(exceptions);
                            }
                        }
                    }
                    // When logs exist but none matches the pattern, the "99" declaration is still
                    // written.
                    if (registros == 0) {
                        this.writeDeclaracaoDeInexistencia(printer);
                    }
                } else {
                    this.writeDeclaracaoDeInexistencia(printer);
                }
            }
        } finally {
            printer.flush();
            printer.close();
        }

        return file;
    }

    /**
     * Returns the audit logs dated in the given year and month that carry the table and action
     * codes fixed in the query. The year and month code strings are parsed with Integer.valueOf,
     * so a non-numeric value throws NumberFormatException.
     */
    private List<Siplog> getLogAlteracaoBasePrefeito(final TceMgParameters parameters) {
        try {
            final TypedQuery<Siplog> query = em.createQuery(
                    "select s FROM Siplog s " +
                    "where EXTRACT (YEAR FROM s.date) = :ano " +
                    "AND EXTRACT (MONTH FROM s.date) = :mes " +
                    "and s.table = 25 " +
                    "and s.action = 1 ", Siplog.class);

            query.setParameter("ano", Integer.valueOf(parameters.getAno()));
            query.setParameter("mes", Integer.valueOf(parameters.getMes().getCodigo()));

            return query.getResultList();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Writes FLPGO.csv: for each person from getFolhasDePagamentos, a "10" record followed by that
     * person's "11" earnings lines and "12" deduction lines. The "10" record holds the person's
     * identification, regime 'C', payment and situation fields, position data, dates, gross total,
     * net balance nature, net total and deductions. An empty list leaves the file with no content,
     * since no "99" is written here.
     */
    public File getFolhaPagamentoOrgao(final TceMgParameters parameters) throws BusinessExceptionList, IOException {
        final List<FolhaPagamentoOrgaoTceMgVO> items = this.getFolhasDePagamentos(parameters);
        final File file = SIPUtil.createTempFile("FLPGO.csv");
        final CSVPrinter printer = util.createCsvPrinter(file);
        final char REGIME_CIVIL = 'C';

        try {
            final List<BusinessException> exceptions = new LinkedList<>();
            for (int i = 0; i < items.size(); i++) {
                final FolhaPagamentoOrgaoTceMgVO vo = items.get(i);
                printer.print(TIPO_REGISTRO_CADASTRO);
                try {
                    printer.print(util.getCpf(vo.getCpf()));
                }
                catch (BusinessException e) { exceptions.add(e); }
                printer.print(util.getCodigoReduzidoPessoa(vo));
                printer.print(REGIME_CIVIL);
                printer.print(util.getTipoPagamentoFolha(vo));
                printer.print(util.getSituacaoServidor(vo));
                printer.print(util.getDscSituacao());

                // The concession date is written only for situations "P" and "I"; every other
                // situation gets a blank field.
                if (util.getSituacaoServidor(vo).equals("P") || util.getSituacaoServidor(vo).equals("I")) {
                    printer.print(util.getDataConcessaoAposentadoriaOuPensao(vo));
                } else {
                    printer.print(" ");
                }

                try {
                    printer.print(util.getCargo(vo));
                }
                catch (BusinessException e) { exceptions.add(e); }
                try {
                    printer.print(util.getTipoCargo(vo));
                }
                catch (BusinessException e) { exceptions.add(e); }
                try {
                    printer.print(util.getDescricaoDaSiglaDoCargo(vo));
                }
                catch (BusinessException e) { exceptions.add(e); }
                try {
                    printer.print(util.getRequisitoCargo(vo));
                }
                catch (BusinessException e) { exceptions.add(e); }
                printer.print(util.getCessao(vo));
                printer.print(util.blankIfPensionista(vo, vo.getNomeDivisao()));
                try {
                    printer.print(util.getCargaHorariaSemanal(vo));
                }
                catch (BusinessException e) { exceptions.add(e); }
                printer.print(util.getDataExercicioCargo(vo));
                printer.print(util.getDataExclusao(vo));
                printer.print(util.formatDecimal(vo.getTotalProventos()));
                printer.print(util.getNaturezaDoSaldoLiquido(vo));
                // Net is gross minus deductions, computed in double; 5000.00 and 1200.00 give
                // 3800.00.
                printer.print(util.formatDecimal(vo.getTotalProventos() - vo.getDeducoesObrigatorias()));
                printer.print(util.formatDecimal(vo.getDeducoesObrigatorias()));
                try {
                    // The detail writers print into the same printer, and each line starts with
                    // its own newline, so they follow the "10" record. A BusinessException from
                    // them is collected like the field errors.
                    this.getFolhaPagamentoDetalheProventos(parameters, printer, vo);
                }
                catch (BusinessException e) { exceptions.add(e); }
                try {
                    this.getFolhaPagamentoDetalheDescontos(parameters, printer, vo);
                }
                catch (BusinessException e) { exceptions.add(e); }

                // The newline between persons is written only before another person follows, so
                // the file does not end with a newline.
                if (i + 1 < items.size()) {
                    printer.println();
                }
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
     * Loads the entity's payroll bases for the month. Only references with situation 0, bases
     * linked to an entity, positions not excluded from the remittance, and rows with earnings or
     * deductions above zero are kept. Rows come ordered by register, then reference type.
     */
    private List<FolhaPagamentoOrgaoTceMgVO> getFolhasDePagamentos(final TceMgParameters parameters) {
        final String className = FolhaPagamentoOrgaoTceMgVO.class.getName();
        final String jpql = new StringBuilder()
                .append("select new ").append(className).append("(t.trabalhadorPK.registro as registro, ")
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
                .append("t.dataAdmissaoUltimoCargo as dataAdmissaoUltimoCargo, ")
                .append("t.dataDemissao as dataDesligamento, ")
                .append("b.totalProventos as totalProventos, ")
                .append("b.totalDescontos as deducoesObrigatorias,")
                .append("t.tipoCargoAtual,")
                .append("c.classificacaoAgentePolitico as classificacaoAgentePolitico)")
                .append("from Referencia r ")
                .append("left join r.basesList b ")
                .append("left join b.trabalhador t ")
                .append("left join t.divisao d ")
                .append("left join t.aposentadoInativo a ")
                .append("left join t.cargoAtual c ")
                .append("left join c.tceMg tc ")
                .append("where r.entidadeCodigo = :entidadeCodigo ")
                .append("and (tc.enviarTce is null or tc.enviarTce = true) ")
                .append("and r.ano = :ano and r.mesCodigo = :mes and r.situacao = 0 ")
                .append("and b.basesPK.entidade is not null ")
                .append("and (b.totalProventos > 0 or b.totalDescontos > 0) ")
                .append("order by 1, 4 ")
                .toString();

        final List<FolhaPagamentoOrgaoTceMgVO> items = this.em
                .createQuery(jpql, FolhaPagamentoOrgaoTceMgVO.class)
                .setParameter("entidadeCodigo", parameters.getEntidade().getCodigo())
                .setParameter("ano", parameters.getAno())
                .setParameter("mes", parameters.getMes().getCodigo())
                .getResultList();

        // agrupa as folhas pelo codigo reduzido da pessoa, somando os valores
        final Map<String, FolhaPagamentoOrgaoTceMgVO> distinct = new TreeMap<>();
        // The TreeMap sorts by key, so persons come out ordered by reduced code, not by query
        // order. The first row for a code is the object kept in the map, and later rows with that
        // code are passed to its sum method; two rows of one person from two reference types end
        // up as one entry.
        for (final FolhaPagamentoOrgaoTceMgVO folha : items) {
            final String key = util.getCodigoReduzidoPessoa(folha);
            if (!distinct.containsKey(key)) {
                distinct.put(key, folha);
            } else {
                distinct.get(key).sum(folha);
            }
        }
        // Returns a new list in the map's key order.
        return new LinkedList<>(distinct.values());
    }

    /**
     * Writes one "11" line per earnings group from findDetalheProventos: CPF, reduced person code,
     * remuneration type, type description and summed value. Each line begins with a newline, so
     * nothing is written when there are no groups.
     */
    private void getFolhaPagamentoDetalheProventos(final TceMgParameters parameters, final CSVPrinter printer, final FolhaPagamentoOrgaoTceMgVO vo) throws IOException, BusinessException {
        final List<DetalhamentoFolhaPagamentoTceMgVO> itemsDetalhe = this.findDetalheProventos(parameters, vo);

        final String TIPO_REGISTRO_DETALHE_PROVENTO = "11";

        for (DetalhamentoFolhaPagamentoTceMgVO voDetalhe : itemsDetalhe) {
            printer.println();
            printer.print(TIPO_REGISTRO_DETALHE_PROVENTO);
            printer.print(vo.getCpf());
            printer.print(util.getCodigoReduzidoPessoa(vo));
            printer.print(util.getTipoRemuneracaoEvento(voDetalhe));
            printer.print(util.getDescricaoDoTipoDeRemuneracao(voDetalhe));
            printer.print(util.formatDecimal(voDetalhe.getSoma()));
        }

    }

    private List<DetalhamentoFolhaPagamentoTceMgVO> findDetalheProventos(final TceMgParameters parameters, final FolhaPagamentoOrgaoTceMgVO vo) {
        return findDetalhes(parameters, vo, EventoNatureza.PROVENTO);
    }

    /**
     * Works like the earnings writer but uses record type "12", deduction groups and no
     * description column, so these lines have five fields instead of six.
     */
    private void getFolhaPagamentoDetalheDescontos(final TceMgParameters parameters, final CSVPrinter printer, final FolhaPagamentoOrgaoTceMgVO vo) throws IOException, BusinessException {
        final List<DetalhamentoFolhaPagamentoTceMgVO> itemsDetalhe = this.findDetalheDescontos(parameters, vo);

        final String TIPO_REGISTRO_DETALHE_DESCONTO = "12";

        for (DetalhamentoFolhaPagamentoTceMgVO voDetalhe : itemsDetalhe) {
            printer.println();
            printer.print(TIPO_REGISTRO_DETALHE_DESCONTO);
            printer.print(vo.getCpf());
            printer.print(util.getCodigoReduzidoPessoa(vo));
            printer.print(util.getTipoRemuneracaoEvento(voDetalhe));
            printer.print(util.formatDecimal(voDetalhe.getSoma()));
        }

    }

    private List<DetalhamentoFolhaPagamentoTceMgVO> findDetalheDescontos(final TceMgParameters parameters, final FolhaPagamentoOrgaoTceMgVO vo) {
        return findDetalhes(parameters, vo, EventoNatureza.DESCONTO);
    }

    /**
     * Sums one worker register's movement values in the month for the given event nature, grouped
     * by remuneration type, event name and nature. The name is kept only for types OUTROS and
     * PAGAMENTO_RETROATIVO or no type; other types get an empty name, so all their events fold
     * into one line, e.g. two events of one such type worth 100 and 50 give one line of 150.
     * References must have situation 0 and a type from util.getTiposReferencia for the row, and
     * classifications hidden in the movement are left out.
     */
    private List<DetalhamentoFolhaPagamentoTceMgVO> findDetalhes(final TceMgParameters parameters, final FolhaPagamentoOrgaoTceMgVO vo, final EventoNatureza natureza) {

        final String jpql = "SELECT NEW br.com.zalleto.sip.persistence.vo.DetalhamentoFolhaPagamentoTceMgVO(" +
                                    "tc.tipoRemuneracao as tipoRemuneracao, " +
                                    "case " +
                                    "	when tc.tipoRemuneracao in (:outros) or tc.tipoRemuneracao is null then " +
                                    "		e.nome " +
                                    "	else " +
                                    "		'' end as nomeEvento, " +
                                    "e.naturezaEvento as naturezaEvento, " +
                                    "sum(m.valor) as soma) " +
                            "FROM Referencia r " +
                            "LEFT JOIN r.movimentoList m " +
                            "LEFT JOIN m.evento e " +
                            " LEFT JOIN e.tceMg tc " +
                            "LEFT JOIN m.trabalhador t " +
                            "WHERE " +
                                "r.entidadeCodigo = :entidadeCodigo " +
                                "AND r.ano = :ano " +
                                "AND r.mesCodigo = :mes " +
                                "AND r.tipoReferencia in (:tipos) " +
                                "AND r.situacao = 0 " +
                                "AND t.trabalhadorPK.registro = :registro " +
                                "AND e.naturezaEvento = :naturezaProvento " +
                                "AND e.classificacaoEvento not in (:classificacaoDiferente) " +
                            "GROUP BY 1,2,3";

        // The parameter named naturezaProvento receives whichever nature was passed, so one query
        // serves both earnings and deductions.
        return this.em.createQuery(jpql, DetalhamentoFolhaPagamentoTceMgVO.class)
            .setParameter("entidadeCodigo", parameters.getEntidade().getCodigo())
            .setParameter("ano", parameters.getAno())
            .setParameter("mes", parameters.getMes().getCodigo())
            .setParameter("registro", vo.getRegistro())
            .setParameter("naturezaProvento", natureza)
            .setParameter("classificacaoDiferente", EventoClassificacao.getOcultosNoMovimento())
            .setParameter("tipos", util.getTiposReferencia(vo))
            .setParameter("outros", Arrays.asList(TipoRemuneracaoTceMg.OUTROS, TipoRemuneracaoTceMg.PAGAMENTO_RETROATIVO))
            .getResultList();
    }

    /**
     * Writes RESPINF.csv with the responsible person's CPF and the reference start and end dates.
     * util.validaResponsavel runs before the file is created, so if it throws, no file is made.
     */
    public File getResponsavel(final TceMgParameters parameters) throws IOException, BusinessExceptionList {
        final String entidadeCodigo = parameters.getEntidade().getCodigo();
        final Responsavel responsavel = this.parametrosService.getResponsavelInformacaoEletronica(entidadeCodigo);

        util.validaResponsavel(responsavel, entidadeCodigo);

        final File file = SIPUtil.createTempFile("RESPINF.csv");
        final CSVPrinter printer = util.createCsvPrinter(file);

        try {
            printer.print(responsavel.getCpf());
            printer.print(util.formatDate(parameters.getDataInicioReferencia()));
            printer.print(util.formatDate(parameters.getDataFimReferencia()));
        } finally {
            printer.flush();
            printer.close();
        }

        return file;
    }

    /**
     * Renders the collected exceptions as rows of the tcemg-validation report, with the entity as
     * the ENTIDADE parameter, and exports it as a PDF. The file name carries the generation time
     * as day-month-year_hour-minute-second, so runs in different seconds get distinct names.
     */
    private File getArquivoInconsistencias(final BusinessExceptionList businessExceptionList, final TceMgParameters parameters) throws BusinessException, IOException, JRException {
        final String fileName = String.format("inconsistencias-tce-mg-%s.pdf", new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(new Date()));
        return new ReportBuilder("reports/tcemg-validation.jrxml")
                .addParameter("ENTIDADE", parameters.getEntidade())
                .beans(businessExceptionList.getExceptions())
                .build()
                .exportToPdfFile(fileName);
    }

    /**
     * Deletes the newest generation record and does nothing when there is none. It needs REQUIRED
     * because EntityManager.remove on a container-managed context fails without an active
     * transaction.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void limparUltimoHistoricoDeGeracao() {
        final IntegracaoTceMg integracao = this.getUltimoHistoricoDeGeracao();
        if (integracao != null) {
            this.em.remove(integracao);
        }
    }

    /**
     * Returns the record with the highest id above zero, with its user loaded in the same query by
     * JOIN FETCH, or null when no such record exists.
     */
    public IntegracaoTceMg getUltimoHistoricoDeGeracao() {
        final String query = "SELECT i FROM IntegracaoTceMg i JOIN FETCH i.usuario where i.id > 0 ORDER BY i.id DESC";
        try {
            return this.em.createQuery(query, IntegracaoTceMg.class)
                    .setMaxResults(1)
                    .getSingleResult();
        }
        catch (NoResultException e) {
            return null;
        }
    }

}
