/*
 * Turns worker, payroll, entity, responsible-person and absence records into the fixed text fields
 * of a semicolon-separated export. Required inputs are checked one field at a time, and a missing
 * value throws a BusinessException carrying a bracket-coded message and context values that name
 * the record. Values are normalised as they pass through: dates become ddMMyyyy, decimals get two
 * places, identifiers are zero-padded, text is passed through SIPUtil.getSemAcento, and a single
 * space stands for an empty field. Several getters build on shared classifiers: getTipoCargo
 * yields a position code, getSituacaoServidor a status letter and getTipoPagamentoFolha a
 * payment-kind letter, while blankIfPensionista blanks position fields for pensioners and ended
 * contracts.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2021;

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
 * Instances hold no fields, only the static constants below, so each method depends on its
 * arguments alone and the methods can be called in any order.
 */
public class TceMg2021ServiceUtil {
    /**
     * Each message starts with a bracketed code and becomes the text of the BusinessException
     * raised when that field is missing; MSG_35 to MSG_38 are public so other classes can raise
     * the same texts.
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
    public static final String MSG_35 = "[35] Informe O CPF do instituidor da pensão.";
    public static final String MSG_36 = "[36] Informe a data do óbito do instituidor da pensão.";
    public static final String MSG_37 = "[37] Informe o tipo de parentesco entre o pensionista e o instituidor da pensão.";
    public static final String MSG_38 = "[38] Informe a descrição do tipo de parentesco entre o pensionista e o instituidor da pensão.";


    /**
     * Fixed year passed to getTipoAfastamentoEnumBy whenever getDataRetornoAfastamento resolves an
     * absence type; the reference period in the parameters is not used for that lookup.
     */
    private static final Integer ANO = 2019;


    /**
     * Reference types classified as payment kind "E"; getTiposReferencia returns the same members
     * for that kind, so the two lists must change together.
     */
    private static final EnumSet<ReferenciaTipo> REFERENCIAS_EXTRA = EnumSet.of(ReferenciaTipo.ADIAMENTO_SALARIO, ReferenciaTipo.FOLHA_COMPLEMENTAR, ReferenciaTipo.FERIAS, ReferenciaTipo.COMPLEMENTAR_DESLIGAMENTO, ReferenciaTipo.FOLHA_COMPLEMENTAR_ENCARGOS, ReferenciaTipo.DESLIGAMENTO);
    /**
     * Reference types classified as "D"; any reference type in neither set, including null, is
     * classified as "M".
     */
    private static final EnumSet<ReferenciaTipo> REFERENCIAS_13SAL = EnumSet.of(ReferenciaTipo.ADIAMENTO_13, ReferenciaTipo.FECHAMENTO_13);


    /**
     * Only null is rejected; the entity argument just supplies its identifier as error context.
     * The code is left-padded with zeros to five characters, so "42" becomes "00042", and longer
     * codes come back unchanged because leftPad never truncates.
     */
    public String getCodigoidentificador(EntidadeTceMg entidadeMg, EntidadeMinVo entidade) throws BusinessException {
        if (entidadeMg.getCodigoIdentificador() == null) {
            throw new BusinessException(MSG_1)
                    .addContextValue("CNPJ", entidade.getIdentificador());
        }
        return StringUtils.leftPad(entidadeMg.getCodigoIdentificador(), 5, "0");
    }

    /**
     * Only blankness is tested here, with the blank value attached as context; the returned text
     * is whatever SIPUtil.limparCodigo produces.
     */
    public String formatCnpj(String cnpj) throws BusinessException {
        if (StringUtils.isBlank(cnpj)) {
            throw new BusinessException(MSG_2)
                    .addContextValue("CNPJ", cnpj);
        }
        return SIPUtil.limparCodigo(cnpj);
    }

    /**
     * A null ceiling code raises MSG_33 with no context value, so the message alone identifies the
     * problem.
     */
    public Integer getCodigoTeto(OrgaoDoTetoVO vo) throws BusinessException {
        if (vo.getCodigoTeto() == null) {
            throw new BusinessException(MSG_33);
        }
        return vo.getCodigoTeto();
    }

    /**
     * The worker's formatted CPF is attached as context; the date comes back as ddMMyyyy, so 5
     * March 1980 becomes "05031980".
     */
    public String getDataNascimento(TrabalhadorTceMgVO vo) throws BusinessException {
        if (vo.getDataNascimento() == null) {
            throw new BusinessException(MSG_7)
                    .addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }
        return formatDate(vo.getDataNascimento());
    }

    /**
     * Blank CPFs are reported with the worker's name, since there is no CPF to identify them; a
     * valid one is returned unchanged.
     */
    public String getNroDocumento(TrabalhadorTceMgVO vo) throws BusinessException {
        if (StringUtils.isBlank(vo.getCpf())) {
            throw new BusinessException(MSG_4)
                    .addContextValue("Nome", vo.getNome());
        }
        return vo.getCpf();
    }

    /**
     * Names longer than 120 characters are rejected with the same message as blank names, so the
     * error text alone does not tell the two cases apart.
     */
    public String getNome(TrabalhadorTceMgVO vo) throws BusinessException {
        if (StringUtils.isBlank(vo.getNome()) || vo.getNome().length() > 120) {
            throw new BusinessException(MSG_5)
                    .addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }
        return SIPUtil.getSemAcento(vo.getNome());
    }

    /**
     * The letter is the first character of the enum constant's name, so any constant whose name
     * starts with F yields 'F'.
     */
    public char getSexo(TrabalhadorTceMgVO vo) throws BusinessException {
        if (vo.getSexo() == null) {
            throw new BusinessException(MSG_6)
                    .addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }
        return vo.getSexo().name().charAt(0);
    }

    /**
     * Zero is rejected just like null. Formatting goes through formatDecimal, so with a
     * comma-decimal default locale 15000.5 becomes "15000,50".
     */
    public String getValorTeto(Double basePrefeito) throws BusinessException {
        if (basePrefeito == null || basePrefeito == 0d) {
            throw new BusinessException(MSG_8);
        }
        return formatDecimal(basePrefeito);
    }

    /**
     * The requirement is mandatory unless the record is a pensioner. Its code is then sent through
     * blankIfPensionista, so a dismissed worker or one with an end date also gets " ", and the
     * null value reaches it only for pensioners.
     */
    public String getNaturezaCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (vo.getRequisitoCargo() == null && !vo.isPensionista()) {
            throw new BusinessException(MSG_11)
                    .addContextValue("Cargo", vo.getNomeCargo())
                    .addContextValue("Codigo", vo.getCargoDaFolha());
        }
        return blankIfPensionista(vo, vo.getRequisitoCargo() == null ? null : vo.getRequisitoCargo().getCodigo());
    }

    /**
     * Only null is rejected here, unlike getNroDocumento, which also rejects blank text.
     */
    public String getCpf(String value) throws BusinessException {
        if (value == null) {
            throw new BusinessException(MSG_4);
        }
        return value;
    }

    /**
     * The position name is required even for pensioners and ended contracts, although
     * blankIfPensionista then replaces it with " " for them.
     */
    public String getCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (StringUtils.isBlank(vo.getNomeCargo())) {
            throw new BusinessException(MSG_9)
                    .addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));

        }
        return blankIfPensionista(vo, vo.getNomeCargo());
    }

    /**
     * A missing CBO is not an error; it yields " " directly without passing through
     * blankIfPensionista.
     */
    public String getCargoCbo(FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.getCbo() == null || StringUtils.isBlank(vo.getCbo())) {
            return " ";
        }
        return blankIfPensionista(vo, vo.getCbo());
    }

    /**
     * Central rule for position-related fields: pensioners, records with a dismissal date and
     * records with an end date all get " ". Everyone else gets the value passed through
     * SIPUtil.getSemAcento.
     */
    public String blankIfPensionista(FolhaPagamentoOrgaoTceMgVO vo, String value) {
        if (vo.isPensionista() || vo.getDataDesligamento() != null || vo.getDtFim() != null) {
            return " ";
        }
        return SIPUtil.getSemAcento(value);
    }

    /**
     * Precedence matters: ended or pensioner records get " " first, then natureza is required,
     * then political agent, trust-function situation, payroll position type, commission on an
     * effective initial post, effective-in-commission situation, initial position type and finally
     * natureza decide. For example, a payroll type COMISSAO_CONFIANCA with initial type
     * CARGO_EFETIVO falls through the first switch and yields "CRR". A political agent without
     * natureza still throws MSG_10, because that check comes before the APO test.
     */
    public String getTipoCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (vo.isPensionista() || vo.getDataDesligamento() != null || vo.getDtFim() != null) {
            return " ";
        }
        if (vo.getNaturezaCargo() == null) {
            throw new BusinessException(MSG_10)
                    .addContextValue("Cargo", vo.getNomeCargo());
        }

        if (vo.getClassificacaoAgentePolitico() != null && vo.getClassificacaoAgentePolitico().isAgentePolitico()) {
            return "APO";
        }

        if (vo.getSituacaoFuncional() == SituacaoFuncional.FUNCAO_DE_CONFIANCA) {
            return "CRA";
        }

        // The payroll position type wins over the initial one for these three kinds; every other
        // kind goes on to the rules below.
        switch (TrabalhadorTipoCargo.of(vo.getTipoCargoFolha())) {
            case CARGO_EFETIVO:
                return "CEF";
            case EMPREGO_EFETIVO:
                return "EPU";
            case CONTRATO_TEMPORARIO:
                return "STP";
            default:
                //Segue para o próximo
        }

        // Quando o tipo do cargo da folha não define a sigla, considera o tipo do cargo inicial
        if (TrabalhadorTipoCargo.of(vo.getTipoCargoFolha()) == TrabalhadorTipoCargo.COMISSAO_CONFIANCA
                && TrabalhadorTipoCargo.of(vo.getTipoCargoInicial()) == TrabalhadorTipoCargo.CARGO_EFETIVO) {
            return "CRR";
        }

        if (vo.getSituacaoFuncional() == SituacaoFuncional.EFETIVO_EM_COMISSAO) {
            return "CRR";
        }


        // No default branch: any kind not listed here falls through to the natureza switch.
        switch (TrabalhadorTipoCargo.of(vo.getTipoCargoInicial())) {
            case CARGO_EFETIVO:
                return "CEF";
            case EMPREGO_EFETIVO:
                return "EPU";
            case CONTRATO_TEMPORARIO:
                return "STP";
            //Demais segue o padrão original
        }


        // This is the last resort, and it always returns a code. Unlisted naturezas give "OTC",
        // which is the only code for which getDescricaoDaSiglaDoCargo writes the natureza
        // description.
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
     * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
     * calls. For example, 5 March 2021 becomes "05032021".
     */
    public String formatDate(Date data) {
        return new SimpleDateFormat("ddMMyyyy").format(data);
    }

    /**
     * Used for optional dates: null becomes the single-space empty field instead of reaching
     * formatDate.
     */
    public String formatDateBlankIfNull(Date date) {
        if (date == null) {
            return " ";
        }
        return formatDate(date);
    }

    /**
     * The pattern "0.00" always gives two decimals and no grouping, and the separator follows the
     * default locale. A null input returns the literal "0,00" regardless of locale.
     */
    public String formatDecimal(Double number) {
        if (number != null) {
            return new DecimalFormat("0.00").format(number);
        }
        return "0,00";
    }

    /**
     * Maps each supported entity type to its two-digit organ code; other types raise MSG_17 with
     * the type's label. A null type makes the enum switch throw NullPointerException.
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
                throw new BusinessException(MSG_17)
                        .addContextValue("Tipo da Entidade no SIP", entidadeTipo.getLabel());
        }
    }

    /**
     * A blank organ code is rejected; otherwise it is zero-padded to three characters, so "7"
     * becomes "007".
     */
    public String getCodigoOrgao(EntidadeTceMg entidadeMg) throws BusinessException {
        if (StringUtils.isBlank(entidadeMg.getCodigoOrgao())) {
            throw new BusinessException(MSG_3)
                    .addContextValue("Entidade", entidadeMg.getEntidadeCodigo());
        }
        return StringUtils.leftPad(entidadeMg.getCodigoOrgao(), 3, "0");
    }

    /**
     * The format uses ';' as delimiter, backslash as escape and no quoting, so a value containing
     * ';' is escaped rather than quoted. The FileWriter uses the platform charset, and the caller
     * owns the printer and must close it to flush the file.
     */
    public CSVPrinter createCsvPrinter(File file) throws IOException {
        CSVPrinter printer = new CSVPrinter(new FileWriter(file), CSVFormat.DEFAULT.withDelimiter(';').withEscape('\\').withQuoteMode(QuoteMode.NONE));
        return printer;
    }

    /**
     * An initial load is always "1". Otherwise, ano "2021" and mes "03" with admission on 10 March
     * 2021 give "1" when there is no first admission date, but "2" when the first admission was
     * earlier. ano and mes must be numeric for parseInt, and the admission date must be non-null.
     */
    public String getTipoCadastro(TrabalhadorTceMgVO vo, String ano, String mes, boolean isCargaInicial) {
        if (isCargaInicial) {
            return "1";
        }

        Interval interval = getInterval(Integer.parseInt(ano), Integer.parseInt(mes));

        if (interval.contains(vo.getDataAdmissao().getTime())) {
            // Se a primeira data de admissão estiver preenchida e for anterior, não é um novo cadastro
            if (vo.getPrimeiraDataAdmissao() == null
                    || !vo.getPrimeiraDataAdmissao().before(vo.getDataAdmissao())) {
                return "1";
            }
        }
        return "2";
    }

    /**
     * The range runs from midnight on day 1 to 23:59:59 on the month's last day, in the default
     * time zone. Joda intervals exclude their end, so that final second is outside it; February
     * 2021 spans 1 Feb 00:00:00 up to 28 Feb 23:59:59. Months outside 1 to 12 make Joda throw.
     */
    private Interval getInterval(int year, int month) {
        DateTime primeiroDiaMes = new DateTime(year, month, 1, 0, 0, 0);
        DateTime ultimoDiaMes = new DateTime(year, month, 1, 23, 59, 59).dayOfMonth().withMaximumValue();
        return new Interval(primeiroDiaMes, ultimoDiaMes);
    }

    public String getTipoCadastroTetoRemuneratorio(TceMgParameters parameters) {
        return parameters.isCargaInicial() ? "1" : "2";
    }

    /**
     * The extra set is tested before the 13th-salary set; a null reference type is in neither
     * EnumSet and yields "M".
     */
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
     * Order decides overlapping cases: a retirement cause gives "I" even for a pensioner, a
     * pensioner with a dismissal date still gives "P", and "A" needs both the dismissal and end
     * dates empty.
     */
    public String getSituacaoServidor(FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.getCausaAposentado() != null) {
            return "I";
        }
        if (vo.isPensionista()) {
            return "P";
        }

        if (vo.getDataDesligamento() == null && vo.getDtFim() == null) {
            return "A";
        }

        return "O";
    }

    /**
     * Retirees use the retirement concession date and pensioners the pension concession date. When
     * the matching date is missing, or the record has any other status, the admission date is
     * formatted instead.
     */
    public String getDataConcessaoAposentadoriaOuPensao(FolhaPagamentoOrgaoTceMgVO vo) {

        if ("I".equals(getSituacaoServidor(vo))) {
            if (vo.getDataConcessaoAposentadoria() != null) {
                return formatDate(vo.getDataConcessaoAposentadoria());
            }
        }

        if ("P".equals(getSituacaoServidor(vo))) {
            if (vo.getDataConcessaoPensao() != null) {
                return formatDate(vo.getDataConcessaoPensao());
            }
        }

        return formatDate(vo.getDataAdmissao());
    }

    /**
     * Only the admission-type codes "70" and "71" produce a transfer code; every other value,
     * including null, gives " ".
     */
    public String getCessao(FolhaPagamentoOrgaoTceMgVO vo) {

        if ("70".equals(vo.getTipoAdmissao())) {
            return "SCO";
        }
        if ("71".equals(vo.getTipoAdmissao())) {
            return "SCS";
        }
        return " ";
    }

    /**
     * Retirees get "00,00" before the null check, so missing hours never fail for them. Pensioners
     * must still have hours, even though blankIfPensionista then returns " ". The four digit slots
     * of the mask expect whole hours from 0 to 99.
     */
    public String getCargaHorariaSemanal(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (getSituacaoServidor(vo).equals("I")) {
            return "00,00";
        }
        if (vo.getCargaHorariaSemanal() == null) {
            throw new BusinessException(MSG_20)
                    .addContextValue("CARGO", vo.getNomeCargo());
        }
        // Any fraction is dropped by intValue, then the hours are left-padded to two digits,
        // followed by "00", and masked. For example, 40.0 becomes "40", then "4000", then "40,00".
        String valueLiteral = String.valueOf(vo.getCargaHorariaSemanal().intValue());
        valueLiteral = StringUtils.leftPad(valueLiteral, 2, '0') + "00";
        valueLiteral = formatarValorCargaHoraria(valueLiteral, "##,##");
        return blankIfPensionista(vo, valueLiteral);
    }

    /**
     * Keeps only the digits of the value, then walks the mask from the right, consuming one digit
     * per '#', to find where output starts; it copies mask characters from there, replacing each
     * '#' with the next digit. For example, "4000" with "##,##" gives "40,00", and "800" gives
     * "8,00". A null value returns null.
     */
    public static String formatarValorCargaHoraria(String valor, String mascara) {
        if (valor == null) {
            return null;
        } else {
            String dado = "";

            for (int i = 0; i < valor.length(); i++) {
                char c = valor.charAt(i);
                if (Character.isDigit(c)) {
                    dado = dado + c;
                }
            }

            int indMascara = mascara.length();
            int indCampo = dado.length();

            while (indCampo > 0 && indMascara > 0) {
                --indMascara;
                if (mascara.charAt(indMascara) == '#') {
                    --indCampo;
                }
            }

            String saida;
            for (saida = ""; indMascara < mascara.length(); ++indMascara) {
                saida = saida + (mascara.charAt(indMascara) == '#' ? dado.charAt(indCampo++) : mascara.charAt(indMascara));
            }

            return saida;
        }
    }

    /**
     * Only the dismissal date is written; a record with just an end date gets " ".
     */
    public String getDataExclusao(FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.getDataDesligamento() != null) {
            return formatDate(vo.getDataDesligamento());
        }
        return " ";
    }

    /**
     * A net balance of zero counts as "C"; 3000 in earnings minus 3500 in deductions gives "D".
     * Both totals must be non-null for doubleValue.
     */
    public String getNaturezaDoSaldoLiquido(FolhaPagamentoOrgaoTceMgVO vo) {
        return vo.getTotalProventos().doubleValue() - vo.getDeducoesObrigatorias().doubleValue() >= 0.0 ? "C" : "D";
    }

    /**
     * Every missing field of the responsible person is collected, so the user sees all of them at
     * once in one BusinessExceptionList. A null responsible person yields only MSG_16.
     */
    public void validaResponsavel(Responsavel responsavel, String entidadeCodigo) throws BusinessExceptionList {
        List<BusinessException> exceptions = new LinkedList<>();
        if (responsavel != null) {

            if (StringUtils.isBlank(responsavel.getCpf())) {
                exceptions.add(new BusinessException(MSG_12)
                        .addContextValue("Entidade", entidadeCodigo));
            }
            if (StringUtils.isBlank(responsavel.getRg())) {
                exceptions.add(new BusinessException(MSG_13)
                        .addContextValue("Entidade", entidadeCodigo));
            }
            if (StringUtils.isBlank(responsavel.getRgOrgaoEmissor())) {
                exceptions.add(new BusinessException(MSG_14)
                        .addContextValue("Entidade", entidadeCodigo));
            }
            if (responsavel.getDataInicio() == null) {
                exceptions.add(new BusinessException(MSG_15)
                        .addContextValue("Entidade", entidadeCodigo));
            }
            if (responsavel.getDataTermino() == null) {
                exceptions.add(new BusinessException(MSG_19)
                        .addContextValue("Entidade", entidadeCodigo));
            }
        } else {
            exceptions.add(new BusinessException(MSG_16)
                    .addContextValue("Entidade", entidadeCodigo));
        }

        if (exceptions.size() > 0) {
            throw new BusinessExceptionList(exceptions);
        }
    }

    /**
     * Callers that later use getDescricaoDoTipoDeRemuneracao rely on this check, since that method
     * assumes the remuneration type is non-null.
     */
    String getTipoRemuneracaoEvento(DetalhamentoFolhaPagamentoTceMgVO voDetalhe) throws BusinessException {
        if (voDetalhe.getTipoRemuneracao() == null) {
            throw new BusinessException(MSG_18)
                    .addContextValue("EVENTO", voDetalhe.getNomeEvento())
                    .addContextValue("Codigo", voDetalhe.getCodigoEvento());
        }
        return voDetalhe.getTipoRemuneracao().getCodigo();
    }

    /**
     * Always the single-space empty field.
     */
    public String getDscSituacao() {
        return " ";
    }

    /**
     * Registration type "1" needs no justification; any other value gets the fixed text. A null
     * argument throws NullPointerException from equals.
     */
    public String getJustificativaAlteracaoPessoal(String tipoCadastro) {
        if (tipoCadastro.equals("1")) {
            return " ";
        }
        return "ADEQUACAO_CADASTRAL";
    }

    /**
     * Same rule as the personnel justification but with its own text, and typed as Object.
     */
    public Object getJustificativaAlteracaoTetoRemuneratorio(String tipoCadastro) {
        if (tipoCadastro.equals("1")) {
            return " ";
        }
        return "AJUSTAMENTO";
    }

    /**
     * The natureza description is written only when the position code is "OTC". Reaching that code
     * implies natureza is non-null, because getTipoCargo throws MSG_10 before any natureza switch.
     */
    public String getDescricaoDaSiglaDoCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        String tipoCargo = getTipoCargo(vo);
        if ("OTC".equals(tipoCargo)) {
            return blankIfPensionista(vo, vo.getNaturezaCargo().getDescricao());
        }
        return " ";
    }

    /**
     * A description is required only for remuneration codes "09" and "99", which use the event
     * name; every other code gives " ".
     */
    String getDescricaoDoTipoDeRemuneracao(DetalhamentoFolhaPagamentoTceMgVO voDetalhe) {
        if (!voDetalhe.getTipoRemuneracao().getCodigo().equals("09") && !voDetalhe.getTipoRemuneracao().getCodigo().equals("99")) {
            return " ";
        }
        return SIPUtil.getSemAcento(voDetalhe.getNomeEvento());
    }

    /**
     * The payment-kind digit is prefixed to the registration, so a 13th-salary record with
     * registration "123" gives "2123".
     */
    public String getCodigoReduzidoPessoa(FolhaPagamentoOrgaoTceMgVO folha) {
        return getCodigoNumericoTipoPagamentoFolha(folha) + folha.getRegistro();
    }

    /**
     * "M" maps to 1, "D" to 2 and every other letter to 3, matching the three letters
     * getTipoPagamentoFolha can return.
     */
    private String getCodigoNumericoTipoPagamentoFolha(FolhaPagamentoOrgaoTceMgVO folha) {
        String tipoPagamento = getTipoPagamentoFolha(folha);
        switch (tipoPagamento) {
            case "M":
                return "1"; // FOLHA_MENSAL
            case "D":
                return "2"; // DECIMO_TERCEIRO
            default:
                return "3"; // FOLHA_EXTRA
        }
    }

    /**
     * Returns every reference type in the same payment group as the record. "M" lists only
     * FOLHA_MENSAL, even though any type outside both sets is classified as "M".
     */
    List<ReferenciaTipo> getTiposReferencia(FolhaPagamentoOrgaoTceMgVO vo) {
        String tipoPagamento = getTipoPagamentoFolha(vo);
        switch (tipoPagamento) {
            case "M":
                return Collections.singletonList(ReferenciaTipo.FOLHA_MENSAL);

            case "D":
                return Arrays.asList(ReferenciaTipo.ADIAMENTO_13, ReferenciaTipo.FECHAMENTO_13);

            default:
                return Arrays.asList(ReferenciaTipo.ADIAMENTO_SALARIO, ReferenciaTipo.FOLHA_COMPLEMENTAR, ReferenciaTipo.FERIAS, ReferenciaTipo.COMPLEMENTAR_DESLIGAMENTO, ReferenciaTipo.FOLHA_COMPLEMENTAR_ENCARGOS, ReferenciaTipo.DESLIGAMENTO);
        }
    }

    /**
     * Only APO positions with a classification get a code, and unlisted classifications fall to "
     * ". APO derived from the CARGO_QUADRO_SUPLEMENTAR natureza with no classification also gives
     * " ".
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
                case VICE_PRESIDENTE_CAMARA:
                    return "VCP";
            }
        }
        return " ";
    }

    /**
     * The code is sent as the integer's decimal text; a missing one raises MSG_23 with the event
     * code as context.
     */
    public String getCodigoNaturezaRubricaESocial(DetalhamentoFolhaPagamentoTceMgVO voDetalhe) throws BusinessException {
        if (voDetalhe.getCodigoNaturezaRubricaEsocial() == null) {
            throw new BusinessException(MSG_23)
                    .addContextValue("EVENTO:", voDetalhe.getCodigoEvento())
                    .addContextValue("Código", voDetalhe.getCodigoEvento());
        }
        return voDetalhe.getCodigoNaturezaRubricaEsocial().toString();
    }

    /**
     * Only the listed codes carry the event name, which is returned without accent stripping;
     * every other code gives " ".
     */
    public String getDescricaoNaturezaRubricaESocial(DetalhamentoFolhaPagamentoTceMgVO voDetalhe) throws BusinessException {
        Integer codigoESocial = voDetalhe.getCodigoNaturezaRubricaEsocial();
        if (codigoESocial == null) {
            throw new BusinessException(MSG_23)
                    .addContextValue("EVENTO:", voDetalhe.getCodigoEvento());
        }

        List<Integer> codigosComDescricaoObrigatoria = Arrays.asList(1099, 1299, 1899, 6129, 9299, 9939, 9889);
        if (codigosComDescricaoObrigatoria.contains(codigoESocial)) {
            return voDetalhe.getNomeEvento();
        }

        return " ";
    }

    /**
     * With a history entry, the first non-null of exercise, possession and document dates is used,
     * and none at all raises MSG_24. Without history, commissioned records fall back to the
     * admission date, and non-commissioned ones get " ".
     */
    String getDataExercicioCargoComissionado(FolhaPagamentoOrgaoTceMgVO vo, HistoricoTrabalhadorCargo historico) throws BusinessException {
        if (historico != null && isComissionado(vo)) {
            Date date = SIPDateUtil.coalesce(historico.getDataExercicio(), historico.getDataPosse(), historico.getDataDocumento());
            if (date != null) {
                return blankIfPensionista(vo, formatDate(date));
            }
            throw new BusinessException(MSG_24)
                    .addContextValue("REGISTRO:", vo.getRegistro());
        }

        if (isComissionado(vo)) {
            return blankIfPensionista(vo, formatDate(vo.getDataAdmissao()));
        }

        return " ";
    }

    /**
     * Commissioned means a position code of CRR or CRA. getTipoCargo may run twice and can throw
     * MSG_10 when natureza is missing.
     */
    Boolean isComissionado(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (getTipoCargo(vo).equals("CRR") || getTipoCargo(vo).equals("CRA")) {
            return true;
        }
        return false;
    }

    /**
     * A missing start date raises MSG_25 with the registration as context.
     */
    public String getDataInicioAfastamento(AfastamentoTceMgVo vo) throws BusinessException {
        if (vo.getDataInicio() == null) {
            throw new BusinessException(MSG_25)
                    .addContextValue("REGISTRO:", vo.getRegistro());
        }
        return formatDate(vo.getDataInicio());
    }

    /**
     * A missing return date is allowed only for the LICENCA_MEDICA, INSS and OUTROS types, all
     * resolved with ANO. For those types, a return date outside the reference window gives " ", so
     * an INSS return falling next month is left blank; other types always write their date.
     */
    public String getDataRetornoAfastamento(AfastamentoTceMgVo vo, TceMgParameters parameters) throws BusinessException {

        if (vo.getDataRetorno() == null) {
            if (vo.getTipoAfastamentoEnumBy(ANO) != TipoAfastamentoTceMg.LICENCA_MEDICA
                    && vo.getTipoAfastamentoEnumBy(ANO) != TipoAfastamentoTceMg.INSS
                    && vo.getTipoAfastamentoEnumBy(ANO) != TipoAfastamentoTceMg.OUTROS) {
                throw new BusinessException(MSG_26)
                        .addContextValue("REGISTRO:", vo.getRegistro());
            }
        }


        if (vo.getDataRetorno() != null) {
            if (vo.getTipoAfastamentoEnumBy(ANO) == TipoAfastamentoTceMg.LICENCA_MEDICA
                    || vo.getTipoAfastamentoEnumBy(ANO) == TipoAfastamentoTceMg.INSS
                    || vo.getTipoAfastamentoEnumBy(ANO) == TipoAfastamentoTceMg.OUTROS) {
                if (!SIPDateUtil.isBetween(vo.getDataRetorno(),
                        parameters.getDataInicioReferencia(),
                        parameters.getDataFimReferencia())) {
                    return " ";
                }
            }
        }


        return vo.getDataRetorno() == null ? " " : formatDate(vo.getDataRetorno());
    }

    /**
     * The pattern is compiled on every call, and invalid regex syntax throws
     * PatternSyntaxException.
     */
    public Matcher getMatcher(String regex, String logText) {
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(logText);
    }


    /**
     * The absence type is returned as stored; only null is rejected.
     */
    public String getTipoAfastamento(AfastamentoTceMgVo vo) throws BusinessException {
        if (vo.getTipoafastamento() == null) {
            throw new BusinessException(MSG_29)
                    .addContextValue("REGISTRO:", vo.getRegistro());
        }
        return vo.getTipoafastamento();
    }

    /**
     * Text before the first "/" is kept only when the slash sits at index 2 or later, so
     * "123/2020" gives "123" while "1/2020" is returned whole.
     */
    public String getNumeroLeiAutorizativa(OrgaoDoTetoVO orgaoDoTeto) throws BusinessException {
        if (orgaoDoTeto.getNumeroDocumentoLeiTeto() == null) {
            throw new BusinessException(MSG_30)
                    .addContextValue("ENTIDADE:", orgaoDoTeto.getNome());
        }
        String numeroDocumentoLeiTeto = orgaoDoTeto.getNumeroDocumentoLeiTeto();
        int indexOf = numeroDocumentoLeiTeto.indexOf("/");
        if (indexOf > 1) {
            return numeroDocumentoLeiTeto.substring(0, indexOf);
        }
        return numeroDocumentoLeiTeto;
    }

    /**
     * A missing publication date raises MSG_31 with the entity name as context.
     */
    public String getDataLeiAutorizativa(OrgaoDoTetoVO orgaoDoTeto) throws BusinessException {
        if (orgaoDoTeto.getDataLeiTeto() == null) {
            throw new BusinessException(MSG_31)
                    .addContextValue("ENTIDADE:", orgaoDoTeto.getNome());
        }
        return formatDate(orgaoDoTeto.getDataLeiTeto());
    }

    /**
     * The detail is required and written only when the requirement is OUTRAS; other requirements,
     * including null, give " ".
     */
    public String getDescricaoNaturezaCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (vo.getRequisitoCargo() == RequisitoCargoTceMg.OUTRAS) {
            if (StringUtils.isBlank(vo.getDetalheRequisitoCargo())) {
                throw new BusinessException(MSG_32)
                        .addContextValue("Cargo", vo.getNomeCargo())
                        .addContextValue("Codigo", vo.getCargoDaFolha());
            }
            return blankIfPensionista(vo, vo.getDetalheRequisitoCargo());
        }

        return " ";
    }

    /**
     * The payment description is written only for extra payments, and it is returned as stored,
     * without blanking or accent stripping.
     */
    public String getDescricaoDoTipoDePagamentoExtra(FolhaPagamentoOrgaoTceMgVO vo) {
        if ("E".equals(getTipoPagamentoFolha(vo))) {
            return vo.getDescricaoTipoPagamento();
        }

        return " ";
    }

    public void checkCargos(FolhaPagamentoOrgaoTceMgVO vo) {
        if (TrabalhadorTipoCargo.getCodigoTiposDeEfetivos().contains(vo.getTipoCargoInicial())) {
            if (!vo.getCargoInicial().equals(vo.getCargoAtual())){
            }
        }

    }

    /**
     * For non-retirees whose requirement is PROFESSOR, the flag is written through String.valueOf;
     * every other case gives " ".
     */
    public String getAtividadeSalaAula(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (!getSituacaoServidor(vo).equals("I")) {
            return vo.getRequisitoCargo() == RequisitoCargoTceMg.PROFESSOR ? String.valueOf(vo.getExerceAtividadeSalaAula()) : " ";
        }
        return " ";
    }

    /**
     * Returns the record's own CPF field when it is a pensioner, and " " otherwise or when that
     * CPF is null.
     */
    public String getCpfInstituidorPensao(FolhaPagamentoOrgaoTceMgVO vo) {
        if (!vo.isPensionista() || vo.getCpf() == null) {
            return " ";
        }
        return vo.getCpf();
    }

    /**
     * Pensioners get null. Retirees get the concession date, falling back to admission. Other
     * records are decided by whether the initial position type is one of the effective types.
     */
    public Date getDataExercicioCargo(FolhaPagamentoOrgaoTceMgVO vo) {
        if (getSituacaoServidor(vo).equals("P")) {
            return null;
        }

        if (getSituacaoServidor(vo).equals("I")) {
            return SIPDateUtil.coalesce(vo.getDataConcessaoAposentadoria(), vo.getDataAdmissao());
        }

        // Para efetivo, a data de exercício é igual à data de
        // admissão do cargo atual (o último)
        if (TrabalhadorTipoCargo.getCodigoTiposDeEfetivos().contains(vo.getTipoCargoInicial())) {
            return vo.getDataAdmissao();
        }
        else {
            return SIPDateUtil.coalesce(vo.getDataAdmissaoUltimoCargo(), vo.getDataAdmissao());
        }
    }

    /**
     * Uses the record's own commissioned flag, not isComissionado; retirees and non-commissioned
     * records get null.
     */
    public Date getDataAdmissaoComissao(FolhaPagamentoOrgaoTceMgVO vo) {
        if (!vo.isComissionado() || getSituacaoServidor(vo).equals("I")) {
            return null;
        }
        return SIPDateUtil.coalesce(vo.getDataAdmissaoUltimoCargo(), vo.getDataAdmissao());
    }

    /**
     * An initial load keeps every worker; otherwise only those admitted within the reference
     * window are kept, and the bounds are checked with SIPDateUtil.isBetween.
     */
    public List<TrabalhadorTceMgVO> filterTrabalhadoresByDataAdmissao(List<TrabalhadorTceMgVO> allTrabalhadores, TceMgParameters parameters) {
        List<TrabalhadorTceMgVO> filtrados = new LinkedList<>();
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
