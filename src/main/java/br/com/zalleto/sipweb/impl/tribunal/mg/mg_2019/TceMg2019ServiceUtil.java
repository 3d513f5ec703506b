/*
 * Validates payroll, job, leave, responsible-person and pay-ceiling data and turns it into the
 * text fields of a 2019 TCE-MG export, and opens the semicolon-delimited CSV printer those fields
 * are written to. Each getter either returns a ready field value or throws a BusinessException
 * carrying one of the numbered messages below plus context values such as CPF, cargo or registro,
 * so a caller can tell which record failed. Optional fields that do not apply come back as a
 * single space. Several derived codes build on one another: getTipoCargo feeds isComissionado and
 * the sigla and agente-politico descriptions, getSituacaoServidor feeds the dates, hours and
 * classroom fields, and getTipoPagamentoFolha feeds the numeric person code, the reference-type
 * list and the extra-payment description. The class keeps no instance fields, only constant
 * messages and reference-type sets.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019;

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

public class TceMg2019ServiceUtil {

    /**
     * Each message text begins with the same bracketed number as its constant name, so a reported
     * error can be matched to the check that raised it.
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
     * These pension messages are public, unlike the others, so classes outside this one can raise
     * them.
     */
    public static final String MSG_35 = "[35] Informe O CPF do instituidor da pensão.";

    public static final String MSG_36 = "[36] Informe a data do óbito do instituidor da pensão.";

    public static final String MSG_37 = "[37] Informe o tipo de parentesco entre o pensionista e o instituidor da pensão.";

    public static final String MSG_38 = "[38] Informe a descrição do tipo de parentesco entre o pensionista e o instituidor da pensão.";

    /**
     * Passed to getTipoAfastamentoEnumBy so the leave type is resolved for 2019.
     */
    private static final Integer ANO = 2019;

    /**
     * Reference types reported as extra payments ("E"). The default branch of getTiposReferencia
     * lists the same six types, so a change here must be mirrored there.
     */
    private static final EnumSet<ReferenciaTipo> REFERENCIAS_EXTRA = EnumSet.of(
        ReferenciaTipo.ADIAMENTO_SALARIO,
        ReferenciaTipo.FOLHA_COMPLEMENTAR,
        ReferenciaTipo.FERIAS,
        ReferenciaTipo.COMPLEMENTAR_DESLIGAMENTO,
        ReferenciaTipo.FOLHA_COMPLEMENTAR_ENCARGOS,
        ReferenciaTipo.DESLIGAMENTO);

    /**
     * Reference types reported as thirteenth-salary payments ("D"), mirrored by the "D" branch of
     * getTiposReferencia.
     */
    private static final EnumSet<ReferenciaTipo> REFERENCIAS_13SAL = EnumSet.of(
        ReferenciaTipo.ADIAMENTO_13,
        ReferenciaTipo.FECHAMENTO_13);

    /**
     * Only null is rejected. The code is left-padded with zeros to five characters, so "42"
     * becomes "00042", and a longer code is returned unchanged because leftPad never truncates.
     */
    public String getCodigoidentificador(EntidadeTceMg entidadeMg, EntidadeMinVo entidade) throws BusinessException {
        if (entidadeMg.getCodigoIdentificador() == null) {
            throw new BusinessException(MSG_1).addContextValue("CNPJ", entidade.getIdentificador());
        }

        return StringUtils.leftPad(entidadeMg.getCodigoIdentificador(), 5, "0");
    }

    /**
     * Only blankness is tested here (null, empty or whitespace); the remaining value is passed to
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
     * The date is written as ddMMyyyy, so 5 March 1980 becomes "05031980"; the formatted CPF goes
     * into the error context.
     */
    public String getDataNascimento(TrabalhadorTceMgVO vo) throws BusinessException {
        if (vo.getDataNascimento() == null) {
            throw new BusinessException(MSG_7).addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }
        return formatDate(vo.getDataNascimento());
    }

    /**
     * The name is used as error context because the CPF is what is missing. The CPF is returned as
     * stored, without formatting.
     */
    public String getNroDocumento(TrabalhadorTceMgVO vo) throws BusinessException {
        if (StringUtils.isBlank(vo.getCpf())) {
            throw new BusinessException(MSG_4).addContextValue("Nome", vo.getNome());
        }
        return vo.getCpf();
    }

    /**
     * A blank name and a name longer than 120 characters both raise the same MSG_5. The length is
     * checked before accents are removed.
     */
    public String getNome(TrabalhadorTceMgVO vo) throws BusinessException {
        if (StringUtils.isBlank(vo.getNome()) || vo.getNome().length() > 120) {
            throw new BusinessException(MSG_5).addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }
        return SIPUtil.getSemAcento(vo.getNome());
    }

    /**
     * Returns the first character of the enum constant's name.
     */
    public char getSexo(TrabalhadorTceMgVO vo) throws BusinessException {
        if (vo.getSexo() == null) {
            throw new BusinessException(MSG_6).addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }
        return vo.getSexo().name().charAt(0);
    }

    /**
     * Null and zero are rejected, but negative values pass through to formatDecimal.
     */
    public String getValorTeto(Double basePrefeito) throws BusinessException {
        if (basePrefeito == null || basePrefeito == 0) {
            throw new BusinessException(MSG_8);
        }
        return formatDecimal(basePrefeito);
    }

    /**
     * Returns the code of the cargo requirement. A missing requirement is an error only for
     * non-pensioners, so by the time blankIfPensionista runs, a null value can only belong to a
     * pensioner and is replaced by a blank before it reaches getSemAcento.
     */
    public String getNaturezaCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (vo.getRequisitoCargo() == null && !vo.isPensionista()) {
            throw new BusinessException(MSG_11).addContextValue("Cargo", vo.getNomeCargo()).addContextValue("Codigo",
                vo.getCargoDaFolha());
        }

        return blankIfPensionista(vo, vo.getRequisitoCargo() == null ? null : vo.getRequisitoCargo().getCodigo());
    }

    /**
     * Only null is rejected. A blank CPF passes here, unlike in getNroDocumento.
     */
    public String getCpf(String value) throws BusinessException {
        if (value == null) {
            throw new BusinessException(MSG_4);
        }
        return value;
    }

    /**
     * A blank cargo name throws even for pensioners, because the check runs before
     * blankIfPensionista.
     */
    public String getCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (StringUtils.isBlank(vo.getNomeCargo())) {
            throw new BusinessException(MSG_9).addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }
        return blankIfPensionista(vo, vo.getNomeCargo());
    }

    /**
     * A missing CBO yields a blank instead of an error. The isBlank call already covers null.
     */
    public String getCargoCbo(FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.getCbo() == null || StringUtils.isBlank(vo.getCbo())) {
            return " ";
        }
        return blankIfPensionista(vo, vo.getCbo());
    }

    /**
     * Pensioner rows get a single space whatever the value is. Other rows get the value with
     * accents removed, so every job column routed through here is blank for pensioners.
     */
    public String blankIfPensionista(FolhaPagamentoOrgaoTceMgVO vo, String value) {
        if (vo.isPensionista()) {
            return " ";
        }
        return SIPUtil.getSemAcento(value);
    }

    /**
     * Rules are applied in a fixed order and the first match wins: pensioner, then missing
     * natureza (an error even if a later rule would decide), political agent, função de confiança,
     * current cargo type, commissioned over effective, initial cargo type and finally natureza.
     * Example: a current type of COMISSAO_CONFIANCA with an initial CARGO_EFETIVO and no political
     * classification passes the first switch and returns "CRR".
     */
    public String getTipoCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (vo.isPensionista()) {
            return " ";
        }

        if (vo.getNaturezaCargo() == null) {
            throw new BusinessException(MSG_10).addContextValue("Cargo", vo.getNomeCargo());
        }

        // Political classification is checked before any cargo type, so an agent flagged as
        // political is always "APO".
        if (vo.getClassificacaoAgentePolitico() != null) {
            if (vo.getClassificacaoAgentePolitico().isAgentePolitico()) {
                return "APO";
            }
        }

        if (vo.getSituacaoFuncional() == SituacaoFuncional.FUNCAO_DE_CONFIANCA) {
            return "CRA";
        }

        // The current payroll cargo type decides first. Any other type, such as a commissioned
        // one, falls through to the later rules.
        switch (TrabalhadorTipoCargo.of(vo.getTipoCargoFolha())) {
            case CARGO_EFETIVO:
                return "CEF";
            case EMPREGO_EFETIVO:
                return "EPU";
            case CONTRATO_TEMPORARIO:
                return "STP";
            default:
                break;
        }

        // Reached only when the current type matched none of the three cases above.
        if (TrabalhadorTipoCargo.of(vo.getTipoCargoFolha()) == TrabalhadorTipoCargo.COMISSAO_CONFIANCA
            && TrabalhadorTipoCargo.of(vo.getTipoCargoInicial()) == TrabalhadorTipoCargo.CARGO_EFETIVO) {
            return "CRR";
        }

        if (vo.getSituacaoFuncional() == SituacaoFuncional.EFETIVO_EM_COMISSAO) {
            return "CRR";
        }

        // Falls back to the cargo type held at admission. For example, a commissioned current type
        // whose initial type is EMPREGO_EFETIVO yields "EPU".
        switch (TrabalhadorTipoCargo.of(vo.getTipoCargoInicial())) {
            case CARGO_EFETIVO:
                return "CEF";
            case EMPREGO_EFETIVO:
                return "EPU";
            case CONTRATO_TEMPORARIO:
                return "STP";
            default:
                break;
        }

        // Last resort is the natureza of the cargo. Any constant not listed becomes "OTC", the
        // only code that getDescricaoDaSiglaDoCargo describes.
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
     * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
     * callers. The date must be non-null; formatDateBlankIfNull covers optional dates.
     */
    public String formatDate(Date data) {
        return new SimpleDateFormat("ddMMyyyy").format(data);
    }

    public String formatDateBlankIfNull(Date date) {
        if (date == null) {
            return " ";
        }
        return formatDate(date);
    }

    /**
     * The pattern has no grouping, and DecimalFormat takes its decimal separator from the default
     * locale: 1234.5 becomes "1234,50" under a comma-decimal locale and "1234.50" otherwise. Null
     * returns the fixed text "0,00".
     */
    public String formatDecimal(Double number) {
        if (number != null) {
            return new DecimalFormat("0.00").format(number);
        }
        return "0,00";
    }

    /**
     * Each supported entity type maps to a two-digit code. Any other constant leaves the switch
     * and raises MSG_17 with the type's label.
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
        }

        throw new BusinessException(MSG_17).addContextValue("Tipo da Entidade no SIP", entidadeTipo.getLabel());
    }

    /**
     * Only a blank code is rejected. The code is zero-padded to three characters, so "7" becomes
     * "007".
     */
    public String getCodigoOrgao(EntidadeTceMg entidadeMg) throws BusinessException {
        if (StringUtils.isBlank(entidadeMg.getCodigoOrgao())) {
            throw new BusinessException(MSG_3)
                .addContextValue("Entidade", entidadeMg.getEntidadeCodigo());
        }
        return StringUtils.leftPad(entidadeMg.getCodigoOrgao(), 3, "0");
    }

    /**
     * Values are never quoted, so a semicolon or other special character inside a value is escaped
     * with a backslash. The caller owns the printer and must close it to flush and release the
     * FileWriter, which writes in the platform default charset.
     */
    public CSVPrinter createCsvPrinter(File file) throws IOException {
        return new CSVPrinter(
            new FileWriter(file),
            CSVFormat.DEFAULT
                .withDelimiter(';')
                .withEscape('\\')
                .withQuoteMode(QuoteMode.NONE));
    }

    /**
     * Returns "1" for an initial load, or when the admission falls inside the reported month and
     * there is no earlier first admission; otherwise returns "2". For example, with ano "2019",
     * mes "3" and an admission on 15 March, the result is "1" if primeiraDataAdmissao is null and
     * "2" if it lies years earlier. ano and mes must be numeric strings, and dataAdmissao must be
     * set whenever this is not an initial load.
     */
    public String getTipoCadastro(
        TrabalhadorTceMgVO vo,
        final String ano,
        final String mes,
        final boolean isCargaInicial) {
        if (isCargaInicial) {
            return "1";
        }

        final Interval interval = getInterval(Integer.parseInt(ano), Integer.parseInt(mes));
        if (interval.contains(vo.getDataAdmissao().getTime())
                && (vo.getPrimeiraDataAdmissao() == null || !vo.getPrimeiraDataAdmissao().before(vo.getDataAdmissao()))) {
            return "1";
        }
        return "2";
    }

    /**
     * The interval runs from 00:00:00 on the first day to 23:59:59 on the last day of the month,
     * in the default time zone. withMaximumValue keeps the time of day, so February gives day 28
     * or 29 at 23:59:59. Joda intervals exclude their end instant.
     */
    private Interval getInterval(final int year, final int month) {
        final DateTime primeiroDiaMes = new DateTime(year, month, 1, 0, 0, 0);
        final DateTime ultimoDiaMes = new DateTime(year, month, 1, 23, 59, 59).dayOfMonth().withMaximumValue();

        return new Interval(primeiroDiaMes, ultimoDiaMes);
    }

    public String getTipoCadastroTetoRemuneratorio(TceMgParameters parameters) {
        return parameters.isCargaInicial() ? "1" : "2";
    }

    /**
     * Types in neither set, including FOLHA_MENSAL, count as monthly "M". A null reference type
     * also gives "M", because EnumSet.contains returns false for null.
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
     * The retirement cause is checked first, so a retired record is "I" even when it is also
     * flagged as a pensioner.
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
     * Uses the concession date that matches the situation. When that date is missing, it falls
     * back to the admission date, which must then be non-null.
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
     * Only these two admission type codes produce a cession value; every other code, and null,
     * gives a blank.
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

    public String getCargaHorariaSemanal(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        // Retired rows return a fixed "00,00" before the null check, so inactive workers need no
        // weekly hours on record.
        if (getSituacaoServidor(vo).equals("I")) {
            return "00,00";
        }

        if (vo.getCargaHorariaSemanal() == null) {
            throw new BusinessException(MSG_20).addContextValue("CARGO", vo.getNomeCargo());
        }

        // intValue drops any fractional hours. The hours times one hundred, left-padded to four
        // digits, let the mask read the last two digits as decimals, so 40 becomes "4000" and then
        // "40,00".
        String valueLiteral = String.valueOf(vo.getCargaHorariaSemanal().intValue() * 100);
        valueLiteral = StringUtils.leftPad(valueLiteral, 4, '0');
        valueLiteral = formatarValorCargaHoraria(valueLiteral, "###,##");
        // Pensioners reach this line only after the hours check, so a pensioner with no hours
        // still raises MSG_20.
        return blankIfPensionista(vo, valueLiteral);

    }

    /**
     * Digits are extracted from the value and placed into the '#' positions of the mask from right
     * to left. Example: "0800" with "###,##" gives "08,00", and "12000" gives "120,00". Mask text
     * to the left of the first used '#' is dropped, and extra leftmost digits are lost: "123456"
     * gives "234,56". A null value returns null.
     */
    public static String formatarValorCargaHoraria(String valor, String mascara) {
        if (valor == null) {
            return null;
        }

        String dado = "";

        for (int i = 0; i < valor.length(); i++) {
            char c = valor.charAt(i);

            if (Character.isDigit(c)) {
                dado += c;
            }
        }

        // Walks the mask backwards and uses up one digit for each '#', stopping when either the
        // digits or the mask run out; indMascara then marks where output starts and indCampo marks
        // the first digit to use.
        int indMascara = mascara.length();
        int indCampo = dado.length();

        while (indCampo > 0 && indMascara > 0) {
            indMascara--;
            if (mascara.charAt(indMascara) == '#') {
                indCampo--;
            }
        }

        String saida = "";

        // Copies the mask from the start point onward, putting the next digit at each '#' and
        // copying literal characters such as the comma as they are.
        while (indMascara < mascara.length()) {
            saida += (mascara.charAt(indMascara) == '#') ? dado.charAt(indCampo++) : mascara.charAt(indMascara);
            indMascara++;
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
     * Zero counts as credit: 1000 in earnings minus 1000 in deductions gives "C", and 1000 minus
     * 1200 gives "D". Both totals must be non-null.
     */
    public String getNaturezaDoSaldoLiquido(FolhaPagamentoOrgaoTceMgVO vo) {
        return vo.getTotalProventos().doubleValue() - vo.getDeducoesObrigatorias().doubleValue() >= 0 ? "C" : "D";
    }

    /**
     * Collects every missing field before throwing, so a single BusinessExceptionList reports them
     * all together. A null responsible person yields only MSG_16. The method returns normally when
     * everything is filled in.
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
     * Must run before getDescricaoDoTipoDeRemuneracao, which reads the remuneration type without a
     * null check.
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
     * Deve ser passada em branco.
     */
    public String getDscSituacao() {
        return " ";
    }

    /**
     * Pairs with getTipoCadastro: a new registration ("1") needs no justification and any other
     * type gets a fixed one. tipoCadastro must be non-null.
     */
    public String getJustificativaAlteracaoPessoal(String tipoCadastro) {
        if (tipoCadastro.equals("1")) {
            return " ";
        }
        return "ADEQUACAO_CADASTRAL";
    }

    /**
     * Declared to return Object, but both branches return a String.
     */
    public Object getJustificativaAlteracaoTetoRemuneratorio(String tipoCadastro) {
        if (tipoCadastro.equals("1")) {
            return " ";
        }
        return "AJUSTAMENTO";
    }

    /**
     * Only "OTC" gets a description. getTipoCargo returns that code only after checking that
     * natureza is non-null, so getDescricao is reached safely. Pensioners get a blank from
     * getTipoCargo and so never reach it.
     */
    public String getDescricaoDaSiglaDoCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        String tipoCargo = getTipoCargo(vo);
        if ("OTC".equals(tipoCargo)) {
            return blankIfPensionista(vo, vo.getNaturezaCargo().getDescricao());
        }

        return " ";
    }

    /**
     * Only the two listed remuneration codes carry the event name, with accents removed. The
     * remuneration type must be non-null here.
     */
    String getDescricaoDoTipoDeRemuneracao(DetalhamentoFolhaPagamentoTceMgVO voDetalhe) {
        if (voDetalhe.getTipoRemuneracao().getCodigo().equals("09")
                || voDetalhe.getTipoRemuneracao().getCodigo().equals("99")) {
            return SIPUtil.getSemAcento(voDetalhe.getNomeEvento());
        }
        return " ";
    }

    /**
     * Prefixes the registro with a digit for the payment class, so registro 1234 becomes "11234"
     * on the monthly payroll, "21234" for thirteenth salary and "31234" for extras. This keeps one
     * worker's rows distinct across payment classes.
     */
    public String getCodigoReduzidoPessoa(FolhaPagamentoOrgaoTceMgVO folha) {
        return getCodigoNumericoTipoPagamentoFolha(folha) + folha.getRegistro();
    }

    /**
     * The default branch covers "E", the only other value getTipoPagamentoFolha returns.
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
     * Returns the reference types that make up the record's payment class. The monthly branch
     * lists only FOLHA_MENSAL, even though "M" is also given to types outside both sets. The
     * returned lists are fixed-size.
     */
    List<ReferenciaTipo> getTiposReferencia(FolhaPagamentoOrgaoTceMgVO vo) {
        String tipoPagamento = getTipoPagamentoFolha(vo);
        switch (tipoPagamento) {
            case "M":
                return Collections.singletonList(ReferenciaTipo.FOLHA_MENSAL);
            case "D":
                return Arrays.asList(ReferenciaTipo.ADIAMENTO_13, ReferenciaTipo.FECHAMENTO_13);
            default:
                return Arrays.asList(
                    ReferenciaTipo.ADIAMENTO_SALARIO,
                    ReferenciaTipo.FOLHA_COMPLEMENTAR,
                    ReferenciaTipo.FERIAS,
                    ReferenciaTipo.COMPLEMENTAR_DESLIGAMENTO,
                    ReferenciaTipo.FOLHA_COMPLEMENTAR_ENCARGOS,
                    ReferenciaTipo.DESLIGAMENTO);
        }
    }

    /**
     * Applies only when the cargo is "APO" and a political classification exists. "APO" can also
     * come from CARGO_QUADRO_SUPLEMENTAR with no classification, and that case gives a blank.
     * getTipoCargo may raise MSG_10.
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
        }

        return voDetalhe.getCodigoNaturezaRubricaEsocial().toString();
    }

    /**
     * Only the seven listed codes require a description. The event name is returned as stored,
     * without the accent removal used in getDescricaoDoTipoDeRemuneracao.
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
     * For commissioned cargos with a history, the date comes from SIPDateUtil.coalesce over the
     * exercício, posse and documento dates, and MSG_24 is raised when it yields null. Without a
     * history, the admission date is used. Non-commissioned rows, pensioners included, get a
     * blank.
     */
    String getDataExercicioCargoComissionado(
        FolhaPagamentoOrgaoTceMgVO vo,
        HistoricoTrabalhadorCargo historico) throws BusinessException {
        if (historico != null && isComissionado(vo)) {
            Date date = SIPDateUtil.coalesce(historico.getDataExercicio(), historico.getDataPosse(), historico.getDataDocumento());
            if (date != null) {
                return blankIfPensionista(vo, formatDate(date));
            } else {
                throw new BusinessException(MSG_24)
                    .addContextValue("REGISTRO:", vo.getRegistro());
            }
        } else if (isComissionado(vo)) {
            return blankIfPensionista(vo, formatDate(vo.getDataAdmissao()));
        }

        return " ";
    }

    /**
     * Based on the derived cargo code, not on the vo.isComissionado flag that
     * getDataAdmissaoComissao reads. getTipoCargo is evaluated up to twice and can raise MSG_10.
     */
    Boolean isComissionado(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (getTipoCargo(vo).equals("CRR") || getTipoCargo(vo).equals("CRA")) {
            return true;
        }

        return false;
    }

    public String getDataInicioAfastamento(AfastamentoTceMgVo vo) throws BusinessException {
        if (vo.getDataInicio() == null) {
            throw new BusinessException(MSG_25).addContextValue("REGISTRO:", vo.getRegistro());
        }
        return formatDate(vo.getDataInicio());
    }

    /**
     * A missing return date is allowed only for medical leave, INSS and OTHER; those get a blank,
     * and any other type raises MSG_26. For those same three types, an existing return date is
     * reported only when SIPDateUtil.isBetween places it within the reference period, and is blank
     * otherwise. All remaining types report their return date.
     */
    public String getDataRetornoAfastamento(AfastamentoTceMgVo vo, TceMgParameters parameters) throws BusinessException {
        if (vo.getDataRetorno() == null) {
            if (vo.getTipoAfastamentoEnumBy(ANO) == TipoAfastamentoTceMg.LICENCA_MEDICA
                || vo.getTipoAfastamentoEnumBy(ANO) == TipoAfastamentoTceMg.INSS
                || vo.getTipoAfastamentoEnumBy(ANO) == TipoAfastamentoTceMg.OUTROS) {
                return vo.getDataRetorno() == null ? " " : formatDate(vo.getDataRetorno());
            }
            throw new BusinessException(MSG_26).addContextValue("REGISTRO:", vo.getRegistro());
        }
        if (vo.getDataRetorno() != null) {
            if (vo.getTipoAfastamentoEnumBy(ANO) == TipoAfastamentoTceMg.LICENCA_MEDICA
                || vo.getTipoAfastamentoEnumBy(ANO) == TipoAfastamentoTceMg.INSS
                || vo.getTipoAfastamentoEnumBy(ANO) == TipoAfastamentoTceMg.OUTROS) {

                if (!SIPDateUtil.isBetween(
                    vo.getDataRetorno(),
                    parameters.getDataInicioReferencia(),
                    parameters.getDataFimReferencia())) {
                    return " ";
                } else {
                    return vo.getDataRetorno() == null ? " " : formatDate(vo.getDataRetorno());
                }
            }
        }

        return vo.getDataRetorno() == null ? " " : formatDate(vo.getDataRetorno());
    }

    /**
     * The regex is compiled on every call, and an invalid pattern raises PatternSyntaxException.
     * The caller must still call find or matches on the result.
     */
    public Matcher getMatcher(String regex, String logText) {
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(logText);
    }

    public String getTipoAfastamento(AfastamentoTceMgVo vo) throws BusinessException {
        if (vo.getTipoafastamento() == null) {
            throw new BusinessException(MSG_29).addContextValue("REGISTRO:", vo.getRegistro());
        }
        return vo.getTipoafastamento();
    }

    /**
     * The number is cut at the first "/" only when at least two characters come before it:
     * "123/45" becomes "123", while "1/45" and "/45" are returned whole.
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
     * Only the OUTRAS requirement needs a detail text. A blank detail raises MSG_32 even for
     * pensioners, because the check precedes blankIfPensionista.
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
     * Extra payments return the stored description as it is, with no accent removal or blank
     * substitution; all other payment classes get a blank.
     */
    public String getDescricaoDoTipoDePagamentoExtra(FolhaPagamentoOrgaoTceMgVO vo) {
        if ("E".equals(getTipoPagamentoFolha(vo))) {
            return vo.getDescricaoTipoPagamento();
        }
        return " ";
    }

    public void checkCargos(FolhaPagamentoOrgaoTceMgVO vo) {
        if (TrabalhadorTipoCargo.getCodigoTiposDeEfetivos().contains(vo.getTipoCargoInicial()) && !vo.getCargoInicial().equals(vo.getCargoAtual())) {
        }
    }

    /**
     * Active and pensioner rows whose requisito is PROFESSOR carry the classroom flag through
     * String.valueOf. Retired rows and other requisitos get a blank.
     */
    public String getAtividadeSalaAula(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (!getSituacaoServidor(vo).equals("I")) {
            return vo.getRequisitoCargo() == RequisitoCargoTceMg.PROFESSOR ? String.valueOf(vo.getExerceAtividadeSalaAula()) : " ";
        }
        return " ";
    }

    /**
     * For a pensioner, returns the record's own CPF field. Other rows, or a null CPF, give a
     * blank.
     */
    public String getCpfInstituidorPensao(FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.isPensionista()) {
            if (vo.getCpf() != null) {
                return vo.getCpf();
            }
        }
        return " ";
    }

    /**
     * Returns null for pensioners. Retired rows use the date chosen by coalesce from the
     * retirement concession and admission dates. Cargos whose initial type is one of the effective
     * codes use the admission date. Everything else uses the date chosen by coalesce from the last
     * cargo's admission and the original admission.
     */
    public Date getDataExercicioCargo(FolhaPagamentoOrgaoTceMgVO vo) {
        if (getSituacaoServidor(vo).equals("P")) {
            return null;
        }
        if (getSituacaoServidor(vo).equals("I")) {
            return SIPDateUtil.coalesce(vo.getDataConcessaoAposentadoria(), vo.getDataAdmissao());
        }
        if (TrabalhadorTipoCargo.getCodigoTiposDeEfetivos().contains(vo.getTipoCargoInicial())) {
            return vo.getDataAdmissao();
        }
        return SIPDateUtil.coalesce(vo.getDataAdmissaoUltimoCargo(), vo.getDataAdmissao());
    }

    /**
     * Reads the record's own commissioned flag and returns null for non-commissioned or retired
     * rows.
     */
    public Date getDataAdmissaoComissao(FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.isComissionado() && !getSituacaoServidor(vo).equals("I")) {
            return SIPDateUtil.coalesce(vo.getDataAdmissaoUltimoCargo(), vo.getDataAdmissao());
        }
        return null;
    }

    /**
     * Builds a new list in input order and leaves the input unchanged. An initial load keeps every
     * worker; otherwise a worker is kept only when SIPDateUtil.isBetween puts the admission date
     * within the reference period.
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
