/*
 * Validates and formats the field values of payroll export records for the Tribunal de Contas MG
 * layout, which the messages below name. Each getter checks its required input and throws a
 * BusinessException carrying a numbered message and context such as the CPF or cargo; otherwise it
 * returns fixed-width or coded text. Many fields become a single space for pensioners, the blank
 * placeholder used throughout. The payment type derived from the reference type feeds the numeric
 * person-code prefix and the list of related reference types. The only shared state is two
 * constant EnumSets, and the CSV printer writes semicolon-separated values without quotes.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2017;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.EntidadeTceMg;
import br.com.zalleto.sip.persistence.entity.EntidadeTipo;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.Responsavel;
import br.com.zalleto.sip.persistence.vo.DetalhamentoFolhaPagamentoTceMgVO;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sip.persistence.vo.FolhaPagamentoOrgaoTceMgVO;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sip.persistence.vo.TrabalhadorTceMgVO;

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

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Interval;

public class TceMg2017ServiceUtil {

    /**
     * The bracketed two-digit number is part of each message text, so it reaches the user along
     * with the context values.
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

    /**
     * These reference types map to payment type "E"; getTiposReferencia repeats the same six in
     * its default branch, so both must change together.
     */
    static private final EnumSet<ReferenciaTipo> REFERENCIAS_EXTRA
            = EnumSet.of(ReferenciaTipo.ADIAMENTO_SALARIO, ReferenciaTipo.FOLHA_COMPLEMENTAR, ReferenciaTipo.FERIAS,
                    ReferenciaTipo.COMPLEMENTAR_DESLIGAMENTO, ReferenciaTipo.FOLHA_COMPLEMENTAR_ENCARGOS,
                    ReferenciaTipo.DESLIGAMENTO);

    /**
     * These reference types map to payment type "D"; getTiposReferencia's "D" branch lists the
     * same two.
     */
    static private final EnumSet<ReferenciaTipo> REFERENCIAS_13SAL
            = EnumSet.of(ReferenciaTipo.ADIAMENTO_13, ReferenciaTipo.FECHAMENTO_13);

    /**
     * The EntidadeMinVo is used only to add the CNPJ to the error. A value such as "42" is
     * left-padded to "00042"; longer values are returned unchanged, not cut.
     */
    String getCodigoidentificador(EntidadeTceMg entidadeMg, EntidadeMinVo entidade) throws BusinessException {
        if (entidadeMg.getCodigoIdentificador() == null) {
            throw new BusinessException(MSG_1)
                    .addContextValue("CNPJ", entidade.getIdentificador());
        }

        return StringUtils.leftPad(entidadeMg.getCodigoIdentificador(), 5, "0");
    }

    /**
     * Only an 18-character value passes, the length of a masked CNPJ such as "12.345.678/0001-90",
     * so an unmasked 14-digit value is rejected with MSG_2.
     */
    String formatCnpj(String cnpj) throws BusinessException {
        if (StringUtils.isBlank(cnpj) || cnpj.length() != 18) {
            throw new BusinessException(MSG_2);
        }
        return SIPUtil.limparCodigo(cnpj);
    }

    /**
     * Output is ddMMyyyy, e.g. the fifth of March of a year yyyy gives "0503yyyy".
     */
    public String getDataNascimento(TrabalhadorTceMgVO vo) throws BusinessException {
        if (vo.getDataNascimento() == null) {
            throw new BusinessException(MSG_7)
                    .addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }
        return formatDate(vo.getDataNascimento());
    }

    /**
     * The CPF is returned exactly as stored; the name goes into the error context because the CPF
     * is the missing value.
     */
    String getNroDocumento(TrabalhadorTceMgVO vo) throws BusinessException {
        if (StringUtils.isBlank(vo.getCpf())) {
            throw new BusinessException(MSG_4)
                    .addContextValue("Nome", vo.getNome());
        }
        return vo.getCpf();
    }

    /**
     * A name over 120 characters gets the same MSG_5 as a blank one; the length check runs before
     * accents are removed.
     */
    public String getNome(TrabalhadorTceMgVO vo) throws BusinessException {
        if (StringUtils.isBlank(vo.getNome())
                || vo.getNome().length() > 120) {
            throw new BusinessException(MSG_5)
                    .addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }

        return SIPUtil.getSemAcento(vo.getNome());
    }

    /**
     * Takes the first letter of the enum constant's name, so the output depends on how the
     * constants are spelled.
     */
    public char getSexo(TrabalhadorTceMgVO vo) throws BusinessException {
        if (vo.getSexo() == null) {
            throw new BusinessException(MSG_6)
                    .addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }

        return vo.getSexo().name().charAt(0);
    }

    /**
     * Zero is rejected just like null.
     */
    String getValorTeto(Double basePrefeito) throws BusinessException {
        if (basePrefeito == null || basePrefeito == 0) {
            throw new BusinessException(MSG_8);
        }

        return formatDecimal(basePrefeito);
    }

    /**
     * A null requirement is rejected even for pensioners, although their output is then blanked.
     */
    String getRequisitoCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (vo.getRequisitoCargo() == null) {
            throw new BusinessException(MSG_11)
                    .addContextValue("Cargo", vo.getNomeCargo());
        }

        return blankIfPensionista(vo, vo.getRequisitoCargo().getCodigo());
    }

    /**
     * Only null is rejected here; an empty or blank string passes, unlike getNroDocumento.
     */
    public String getCpf(String value) throws BusinessException {
        if (value == null) {
            throw new BusinessException(MSG_4);
        }

        return value;
    }

    public String getCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (StringUtils.isBlank(vo.getNomeCargo())) {
            throw new BusinessException(MSG_9)
                    .addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
        }

        return blankIfPensionista(vo, vo.getNomeCargo());
    }

    String blankIfPensionista(FolhaPagamentoOrgaoTceMgVO vo, String value) {
        if (vo.isPensionista()) {
            return " ";
        }

        return SIPUtil.getSemAcento(value);
    }

    /**
     * Order matters: the nature is required even for pensioners, then pensioners get a blank,
     * political agents get "APO", the current cargo type is tried, and the nature is the fallback.
     * getTipoCargoAtual must not be null, since a switch on a null enum throws
     * NullPointerException.
     */
    public String getTipoCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (vo.getNaturezaCargo() == null) {
            throw new BusinessException(MSG_10)
                    .addContextValue("Cargo", vo.getNomeCargo());
        }

        if (vo.isPensionista()) {
            return " ";
        }
        if (vo.getClassificacaoAgentePolitico() != null && vo.getClassificacaoAgentePolitico().isAgentePolitico()) {
            return "APO";
        }

        // Current cargo types not listed here fall through to the switch on nature.
        switch (vo.getTipoCargoAtual()) {
            case CARGO_EFETIVO:
                return "CEF";
            case COMISSAO_CONFIANCA:
                return "CRA";
            case EMPREGO_EFETIVO:
                return "EPU";
            case CONTRATO_TEMPORARIO:
                return "STP";
        }
        // For example FUNCAO_GRATIFICADA gives "FPU"; any unlisted nature gives "OTC", which
        // getDescricaoDaSiglaDoCargo checks for.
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
     * A new formatter is built on each call because SimpleDateFormat is not thread-safe and must
     * not be shared.
     */
    String formatDate(Date data) {
        return new SimpleDateFormat("ddMMyyyy").format(data);
    }

    /**
     * The decimal separator comes from the JVM default locale, e.g. 1234.5 gives "1234,50" under a
     * comma locale; null returns the fixed text "0,00".
     */
    String formatDecimal(Double number) {
        if (number != null) {
            return new DecimalFormat("0.00").format(number);
        } else {
            return "0,00";
        }
    }

    /**
     * Entity types with no code here leave the switch and raise MSG_17 with the type's label.
     */
    String getTipoOrgao(EntidadeTipo entidadeTipo) throws BusinessException {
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

        throw new BusinessException(MSG_17)
                .addContextValue("Tipo da Entidade no SIP", entidadeTipo.getLabel());
    }

    /**
     * Pads to three characters, e.g. "7" becomes "007".
     */
    String getCodigoOrgao(EntidadeTceMg entidadeMg) throws BusinessException {
        if (StringUtils.isBlank(entidadeMg.getCodigoOrgao())) {
            throw new BusinessException(MSG_3)
                    .addContextValue("Entidade", entidadeMg.getEntidadeCodigo());
        }

        return StringUtils.leftPad(entidadeMg.getCodigoOrgao(), 3, "0");
    }

    /**
     * Quoting is turned off, so the backslash escape is what lets a value containing ';' be
     * written. The caller owns the printer and must close it to release the FileWriter, which uses
     * the platform default charset.
     */
    CSVPrinter createCsvPrinter(File file) throws IOException {
        return new CSVPrinter(new FileWriter(file),
                CSVFormat.DEFAULT
                        .withDelimiter(';')
                        .withEscape('\\')
                        .withQuoteMode(QuoteMode.NONE)
        );
    }

    /**
     * Returns "1" (new registration) for an initial load or for an admission inside the competence
     * month, otherwise "2". ano and mes must parse as integers, or NumberFormatException is
     * thrown. For example, mes "3" with admission on the 15th of March gives "1".
     */
    String getTipoCadastro(TrabalhadorTceMgVO vo, String ano, String mes, boolean cargaInicial) {
        // Carga inicial
        if (cargaInicial == true) {
            return "1";
        }

        // Folha mensal
        Interval interval = getInterval(Integer.parseInt(ano), Integer.parseInt(mes));

        // Servidor admitido dentro do mes de competencia
        if (interval.contains(vo.getDataAdmissao().getTime())
                && (vo.getPrimeiraDataAdmissao() == null || !vo.getPrimeiraDataAdmissao().before(vo.getDataAdmissao()))) {
            return "1";
        }

        return "2";
    }

    /**
     * Spans midnight of day 1 to 23:59:59 of the month's last day in the default time zone, e.g.
     * day 28 for February of a non-leap year. Joda's Interval excludes its end instant, so that
     * final second is left out.
     */
    private Interval getInterval(int year, int month) {
        DateTime primeiroDiaMes = new DateTime(year, month, 1, 0, 0, 0);
        DateTime ultimoDiaMes = new DateTime(year, month, 1, 23, 59, 59).dayOfMonth().withMaximumValue();
        return new Interval(primeiroDiaMes, ultimoDiaMes);
    }

    String getTipoCadastroTetoRemuneratorio(TceMgParameters parameters) {

        return parameters.isCargaInicial() ? "1" : "2";
    }

    /**
     * The two sets do not overlap, so the check order does not change the result; FOLHA_MENSAL,
     * any other type or null gives "M".
     */
    String getTipoPagamentoFolha(FolhaPagamentoOrgaoTceMgVO vo) {

        if (REFERENCIAS_EXTRA.contains(vo.getTipoReferencia())) {
            return "E";
        }

        if (REFERENCIAS_13SAL.contains(vo.getTipoReferencia())) {
            return "D";
        }

        return "M";
    }

    /**
     * A retirement cause takes precedence over the pensioner flag, so a retired pensioner is
     * reported as "I".
     */
    String getSituacaoServidor(FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.getCausaAposentado() != null) {
            return "I";
        }
        if (vo.isPensionista()) {
            return "P";
        }

        return "A";
    }

    /**
     * Falls back to the admission date for active workers, and also when the matching concession
     * date is null.
     */
    String getDataConcessaoAposentadoriaOuPensao(FolhaPagamentoOrgaoTceMgVO vo) {

        if ("I".equals(getSituacaoServidor(vo)) && vo.getDataConcessaoAposentadoria() != null) {
            return formatDate(vo.getDataConcessaoAposentadoria());
        }

        if ("P".equals(getSituacaoServidor(vo)) && vo.getDataConcessaoPensao() != null) {
            return formatDate(vo.getDataConcessaoPensao());
        }

        return formatDate(vo.getDataAdmissao());
    }

    /**
     * Admission type codes are compared as strings; any other value, including null, yields a
     * blank.
     */
    String getCessao(FolhaPagamentoOrgaoTceMgVO vo) {
        if ("70".equals(vo.getTipoAdmissao())) {
            return "SCO";
        }

        if ("71".equals(vo.getTipoAdmissao())) {
            return "SCS";
        }

        return " ";
    }

    /**
     * Retirees get "00" before the null check, so they need no hours; pensioners still need
     * non-null hours even though their output is blanked.
     */
    String getCargaHorariaSemanal(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        if (getSituacaoServidor(vo).equals("I")) {
            return "00";
        }

        if (vo.getCargaHorariaSemanal() == null) {
            throw new BusinessException(MSG_20)
                    .addContextValue("CARGO", vo.getNomeCargo());
        }

        // intValue truncates and the pad keeps at least two digits, e.g. 8.0 gives "08" and 40.5
        // gives "40".
        String valueLiteral = String.valueOf(vo.getCargaHorariaSemanal().intValue());
        valueLiteral = StringUtils.leftPad(valueLiteral, 2, '0');

        return blankIfPensionista(vo, valueLiteral);
    }

    /**
     * The admission date for the current cargo is preferred over the first admission date; both
     * are blanked for pensioners.
     */
    String getDataExercicioCargo(FolhaPagamentoOrgaoTceMgVO vo) {

        if (vo.getDataAdmissaoUltimoCargo() != null) {
            return blankIfPensionista(vo, formatDate(vo.getDataAdmissaoUltimoCargo()));
        }

        return blankIfPensionista(vo, formatDate(vo.getDataAdmissao()));
    }

    String getDataExclusao(FolhaPagamentoOrgaoTceMgVO vo) {
        if (vo.getDataDesligamento() != null) {
            return formatDate(vo.getDataDesligamento());
        }

        return " ";
    }

    /**
     * A zero balance counts as credit "C"; both totals must be non-null.
     */
    String getNaturezaDoSaldoLiquido(FolhaPagamentoOrgaoTceMgVO vo) {
        return (vo.getTotalProventos().doubleValue() - vo.getDeducoesObrigatorias().doubleValue()) >= 0 ? "C" : "D";
    }

    /**
     * Every missing field is collected before throwing, so one BusinessExceptionList reports them
     * all; a null responsible person yields only MSG_16.
     */
    void validaResponsavel(Responsavel responsavel, String entidadeCodigo) throws BusinessExceptionList {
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
     * Callers should run this before getDescricaoDoTipoDeRemuneracao, which reads the type without
     * a null check.
     */
    String getTipoRemuneracaoEvento(DetalhamentoFolhaPagamentoTceMgVO voDetalhe) throws BusinessException {
        if (voDetalhe.getTipoRemuneracao() == null) {
            throw new BusinessException(MSG_18)
                    .addContextValue("EVENTO", voDetalhe.getNomeEvento());
        }

        return voDetalhe.getTipoRemuneracao().getCodigo();
    }

    String getDscSituacao() {
        return " ";
    }

    /**
     * A new registration ("1") needs no justification; tipoCadastro must be non-null.
     */
    String getJustificativaAlteracaoPessoal(String tipoCadastro) {
        if (tipoCadastro.equals("1")) {
            return " ";
        }

        return "ADEQUACAO_CADASTRAL";
    }

    Object getJustificativaAlteracaoTetoRemuneratorio(String tipoCadastro) {
        if (tipoCadastro.equals("1")) {
            return " ";
        }

        return "AJUSTAMENTO";
    }

    /**
     * Goes through getTipoCargo, so it can also throw MSG_10; only the "OTC" fallback carries the
     * nature's description.
     */
    String getDescricaoDaSiglaDoCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
        String tipoCargo = getTipoCargo(vo);
        if ("OTC".equals(tipoCargo)) {
            return blankIfPensionista(vo, vo.getNaturezaCargo().getDescricao());
        }

        return " ";
    }

    /**
     * Only remuneration codes "09" and "99" carry the event name as their description.
     */
    String getDescricaoDoTipoDeRemuneracao(DetalhamentoFolhaPagamentoTceMgVO voDetalhe) {
        if (voDetalhe.getTipoRemuneracao().getCodigo().equals("09") || voDetalhe.getTipoRemuneracao().getCodigo().equals("99")) {
            return SIPUtil.getSemAcento(voDetalhe.getNomeEvento());
        }

        return " ";
    }

    /**
     * Joins the payment-type digit to the registration, e.g. a 13th-salary record with
     * registration "123" gives "2123".
     */
    String getCodigoReduzidoPessoa(FolhaPagamentoOrgaoTceMgVO folha) {
        return getCodigoNumericoTipoPagamentoFolha(folha) + folha.getRegistro();
    }

    /**
     * "E" and any other type fall to the default "3".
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
     * Returns every reference type in the record's payment group, e.g. a FERIAS record yields all
     * six extra types. The lists are fixed-size or immutable, so callers cannot add to them.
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
                        ReferenciaTipo.DESLIGAMENTO
                );

        }

    }
}
