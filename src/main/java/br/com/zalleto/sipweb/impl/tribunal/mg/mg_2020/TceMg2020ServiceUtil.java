/*
 * Checks the required fields of worker, payroll, leave, responsible-person and pay-ceiling
 * records, and turns them into the fixed text codes, padded numbers and ddMMyyyy dates written to
 * the semicolon-separated files from createCsvPrinter. Most getters throw a BusinessException that
 * carries a bracketed message code and context values when a required field is missing; optional
 * fields become a single space. Many outputs are derived from three classifiers: getTipoCargo,
 * getSituacaoServidor and getTipoPagamentoFolha. Changing any of those changes every field built
 * on them. validaResponsavel collects all of its failures into one BusinessExceptionList instead
 * of stopping at the first one.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2020;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.EntidadeTceMg;
import br.com.zalleto.sip.persistence.entity.EntidadeTipo;
import br.com.zalleto.sip.persistence.entity.HistoricoTrabalhadorCargo;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.Responsavel;
import br.com.zalleto.sip.persistence.entity.SituacaoFuncional;
import br.com.zalleto.sip.persistence.entity.TipoAfastamentoTceMg;
import br.com.zalleto.sip.persistence.entity.TrabalhadorTipoCargo;
import br.com.zalleto.sip.persistence.vo.AfastamentoTceMgVo;
import br.com.zalleto.sip.persistence.vo.DetalhamentoFolhaPagamentoTceMgVO;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sip.persistence.vo.FolhaPagamentoOrgaoTceMgVO;
import br.com.zalleto.sip.persistence.vo.OrgaoDoTetoVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sip.persistence.vo.TrabalhadorTceMgVO;
import br.gov.mg.tce.persistence.entity.RequisitoCargoTceMg;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Has no instance fields, so instances can be shared and the methods can be called in any order;
 * each result depends only on its arguments.
 */
public class TceMg2020ServiceUtil {

    /**
     * Each message starts with a bracketed code that identifies the failed check, and the thrown
     * exception adds context values such as CPF, Cargo or Entidade so the record can be found.
     */
    private static final String MSG_1 = "[01] Codigo Identificador não preenchido.";
    private static final String MSG_2 = "[02] CNPJ não preenchido ou inválido no cadastro de Entidade.";
    private static final String MSG_3 = "[03] Código do Órgão nã preenchido no cadastro da entidade.";
    private static final String MSG_4 = "[04] CPF não preenchido no cadastro de Trabalhador.";
    private static final String MSG_5 = "[05] Nome não preenchido no cadastro de Trabalhador.";
    private static final String MSG_6 = "[06] Sexo não informado no cadastro do Trabalhador.";
    private static final String MSG_7 = "[07] Data de Nascimento não preenchida no cadastro de Trabalhador.";
    private static final String MSG_8 = "[08] Base do Prefeito não preenchido no cadastro da Empresa.";
    private static final String MSG_9 = "[09] Nome do Cargo não preenchido no cadastro de Cargos.";
    private static final String MSG_10 = "[10] Natureza do cargo não preenchida no cadastro de Cargos.";
    private static final String MSG_11 = "[11] Requisito do Cargo não preenchido no cadastro de Cargos.";
    private static final String MSG_12 = "[12] CPF não preenchido no cadastro de Responsável.";
    private static final String MSG_13 = "[13] RG não preenchido no cadastro do Responsável.";
    private static final String MSG_14 = "[14] Orgão Emissor do RG não preenchido no cadastro de responsável.";
    private static final String MSG_15 = "[15] Data de Inicio não preenchida no cadastro de responsável.";
    private static final String MSG_16 = "[16] Informe os dados do responsável no cadastro de responsáveis pelas informações eletrônicas.";
    private static final String MSG_17 = "[17] Tipo de Entidade Incompatível com o Tribunal de Contas MG.";
    private static final String MSG_18 = "[18] Existem Eventos com Tipo de Remuneração sem Preenchimento.";
    private static final String MSG_19 = "[19] Data de Término não preenchida no cadastro do responsável.";
    private static final String MSG_20 = "[20] Carga horária semanal inválida.";
    private static final String MSG_23 = "[23] Natureza da Rubrica TCE-MG não preenchida no cadastro de eventos.";

    private static final String MSG_24 = "[24] Data de exercício não preenchida no histórico de cargos do cadastro do trabalhador comissionado.";
    private static final String MSG_25 = "[25] Data de inicio do afastamento não preenchido no cadastro do trabalhador.";
    private static final String MSG_26 = "[26] Data de retorno do afastamento não preenchido no cadastro do trabalhador.";

    private static final String MSG_29 = "[29] Tipo de Afastamento não informado.";
    private static final String MSG_30 = "[30] Número da lei autorizativa da fixação do teto remuneratório não informada no cadastro de Empresa.";
    private static final String MSG_31 = "[31] Data da publicação da lei autorizativa da fixação do teto remuneratório não informada no cadastro de Empresa.";

    private static final String MSG_32 = "[32] Restrições/Instrução do Cargo não preenchido no cadastro de Cargos.";
    private static final String MSG_33 = "[33] Informe o codigo do teto remuneratório.";
    private static final String MSG_34 = "[34] Informe se o professor exerce a  atividade em sala de aula.";
    /**
     * These four messages are public, so code outside this class can raise them with the same
     * text.
     */
    public static final String MSG_35 = "[35] Informe O CPF do instituidor da pensão.";
    public static final String MSG_36 = "[36] Informe a data do óbito do instituidor da pensão.";
    public static final String MSG_37 = "[37] Informe o tipo de parentesco entre o pensionista e o instituidor da pensão.";
    public static final String MSG_38 = "[38] Informe a descrição do tipo de parentesco entre o pensionista e o instituidor da pensão.";

    /**
     * Passed to getTipoAfastamentoEnumBy when getDataRetornoAfastamento maps a leave to a
     * TipoAfastamentoTceMg value.
     */
    private static final Integer ANO = 2019;
    /**
     * A reference in this set gives payment type "E" and one in REFERENCIAS_13SAL gives "D"; any
     * other reference, including null (EnumSet.contains returns false for it), gives "M".
     * getTiposReferencia returns the same groups in reverse, so the two must be kept in step.
     */
    private static final EnumSet<ReferenciaTipo> REFERENCIAS_EXTRA = EnumSet.of(ReferenciaTipo.ADIAMENTO_SALARIO, ReferenciaTipo.FOLHA_COMPLEMENTAR,
            ReferenciaTipo.FERIAS, ReferenciaTipo.COMPLEMENTAR_DESLIGAMENTO,
            ReferenciaTipo.FOLHA_COMPLEMENTAR_ENCARGOS, ReferenciaTipo.DESLIGAMENTO);
    private static final EnumSet<ReferenciaTipo> REFERENCIAS_13SAL = EnumSet.of(ReferenciaTipo.ADIAMENTO_13, ReferenciaTipo.FECHAMENTO_13);

    /**
     * Only null is rejected here. The code is left-padded with zeros to five characters, so "12"
     * becomes "00012"; leftPad never truncates, so a longer value is returned whole.
     */
    public String getCodigoidentificador(EntidadeTceMg entidadeMg, EntidadeMinVo entidade) throws BusinessException {
        if (entidadeMg.getCodigoIdentificador() == null) {
            throw new BusinessException(MSG_1).addContextValue("CNPJ", entidade.getIdentificador());
        }
        return StringUtils.leftPad(entidadeMg.getCodigoIdentificador(), 5, "0");
    }

    /**
     * Only a null or blank value is rejected here; the rest of the cleanup is left to
     * SIPUtil.limparCodigo.
     */
    public String formatCnpj(String cnpj) throws BusinessException {
        if (StringUtils.isBlank(cnpj)) {
            throw new BusinessException(MSG_2).addContextValue("CNPJ", cnpj);
        }
        return SIPUtil.limparCodigo(cnpj);
    }

    public Integer getCodigoTeto(OrgaoDoTetoVO vo) throws BusinessException {
        if (vo.getCodigoTeto() == null) {
            throw new BusinessException(MSG_33);
        }

        return vo.getCodigoTeto();
    }

    /**
     * The error context carries the formatted CPF so the worker can be found, and the date is
     * written as ddMMyyyy, for example 5 March 1990 becomes "05031990".
     */
    public String getDataNascimento(TrabalhadorTceMgVO vo) throws BusinessException {
        if (vo.getDataNascimento() == null) {
            throw new BusinessException(MSG_7).addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }
        return formatDate(vo.getDataNascimento());
    }

    /**
     * The name is used as context because the CPF that would normally identify the worker is the
     * missing field.
     */
    public String getNroDocumento(TrabalhadorTceMgVO vo) throws BusinessException {
        if (StringUtils.isBlank(vo.getCpf())) {
            throw new BusinessException(MSG_4).addContextValue("Nome", vo.getNome());
        }
        return vo.getCpf();
    }

    /**
     * Both a blank name and one longer than 120 characters raise the same MSG_5. The length is
     * checked before accents are removed.
     */
    public String getNome(TrabalhadorTceMgVO vo) throws BusinessException {
        if (StringUtils.isBlank(vo.getNome()) || vo.getNome().length() > 120) {
            throw new BusinessException(MSG_5).addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }
        return SIPUtil.getSemAcento(vo.getNome());
    }

    /**
     * Returns the first character of the enum constant's name, so the output depends on how the
     * Sexo constants are spelled.
     */
    public char getSexo(TrabalhadorTceMgVO vo) throws BusinessException {
        if (vo.getSexo() == null) {
            throw new BusinessException(MSG_6).addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }
        return vo.getSexo().name().charAt(0);
    }

    /**
     * Zero is treated like null. DecimalFormat "0.00" uses the JVM default locale for its decimal
     * separator, while formatDecimal's null fallback is the fixed text "0,00".
     */
    public String getValorTeto(Double basePrefeito) throws BusinessException {
        if (basePrefeito == null || basePrefeito == 0.0d) {
            throw new BusinessException(MSG_8);
        }
        return formatDecimal(basePrefeito);
    }

    /**
     * A non-pensioner must have a cargo requisite. Pensioners always get a single space, even when
     * a requisite is set.
     */
    public String getNaturezaCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (vo.getRequisitoCargo() == null && !vo.isPensionista()) {
            throw new BusinessException(MSG_11)
                    .addContextValue("Cargo", vo.getNomeCargo())
                    .addContextValue("Codigo", vo.getCargoDaFolha());
        }
        if (vo.isPensionista()) {
            return " ";
        }
        return blankIfPensionista(vo, vo.getRequisitoCargo().getCodigo());
    }

    /**
     * Only null is rejected; an empty or blank string is returned as given.
     */
    public String getCpf(String value) throws BusinessException {
        if (value == null) {
            throw new BusinessException(MSG_4);
        }
        return value;
    }

    /**
     * The blank check runs before blankIfPensionista, so a pensioner without a cargo name still
     * fails with MSG_9.
     */
    public String getCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (StringUtils.isBlank(vo.getNomeCargo())) {
            throw new BusinessException(MSG_9).addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }
        return blankIfPensionista(vo, vo.getNomeCargo());
    }

    public String getCargoCbo(FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.getCbo() == null || StringUtils.isBlank(vo.getCbo())) {
            return " ";
        }
        return blankIfPensionista(vo, vo.getCbo());
    }

    /**
     * A single space is the placeholder for an empty field throughout this class. Real values have
     * their accents removed through SIPUtil.getSemAcento.
     */
    public String blankIfPensionista(final FolhaPagamentoOrgaoTceMgVO vo, final String value) {
        if (vo.isPensionista()) {
            return " ";
        }
        return SIPUtil.getSemAcento(value);
    }

    /**
     * Classifies the cargo into a three-letter code, and the first matching rule wins. Pensioners
     * get a space, political agents get APO, função de confiança gets CRA, and then the cargo type
     * on the payroll is tried. After that come the commissioned-from-effective rules, then the
     * initial cargo type, and last the cargo's natureza, which falls back to OTC. isComissionado,
     * getDescricaoDaSiglaDoCargo, getDescricaoDoTipoAgentePolitico and
     * getDataExercicioCargoComissionado all depend on this result.
     */
    public String getTipoCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (vo.isPensionista()) {
            return " ";
        }
        // The natureza is required for every non-pensioner, even when an earlier rule below
        // decides the code without reading it.
        if (vo.getNaturezaCargo() == null) {
            throw new BusinessException(MSG_10).addContextValue("Cargo", vo.getNomeCargo());
        }

        if (vo.getClassificacaoAgentePolitico() != null && vo.getClassificacaoAgentePolitico().isAgentePolitico()) {
            return "APO";
        }
        if (vo.getSituacaoFuncional() == SituacaoFuncional.FUNCAO_DE_CONFIANCA) {
            return "CRA";
        }

        // The cargo type on the current payroll takes precedence over the initial type. A switch
        // case with no match, such as COMISSAO_CONFIANCA, falls through to the rules below.
        switch (TrabalhadorTipoCargo.of(vo.getTipoCargoFolha())) {
            case CARGO_EFETIVO:
                return "CEF";
            case EMPREGO_EFETIVO:
                return "EPU";
            case CONTRATO_TEMPORARIO:
                return "STP";
        }

        // A commissioned cargo held by someone whose initial cargo was CARGO_EFETIVO gives CRR.
        // For example, payroll type COMISSAO_CONFIANCA with initial type CARGO_EFETIVO skips the
        // first switch and returns "CRR" here.
        if (TrabalhadorTipoCargo.of(vo.getTipoCargoFolha()) == TrabalhadorTipoCargo.COMISSAO_CONFIANCA
                && TrabalhadorTipoCargo.of(vo.getTipoCargoInicial()) == TrabalhadorTipoCargo.CARGO_EFETIVO) {
            return "CRR";
        }

        if (vo.getSituacaoFuncional() == SituacaoFuncional.EFETIVO_EM_COMISSAO) {
            return "CRR";
        }

        // Used when the payroll cargo type matched nothing above, so the worker is classified by
        // the cargo they entered with.
        switch (TrabalhadorTipoCargo.of(vo.getTipoCargoInicial())) {
            case CARGO_EFETIVO:
                return "CEF";
            case EMPREGO_EFETIVO:
                return "EPU";
            case CONTRATO_TEMPORARIO:
                return "STP";
        }

        // Last fallback, on the cargo's own natureza. Any natureza not listed gives OTC, and only
        // that case later makes getDescricaoDaSiglaDoCargo write a description.
        switch (vo.getNaturezaCargo()) {
            case EFETIVO:
                return "CEF";
            case COMISSAO:
                return "CRA";
            case FUNCAO_DE_CONFIANCA:
                return "CRR";
            case FUNCAO_GRATIFICADA:
                return "FPU";
            case EMPREGO_PUBLICO:
                return "EPU";
            case CARGO_QUADRO_SUPLEMENTAR:
                return "APO";
            case TEMPORARIO:
                return "STP";
            default:
                return "OTC";
        }
    }

    /**
     * A new SimpleDateFormat is built on every call because that class is not thread-safe. Callers
     * that may hold a null date use formatDateBlankIfNull instead.
     */
    public String formatDate(Date data) {
        return new SimpleDateFormat("ddMMyyyy").format(data);
    }

    public String formatDateBlankIfNull(Date date) {
        if (date == null) {
            return " ";
        } else {
            return formatDate(date);
        }
    }

    /**
     * Always two decimals, for example 1234.5 becomes "1234,50" under a locale that uses a comma
     * separator. No grouping separator is written.
     */
    public String formatDecimal(Double number) {
        if (number != null) {
            return new DecimalFormat("0.00").format(number);
        }
        return "0,00";
    }

    /**
     * Each supported entity type maps to a two-digit organ code. Any other type stops the export
     * with MSG_17, which names the type's label.
     */
    public String getTipoOrgao(EntidadeTipo entidadeTipo) throws BusinessException {
        switch (entidadeTipo) {
            case CAMARA:
                return "01";
            case PREFEITURA:
                return "02";
            case AUTARQUIA_EDUCACIONAL:
                return "03";
            case FUNDACAO:
                return "04";
            case PREVIDENCIA_MUNICIPAL:
                return "05";
            case SAUDE_PUBLICA:
                return "06";
            case EMPRESA_PUBLICA:
                return "07";
            case EMPRESA_PRIVADA:
                return "08";
            case ENTIDADE_ESTADUAL:
                return "50";
            default:
                throw new BusinessException(MSG_17).addContextValue("Tipo da Entidade no SIP", entidadeTipo.getLabel());
        }
    }

    /**
     * The organ code is left-padded to three digits, so "7" becomes "007".
     */
    public String getCodigoOrgao(EntidadeTceMg entidadeMg) throws BusinessException {
        if (StringUtils.isBlank(entidadeMg.getCodigoOrgao())) {
            throw new BusinessException(MSG_3).addContextValue("Entidade", entidadeMg.getEntidadeCodigo());
        }
        return StringUtils.leftPad(entidadeMg.getCodigoOrgao(), 3, "0");
    }

    /**
     * Fields are separated by semicolons and never quoted; special characters inside a value are
     * escaped with a backslash. FileWriter uses the platform default charset, and the caller owns
     * the printer and must close it so the buffered output is flushed.
     */
    public CSVPrinter createCsvPrinter(File file) throws IOException {
        return new CSVPrinter(new FileWriter(file),
                CSVFormat.DEFAULT.withDelimiter(';').withEscape('\\').withQuoteMode(QuoteMode.NONE));
    }

    /**
     * Returns "1" for an inclusion and "2" for an update. An initial load is always an inclusion.
     * Otherwise a worker admitted inside the reporting month with no earlier first admission is an
     * inclusion: for ano "2020" and mes "03", an admission on 10 March with primeiraDataAdmissao
     * null gives "1". An earlier first admission gives "2". ano and mes must be numeric strings or
     * parseInt throws.
     */
    public String getTipoCadastro(TrabalhadorTceMgVO vo, String ano, String mes, boolean isCargaInicial) {//Tipocadastro** aqui gera quando é normal ou gera a inclusão
        if (isCargaInicial) {
            return "1";
        }

        final Interval interval = getInterval(Integer.parseInt(ano), Integer.parseInt(mes));
        if (interval.contains(vo.getDataAdmissao().getTime()) && (vo.getPrimeiraDataAdmissao() == null || !vo.getPrimeiraDataAdmissao().before(vo.getDataAdmissao()))) {
            return "1";
        } else {
            return "2";
        }
    }

    /**
     * Runs from midnight on day 1 to 23:59:59 on the last day, because withMaximumValue keeps the
     * time of day. For month 2 of 2020 the end is 29 February. Joda intervals exclude their end
     * instant, so that last second is not contained.
     */
    private Interval getInterval(int year, int month) {
        DateTime primeiroDiaMes = new DateTime(year, month, 1, 0, 0, 0);
        DateTime ultimoDiaMes = new DateTime(year, month, 1, 23, 59, 59).dayOfMonth().withMaximumValue();
        return new Interval(primeiroDiaMes, ultimoDiaMes);
    }

    /**
     * The ceiling record uses the same "1" for inclusion and "2" for update as getTipoCadastro,
     * but decides only from the initial-load flag.
     */
    public String getTipoCadastroTetoRemuneratorio(TceMgParameters parameters) {
        return parameters.isCargaInicial() ? "1" : "2";
    }

    public String getTipoPagamentoFolha(FolhaPagamentoOrgaoTceMgVO vo) {
        if (REFERENCIAS_EXTRA.contains(vo.getTipoReferencia())) {
            return "E";
        }

        if (REFERENCIAS_13SAL.contains(vo.getTipoReferencia())) {
            return "D";
        }

        return "M";
    }

    /**
     * A retirement cause is checked first, so a record that has one and is also marked as a
     * pensioner is reported as inactive "I".
     */
    public String getSituacaoServidor(FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.getCausaAposentado() != null) {
            return "I";
        }
        if (vo.isPensionista()) {
            return "P";
        }
        return "A";
    }

    /**
     * Uses the concession date that matches the situation. It falls back to the admission date for
     * active workers and when that concession date is missing.
     */
    public String getDataConcessaoAposentadoriaOuPensao(FolhaPagamentoOrgaoTceMgVO vo) {
        if ("I".equals(getSituacaoServidor(vo)) && vo.getDataConcessaoAposentadoria() != null) {
            return formatDate(vo.getDataConcessaoAposentadoria());
        }

        if ("P".equals(getSituacaoServidor(vo)) && vo.getDataConcessaoPensao() != null) {
            return formatDate(vo.getDataConcessaoPensao());
        }

        return formatDate(vo.getDataAdmissao());
    }

    /**
     * Only admission types "70" and "71" mark a transfer, as SCO and SCS; every other value,
     * including null, gives a space.
     */
    public String getCessao(FolhaPagamentoOrgaoTceMgVO vo) {
        if ("70".equals(vo.getTipoAdmissao())) {
            return "SCO";

        } else if ("71".equals(vo.getTipoAdmissao())) {
            return "SCS";
        }
        return " ";
    }

    /**
     * Inactive workers get "00,00" before the null check, so retirees need no weekly hours. For
     * everyone else the hours are required, even for pensioners, whose value is only blanked at
     * the end.
     */
    public String getCargaHorariaSemanal(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (getSituacaoServidor(vo).equals("I")) {
            return "00,00";
        }

        if (vo.getCargaHorariaSemanal() == null) {
            throw new BusinessException(MSG_20).addContextValue("CARGO", vo.getNomeCargo());
        }

        // intValue drops any fractional hours. The value is then left-padded to two digits,
        // followed by "00", and masked, so 40 becomes "4000" and then "40,00".
        String valueLiteral = String.valueOf(vo.getCargaHorariaSemanal().intValue());
        valueLiteral = StringUtils.leftPad(valueLiteral, 2, '0') + "00";
        valueLiteral = formatarValorCargaHoraria(valueLiteral, "##,##");

        return blankIfPensionista(vo, valueLiteral);
    }

    /**
     * Removes every non-digit from valor, then walks the mask from its right end, counting one '#'
     * per digit, to find where output must start. It then fills each '#' with the next digit and
     * copies other mask characters as they are. For "123" and "##,##" output starts at the second
     * slot, giving "1,23". With more digits than slots the leftmost digits are dropped, so "12000"
     * gives "20,00". A null valor gives null.
     */
    public static String formatarValorCargaHoraria(String valor, String mascara) {
        if (valor == null) {
            return null;
        }

        String dado = "";
        int i;
        for (i = 0; i < valor.length(); i++) {
            char c = valor.charAt(i);
            if (Character.isDigit(c)) {
                dado += c;
            }
        }

        i = mascara.length();
        int j = dado.length();
        while (j > 0 && i > 0) {
            --i;
            if (mascara.charAt(i) == '#') {
                --j;
            }
        }

        String saida = "";
        while (i < mascara.length()) {
            saida += mascara.charAt(i) == '#' ? dado.charAt(j++) : mascara.charAt(i);
            i++;
        }

        return saida;
    }

    public String getDataExclusao(FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.getDataDesligamento() != null) {
            return formatDate(vo.getDataDesligamento());
        }
        return " ";
    }

    /**
     * Zero counts as credit "C"; only a negative net gives "D". Both totals must be non-null,
     * because doubleValue is called on them.
     */
    public String getNaturezaDoSaldoLiquido(FolhaPagamentoOrgaoTceMgVO vo) {
        return (vo.getTotalProventos().doubleValue() - vo.getDeducoesObrigatorias().doubleValue()) >= 0 ? "C" : "D";
    }

    /**
     * Unlike the single-field getters, this collects every missing field before throwing, so one
     * run reports all the gaps. A null responsável gives only MSG_16, and nothing is thrown when
     * the list stays empty.
     */
    public void validaResponsavel(Responsavel responsavel, String entidadeCodigo) throws BusinessExceptionList {
        List<BusinessException> exceptions = new LinkedList<>();
        if (responsavel != null) {
            if (StringUtils.isBlank(responsavel.getCpf())) {
                exceptions.add(new BusinessException(MSG_12).addContextValue("Entidade", entidadeCodigo));
            }
            if (StringUtils.isBlank(responsavel.getRg())) {
                exceptions.add(new BusinessException(MSG_13).addContextValue("Entidade", entidadeCodigo));
            }
            if (StringUtils.isBlank(responsavel.getRgOrgaoEmissor())) {
                exceptions.add(new BusinessException(MSG_14).addContextValue("Entidade", entidadeCodigo));
            }
            if (responsavel.getDataInicio() == null) {
                exceptions.add(new BusinessException(MSG_15).addContextValue("Entidade", entidadeCodigo));
            }
            if (responsavel.getDataTermino() == null) {
                exceptions.add(new BusinessException(MSG_19).addContextValue("Entidade", entidadeCodigo));
            }
        } else {
            exceptions.add(new BusinessException(MSG_16).addContextValue("Entidade", entidadeCodigo));
        }

        if (exceptions.size() > 0) {
            throw new BusinessExceptionList(exceptions);
        }
    }

    /**
     * Callers should use this first, because getDescricaoDoTipoDeRemuneracao reads the
     * remuneration type without checking it for null.
     */
    String getTipoRemuneracaoEvento(DetalhamentoFolhaPagamentoTceMgVO voDetalhe) throws BusinessException {
        if (voDetalhe.getTipoRemuneracao() == null) {
            throw new BusinessException(MSG_18)
                    .addContextValue("EVENTO", voDetalhe.getNomeEvento())
                    .addContextValue("Codigo", voDetalhe.getCodigoEvento());
        }
        return voDetalhe.getTipoRemuneracao().getCodigo();
    }

    public String getDscSituacao() {
        return " ";
    }

    /**
     * The tipoCadastro value from getTipoCadastro must be non-null. An inclusion ("1") needs no
     * justification; any other value gets the fixed update reason.
     */
    public String getJustificativaAlteracaoPessoal(String tipoCadastro) {
        if (tipoCadastro.equals("1")) {
            return " ";
        }
        return "ADEQUACAO_CADASTRAL";

    }

    /**
     * Follows the same rule as getJustificativaAlteracaoPessoal, for the ceiling record; the
     * return type is Object while the values are strings.
     */
    public Object getJustificativaAlteracaoTetoRemuneratorio(String tipoCadastro) {
        if (tipoCadastro.equals("1")) {
            return " ";
        }
        return "AJUSTAMENTO";

    }

    /**
     * OTC comes only from the default branch of the natureza switch in getTipoCargo, so
     * getNaturezaCargo is non-null here. Pensioners get a space from getTipoCargo and so never
     * reach the description.
     */
    public String getDescricaoDaSiglaDoCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        String tipoCargo = getTipoCargo(vo);
        if ("OTC".equals(tipoCargo)) {
            return blankIfPensionista(vo, vo.getNaturezaCargo().getDescricao());
        }
        return " ";
    }

    /**
     * Only remuneration codes "09" and "99" carry a description, which is the event name without
     * accents. The remuneration type must be non-null.
     */
    String getDescricaoDoTipoDeRemuneracao(DetalhamentoFolhaPagamentoTceMgVO voDetalhe) {
        if (!voDetalhe.getTipoRemuneracao().getCodigo().equals("09") && !voDetalhe.getTipoRemuneracao().getCodigo().equals("99")) {
            return " ";
        }
        return SIPUtil.getSemAcento(voDetalhe.getNomeEvento());
    }

    /**
     * Puts the payment-type digit in front of the registration, so registration 123 on a monthly
     * payroll gives "1123", on a 13th-salary payroll "2123", and on an extra payroll "3123".
     */
    public String getCodigoReduzidoPessoa(FolhaPagamentoOrgaoTceMgVO folha) {
        return getCodigoNumericoTipoPagamentoFolha(folha) + folha.getRegistro();
    }

    /**
     * "E" and any other code fall to the default branch and get "3".
     */
    private String getCodigoNumericoTipoPagamentoFolha(FolhaPagamentoOrgaoTceMgVO folha) {
        String tipoPagamento = getTipoPagamentoFolha(folha);
        switch (tipoPagamento) {
            case "M":
                return "1";
            case "D":
                return "2";
            default:
                return "3";
        }
    }

    /**
     * Maps the payment type back to the references it covers. "M" returns only FOLHA_MENSAL,
     * although getTipoPagamentoFolha also gives "M" for any reference outside the two constant
     * sets.
     */
    List<ReferenciaTipo> getTiposReferencia(FolhaPagamentoOrgaoTceMgVO vo) {
        String tipoPagamento = getTipoPagamentoFolha(vo);
        switch (tipoPagamento) {
            case "M":
                return Collections.singletonList(ReferenciaTipo.FOLHA_MENSAL);
            case "D":
                return Arrays.asList(ReferenciaTipo.ADIAMENTO_13, ReferenciaTipo.FECHAMENTO_13);
            default:
                return Arrays.asList(ReferenciaTipo.ADIAMENTO_SALARIO, ReferenciaTipo.FOLHA_COMPLEMENTAR, ReferenciaTipo.FERIAS,
                        ReferenciaTipo.COMPLEMENTAR_DESLIGAMENTO, ReferenciaTipo.FOLHA_COMPLEMENTAR_ENCARGOS,
                        ReferenciaTipo.DESLIGAMENTO);
        }
    }

    /**
     * APO can also come from the CARGO_QUADRO_SUPLEMENTAR natureza with no classification set; the
     * null check turns that case into a space.
     */
    public String getDescricaoDoTipoAgentePolitico(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (getTipoCargo(vo).equals("APO") && vo.getClassificacaoAgentePolitico() != null) {
            switch (vo.getClassificacaoAgentePolitico()) {
                case PREFEITO:
                    return "PRE";
                case VICE_PREFEITO:
                    return "VPR";
                case PRESIDENTE_CAMARA:
                    return "PCA";
                case SECRETARIO:
                    return "SCM";
                case VEREADOR:
                    return "VER";
                default:
                    return " ";
            }
        }
        return " ";
    }

    public String getCodigoNaturezaRubricaESocial(DetalhamentoFolhaPagamentoTceMgVO voDetalhe) throws BusinessException {
        if (voDetalhe.getCodigoNaturezaRubricaEsocial() == null) {
            throw new BusinessException(MSG_23)
                    .addContextValue("EVENTO:", voDetalhe.getCodigoEvento())
                    .addContextValue("Código", voDetalhe.getCodigoEvento());
        } else {
            return voDetalhe.getCodigoNaturezaRubricaEsocial().toString();
        }
    }

    /**
     * Only the seven listed natureza codes require a description, which is the event name as
     * stored, without removing accents. Any other code gives a space, and a missing code stops
     * with MSG_23.
     */
    public String getDescricaoNaturezaRubricaESocial(DetalhamentoFolhaPagamentoTceMgVO voDetalhe) throws BusinessException {
        Integer codigoESocial = voDetalhe.getCodigoNaturezaRubricaEsocial();
        if (codigoESocial == null) {
            throw new BusinessException(MSG_23).addContextValue("EVENTO:", voDetalhe.getCodigoEvento());
        }
        List<Integer> codigosComDescricaoObrigatoria = Arrays.asList(1099, 1299, 1899, 6129, 9299, 9939, 9889);
        if (codigosComDescricaoObrigatoria.contains(codigoESocial)) {
            return voDetalhe.getNomeEvento();
        }
        return " ";
    }

    /**
     * For a commissioned worker with a cargo history entry, uses the first non-null of the
     * exercise, posse and document dates, and fails with MSG_24 when all three are missing.
     * Without a history entry the admission date is used. Any non-commissioned worker, and any
     * pensioner, gets a space.
     */
    String getDataExercicioCargoComissionado(FolhaPagamentoOrgaoTceMgVO vo, HistoricoTrabalhadorCargo historico) throws BusinessException {
        if (historico != null && (isComissionado(vo))) {
            Date date = SIPDateUtil.coalesce(historico.getDataExercicio(), historico.getDataPosse(), historico.getDataDocumento());
            if (date != null) {
                return blankIfPensionista(vo, formatDate(date));
            }
            throw new BusinessException(MSG_24).addContextValue("REGISTRO:", vo.getRegistro());
        } else if (isComissionado(vo)) {
            return blankIfPensionista(vo, formatDate(vo.getDataAdmissao()));
        }
        return " ";
    }

    /**
     * A worker counts as commissioned when getTipoCargo gives CRR or CRA. getTipoCargo is run
     * twice here and may throw MSG_10.
     */
    Boolean isComissionado(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (!getTipoCargo(vo).equals("CRR") && !getTipoCargo(vo).equals("CRA")) {
            return false;
        }
        return true;
    }

    public String getDataInicioAfastamento(AfastamentoTceMgVo vo) throws BusinessException {
        if (vo.getDataInicio() == null) {
            throw new BusinessException(MSG_25).addContextValue("REGISTRO:", vo.getRegistro());
        }
        return formatDate(vo.getDataInicio());
    }

    /**
     * A data de retorno é obrigatória, exceto para afastamentos do tipo
     * licença médica, INSS ou outros; para esses tipos, um retorno fora do
     * período de referência é enviado em branco.
     */
    public String getDataRetornoAfastamento(AfastamentoTceMgVo vo, TceMgParameters parameters) throws BusinessException {
        // The return date is required unless the mapped type is LICENCA_MEDICA, INSS or OUTROS.
        // For those three types, a present return date outside the reference period is blanked;
        // for example, a medical leave returning in April, reported for March, gives a space. Any
        // other type with a return date is always formatted.
        if (vo.getDataRetorno() == null
                && (vo.getTipoAfastamentoEnumBy(ANO) != TipoAfastamentoTceMg.LICENCA_MEDICA
                && vo.getTipoAfastamentoEnumBy(ANO) != TipoAfastamentoTceMg.INSS
                && vo.getTipoAfastamentoEnumBy(ANO) != TipoAfastamentoTceMg.OUTROS)) {
            throw new BusinessException(MSG_26).addContextValue("REGISTRO:", vo.getRegistro());

        } else if (vo.getDataRetorno() != null && (vo.getTipoAfastamentoEnumBy(ANO) == TipoAfastamentoTceMg.LICENCA_MEDICA
                || vo.getTipoAfastamentoEnumBy(ANO) == TipoAfastamentoTceMg.INSS
                || vo.getTipoAfastamentoEnumBy(ANO) == TipoAfastamentoTceMg.OUTROS)
                && !SIPDateUtil.isBetween(vo.getDataRetorno(), parameters.getDataInicioReferencia(), parameters.getDataFimReferencia())) {
            return " ";
        }
        return vo.getDataRetorno() == null ? " " : formatDate(vo.getDataRetorno());
    }

    /**
     * The regex is compiled again on every call, and an invalid pattern throws
     * PatternSyntaxException. The caller decides whether to use find or matches on the result.
     */
    public Matcher getMatcher(String regex, String logText) {
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(logText);
    }

    /**
     * The leave type is returned as stored, without mapping it to TipoAfastamentoTceMg.
     */
    public String getTipoAfastamento(AfastamentoTceMgVo vo) throws BusinessException {
        if (vo.getTipoafastamento() == null) {
            throw new BusinessException(MSG_29).addContextValue("REGISTRO:", vo.getRegistro());
        }
        return vo.getTipoafastamento();
    }

    /**
     * Keeps only the text before the first "/" when at least two characters come before it, so
     * "1234/20" becomes "1234". "1/20", or a number with no slash, is returned whole.
     */
    public String getNumeroLeiAutorizativa(OrgaoDoTetoVO orgaoDoTeto) throws BusinessException {
        if (orgaoDoTeto.getNumeroDocumentoLeiTeto() == null) {
            throw new BusinessException(MSG_30).addContextValue("ENTIDADE:", orgaoDoTeto.getNome());
        }
        String numeroDocumentoLeiTeto = orgaoDoTeto.getNumeroDocumentoLeiTeto();
        int indexOf = numeroDocumentoLeiTeto.indexOf("/");

        if (indexOf > 1) {
            return numeroDocumentoLeiTeto.substring(0, indexOf);
        }

        return numeroDocumentoLeiTeto;
    }

    public String getDataLeiAutorizativa(OrgaoDoTetoVO orgaoDoTeto) throws BusinessException {
        if (orgaoDoTeto.getDataLeiTeto() == null) {
            throw new BusinessException(MSG_31).addContextValue("ENTIDADE:", orgaoDoTeto.getNome());
        }
        return formatDate(orgaoDoTeto.getDataLeiTeto());
    }

    /**
     * Only the OUTRAS requisite needs detail text. That text is required even for pensioners,
     * although they receive a space.
     */
    public String getDescricaoNaturezaCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (vo.getRequisitoCargo() == RequisitoCargoTceMg.OUTRAS) {
            if (StringUtils.isBlank(vo.getDetalheRequisitoCargo())) {
                throw new BusinessException(MSG_32).addContextValue("Cargo", vo.getNomeCargo()).addContextValue("Codigo", vo.getCargoDaFolha());
            }
            return blankIfPensionista(vo, vo.getDetalheRequisitoCargo());
        }
        return " ";
    }

    /**
     * Only extra payments ("E") carry a description, which is returned as stored, without removing
     * accents.
     */
    public String getDescricaoDoTipoDePagamentoExtra(FolhaPagamentoOrgaoTceMgVO vo) {
        if ("E".equals(getTipoPagamentoFolha(vo))) {
            return vo.getDescricaoTipoPagamento();
        }
        return " ";
    }

    public void checkCargos(FolhaPagamentoOrgaoTceMgVO vo) {
        if (TrabalhadorTipoCargo.getCodigoTiposDeEfetivos().contains(vo.getTipoCargoInicial())) {
            if (!vo.getCargoInicial().equals(vo.getCargoAtual())) {
                // nenhum tratamento para efetivo com cargo alterado
            }
        }
    }

    /**
     * Inactive workers and cargos without the PROFESSOR requisite get a space. Professors get the
     * String.valueOf text of their classroom flag.
     */
    public String getAtividadeSalaAula(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (getSituacaoServidor(vo).equals("I")) {
            return " ";
        }
        return vo.getRequisitoCargo() == RequisitoCargoTceMg.PROFESSOR ? String.valueOf(vo.getExerceAtividadeSalaAula()) : " ";
    }

    /**
     * Non-pensioners, and pensioners with a null CPF, get a space.
     */
    public String getCpfInstituidorPensao(FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.isPensionista() && vo.getCpf() != null) {
            return vo.getCpf();
        }
        return " ";
    }

    /**
     * The checks run in order: pensioners get null, inactive workers get their retirement
     * concession date or else admission, and workers whose initial cargo type is an effective one
     * get admission. Everyone else gets the admission date of their last cargo, falling back to
     * admission.
     */
    public Date getDataExercicioCargo(FolhaPagamentoOrgaoTceMgVO vo) {
        if (getSituacaoServidor(vo).equals("P")) {
            return null;
        } else if (getSituacaoServidor(vo).equals("I")) {
            return SIPDateUtil.coalesce(vo.getDataConcessaoAposentadoria(), vo.getDataAdmissao());
        } else if (TrabalhadorTipoCargo.getCodigoTiposDeEfetivos().contains(vo.getTipoCargoInicial())) {
            return vo.getDataAdmissao();
        } else {
            return SIPDateUtil.coalesce(vo.getDataAdmissaoUltimoCargo(), vo.getDataAdmissao());
        }
    }

    /**
     * Relies on the VO's own isComissionado flag, not on this class's isComissionado, which
     * derives from getTipoCargo. Returns null rather than a space when no date applies.
     */
    public Date getDataAdmissaoComissao(FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.isComissionado() && !getSituacaoServidor(vo).equals("I")) {
            return SIPDateUtil.coalesce(vo.getDataAdmissaoUltimoCargo(), vo.getDataAdmissao());
        }
        return null;

    }

    /**
     * Filtra os trabalhadores admitidos no período de referência; na carga
     * inicial, todos são mantidos.
     *
     * @param allTrabalhadores
     * @param parameters
     * @return
     */
    public List<TrabalhadorTceMgVO> filterTrabalhadoresByDataAdmissao(List<TrabalhadorTceMgVO> allTrabalhadores, TceMgParameters parameters) {
        // Keeps the input order. During an initial load every worker is kept, whatever the
        // admission date.
        final List<TrabalhadorTceMgVO> filtrados = new LinkedList<>();
        for (TrabalhadorTceMgVO vo : allTrabalhadores) {
            Date dataInicio = parameters.getDataInicioReferencia();
            Date dataFim = parameters.getDataFimReferencia();
            if (SIPDateUtil.isBetween(vo.getDataAdmissao(), dataInicio, dataFim) || parameters.isCargaInicial()) {
                filtrados.add(vo);
            }
        }
        return filtrados;
    }
}
