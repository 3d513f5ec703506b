/*
 * Converts worker, payroll, leave, entity and responsible-person records into the field strings of
 * a semicolon-delimited export, checking each required value first. A missing or invalid value
 * throws a BusinessException carrying a numbered message and context values that identify the
 * record. The helpers hold no state and build on each other. getTipoCargo drives the commissioned,
 * political-agent and description fields, getTipoPagamentoFolha drives the numeric prefix and
 * reference lists, and getSituacaoServidor drives the concession date and weekly hours. Dates come
 * out as ddMMyyyy, and an empty field is written as a single space, which is also what pensioner
 * rows get in cargo-related columns.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg.mg_2018;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.business.util.exception.BusinessExceptionList;
import br.com.zalleto.sip.commons.util.SIPDateUtil;
import br.com.zalleto.sip.commons.util.SIPUtil;
import br.com.zalleto.sip.persistence.entity.EntidadeTceMg;
import br.com.zalleto.sip.persistence.entity.EntidadeTipo;
import br.com.zalleto.sip.persistence.entity.EventoNatureza;
import br.com.zalleto.sip.persistence.entity.HistoricoTrabalhadorCargo;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.Responsavel;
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
 * Has only static constants and no instance fields, so one instance can format any number of rows
 * in any order.
 */
public class TceMgServiceUtil2018 {

	/**
	 * The bracketed number at the start of each message tells the user which check failed; the
	 * context values added at each throw site point to the record.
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

	private static final String MSG_23 = "[23] Natureza da Rubrica E-Social não preenchida no cadastro de eventos.";

	private static final String MSG_24 = "[24] Data de exercício não preenchida no histórico de cargos do cadastro do trabalhador comissionado.";

	private static final String MSG_25 = "[25] Data de inicio do afastamento não preenchido no cadastro do trabalhador.";
	private static final String MSG_26 = "[26] Data de retorno do afastamento não preenchido no cadastro do trabalhador.";

	private static final String MSG_29 = "[29] Tipo de Afastamento não informado.";

	private static final String MSG_30 = "[30] Número da lei autorizativa da fixação do teto remuneratório não informada no cadastro de Empresa.";
	private static final String MSG_31 = "[31] Data da publicação da lei autorizativa da fixação do teto remuneratório não informada no cadastro de Empresa.";
	private static final String MSG_32 = "[32] Restrições/Instrução do Cargo não preenchido no cadastro de Cargos.";

	/**
	 * Reference types classed as extra payments ("E") by getTipoPagamentoFolha; the default branch
	 * of getTiposReferencia lists the same six values and must be kept in step with this set.
	 */
	private static final EnumSet<ReferenciaTipo> REFERENCIAS_EXTRA = EnumSet.of(ReferenciaTipo.ADIAMENTO_SALARIO,
			ReferenciaTipo.FOLHA_COMPLEMENTAR,
			ReferenciaTipo.FERIAS,
			ReferenciaTipo.COMPLEMENTAR_DESLIGAMENTO,
			ReferenciaTipo.FOLHA_COMPLEMENTAR_ENCARGOS,
			ReferenciaTipo.DESLIGAMENTO);

	/**
	 * Reference types classed as thirteenth-salary payments ("D"); getTiposReferencia returns the
	 * same two for "D".
	 */
	private static final EnumSet<ReferenciaTipo> REFERENCIAS_13SAL = EnumSet.of(ReferenciaTipo.ADIAMENTO_13,
			ReferenciaTipo.FECHAMENTO_13);

	/**
	 * Only null is rejected. The code is padded to five characters with leading zeros, so "42"
	 * becomes "00042", and a longer value is returned as is.
	 */
	String getCodigoidentificador(EntidadeTceMg entidadeMg, EntidadeMinVo entidade) throws BusinessException {
		if (entidadeMg.getCodigoIdentificador() == null) {
			throw new BusinessException(MSG_1)
					.addContextValue("CNPJ", entidade.getIdentificador());
		}
		return org.apache.commons.lang3.StringUtils.leftPad(entidadeMg.getCodigoIdentificador(), 5, "0");
	}

	/**
	 * Null, empty and whitespace-only values fail with MSG_2, whose context carries the raw value
	 * received.
	 */
	String formatCnpj(String cnpj) throws BusinessException {
		if (StringUtils.isBlank(cnpj)) {
			throw new BusinessException(MSG_2)
					.addContextValue("CNPJ", cnpj);
		}
		return SIPUtil.limparCodigo(cnpj);
	}

	/**
	 * A non-null birth date is formatted by formatDate, so the fifth day of March gives "0503"
	 * followed by the year.
	 */
	public String getDataNascimento(TrabalhadorTceMgVO vo) throws BusinessException {
		if (vo.getDataNascimento() == null) {
			throw new BusinessException(MSG_7)
					.addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
		}
		return formatDate(vo.getDataNascimento());
	}

	/**
	 * The CPF is returned exactly as stored; the context uses the name, because the CPF itself is
	 * what is missing.
	 */
	String getNroDocumento(TrabalhadorTceMgVO vo) throws BusinessException {
		if (StringUtils.isBlank(vo.getCpf())) {
			throw new BusinessException(MSG_4)
					.addContextValue("Nome", vo.getNome());
		}
		return vo.getCpf();
	}

	public String getNome(TrabalhadorTceMgVO vo) throws BusinessException {
		// A name longer than 120 characters fails with the same "not filled" message as a blank
		// one; the length is checked before accents are removed.
		if (StringUtils.isBlank(vo.getNome()) || vo.getNome().length() > 120) {
			throw new BusinessException(MSG_5)
					.addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
		}
		return SIPUtil.getSemAcento(vo.getNome());
	}

	public char getSexo(TrabalhadorTceMgVO vo) throws BusinessException {
		if (vo.getSexo() == null) { 
			throw new BusinessException(MSG_6)
					.addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
		}
		// Returns the first character of the enum constant's name.
		return vo.getSexo().name().charAt(0);
	}

	String getValorTeto(final Double basePrefeito) throws BusinessException {
		// Both null and zero fail with MSG_8, while negative values pass through to formatDecimal.
		if (basePrefeito == null || basePrefeito == 0) {
			throw new BusinessException(MSG_8);
		}
		return formatDecimal(basePrefeito);
	}

	String getRequisitoCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
		// The null check runs before pensioner blanking, so a pensioner row still needs a
		// requirement even though it is exported as a space.
		if (vo.getRequisitoCargo() == null) {
			throw new BusinessException(MSG_11)
					.addContextValue("Cargo", vo.getNomeCargo())
					.addContextValue("Codigo", vo.getCargoDaFolha());
		}
		return blankIfPensionista(vo, vo.getRequisitoCargo().getCodigo());
	}

	public String getCpf(final String value) throws BusinessException {
		// Only null is rejected; an empty CPF is returned unchanged.
		if (value == null) {
			throw new BusinessException(MSG_4);
		}
		return value;
	}

	public String getCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
		// As in getRequisitoCargo, the blank check comes before pensioner blanking, so pensioner
		// rows must still have a cargo name.
		if (StringUtils.isBlank(vo.getNomeCargo())) {
			throw new BusinessException(MSG_9)
					.addContextValue("CPF", SIPUtil.formatCpf(vo.getCpf()));
		}
		return blankIfPensionista(vo, vo.getNomeCargo());
	}

	public String getCargoCbo(FolhaPagamentoOrgaoTceMgVO vo) {
		// A missing CBO is not an error; the field is simply left as a space.
		if (vo.getCbo() == null || StringUtils.isBlank(vo.getCbo())) {
			return " ";
		}
		return blankIfPensionista(vo, vo.getCbo());
	}

	/**
	 * Pensioner rows carry no cargo data, so every cargo-related field collapses to the
	 * single-space blank marker.
	 */
	String blankIfPensionista(FolhaPagamentoOrgaoTceMgVO vo, String value) {
		if (vo.isPensionista()) {
			return " ";
		}
		return SIPUtil.getSemAcento(value);
	}

	/**
	 * The order of the checks decides the code. Pensioners and retirees return before the nature
	 * check, so they never fail with MSG_10. A political agent or a commissioned worker is decided
	 * before the initial type, so a commissioned worker whose initial type is CARGO_EFETIVO still
	 * gets "CRA".
	 */
	public String getTipoCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
		if (vo.isPensionista()) {
			return " ";
		}
		if (vo.getCausaAposentado() != null) {
			return "OTC";
		}
		if (vo.getNaturezaCargo() == null) {
			throw new BusinessException(MSG_10)
					.addContextValue("Cargo", vo.getNomeCargo());
		}

		if (vo.getClassificacaoAgentePolitico() != null && vo.getClassificacaoAgentePolitico().isAgentePolitico()) {
			return "APO";
		}
		if (vo.isComissionado()) {
			return "CRA";
		}

		// Initial types not listed here fall through with no return to the cargo-nature switch
		// below.
		switch (TrabalhadorTipoCargo.of(vo.getTipoCargoInicial())) {
			case CARGO_EFETIVO:
				return "CEF";
			case EMPREGO_EFETIVO:
				return "EPU";
			case CONTRATO_TEMPORARIO:
				return "STP";
			default:
		}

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
				// Any nature not listed, like retirees above, ends up as "OTC", which
				// getDescricaoDaSiglaDoCargo then describes.
				return "OTC";
		}

	}

	/**
	 * A new formatter is built on each call because SimpleDateFormat is not thread-safe. The date
	 * must not be null; use formatDateBlankIfNull for optional dates.
	 */
	String formatDate(Date data) {
		return new SimpleDateFormat("ddMMyyyy").format(data);
	}

	String formatDateBlankIfNull(Date date) {
		if (date == null) {
			return " ";
		}
		return formatDate(date);
	}

	String formatDecimal(Double number) {
		if (number != null) {
			// DecimalFormat follows the default locale and adds no grouping, so 1234.5 becomes
			// "1234,50" under a comma-decimal locale; the null fallback "0,00" assumes that comma
			// form.
			return new DecimalFormat("0.00").format(number);
		}
		return "0,00";
	}

	String getTipoOrgao(final EntidadeTipo entidadeTipo) throws BusinessException {
		// Only the nine listed entity types have an export code; any other type fails with MSG_17
		// and its label as context.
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

	String getCodigoOrgao(final EntidadeTceMg entidadeMg) throws BusinessException {
		if (StringUtils.isBlank(entidadeMg.getCodigoOrgao())) {
			throw new BusinessException(MSG_3)
					.addContextValue("Entidade", entidadeMg.getEntidadeCodigo());
		}
		// Padded to three characters, so "7" becomes "007".
		return org.apache.commons.lang3.StringUtils.leftPad(entidadeMg.getCodigoOrgao(), 3, "0");
	}

	/**
	 * Fields are joined by ';' with quoting turned off, so a delimiter inside a value is escaped
	 * with a backslash instead. The FileWriter uses the platform default encoding, and closing the
	 * returned printer closes it.
	 */
	CSVPrinter createCsvPrinter(final File file) throws IOException {
		return new CSVPrinter(new FileWriter(file),
				CSVFormat.DEFAULT
						.withDelimiter(';')
						.withEscape('\\')
						.withQuoteMode(QuoteMode.NONE));
	}

	String getTipoCadastro(TrabalhadorTceMgVO vo, String ano, String mes, boolean isCargaInicial) {
		// On an initial load every worker counts as a new registration ("1").
		if (isCargaInicial) {
			return "1";
		}

		// ano and mes must be numeric strings, and the admission date must be set whenever this is
		// not an initial load.
		Interval interval = getInterval(Integer.parseInt(ano), Integer.parseInt(mes));
		if (interval.contains(vo.getDataAdmissao().getTime())) {
			// An admission inside the reference month counts as new only if there is no earlier
			// first admission. Admission on day 10 of the month with no first admission gives "1";
			// a readmission whose first admission is years earlier gives "2".
			if (vo.getPrimeiraDataAdmissao() == null || !vo.getPrimeiraDataAdmissao().before(vo.getDataAdmissao())) {
				return "1";
			}
		}
		return "2";
	}

	private Interval getInterval(int year, int month) {
		DateTime firstDay = new DateTime(year, month, 1, 0, 0, 0);
		// The last day keeps the 23:59:59 time; Joda's Interval excludes its end, so only the very
		// last second of the month falls outside.
		DateTime lastDay = new DateTime(year, month, 1, 23, 59, 59).dayOfMonth().withMaximumValue();
		Interval interval = new Interval(firstDay, lastDay);
		return interval;
	}

	String getTipoCadastroTetoRemuneratorio(TceMgParameters parameters) {
		return parameters.isCargaInicial() ? "1" : "2";
	}

	String getTipoPagamentoFolha(final FolhaPagamentoOrgaoTceMgVO vo) {
		// The extra set is checked first; anything in neither set, including FOLHA_MENSAL or a
		// null reference, counts as monthly "M".
		if (REFERENCIAS_EXTRA.contains(vo.getTipoReferencia())) {
			return "E";
		}
		if (REFERENCIAS_13SAL.contains(vo.getTipoReferencia())) {
			return "D";
		}
		return "M";
	}

	String getSituacaoServidor(final FolhaPagamentoOrgaoTceMgVO vo) {
		// Retirement is checked before the pensioner flag, so a row with both counts as retired
		// ("I").
		if (vo.getCausaAposentado() != null) {
			return "I";
		} else if (vo.isPensionista()) {
			return "P";
		}
		return "A";
	}

	String getDataConcessaoAposentadoriaOuPensao(final FolhaPagamentoOrgaoTceMgVO vo) {
		if ("I".equals(getSituacaoServidor(vo)) && vo.getDataConcessaoAposentadoria() != null) {
			return formatDate(vo.getDataConcessaoAposentadoria());
		}
		if ("P".equals(getSituacaoServidor(vo)) && vo.getDataConcessaoPensao() != null) {
			return formatDate(vo.getDataConcessaoPensao());
		}
		// Active rows, and retired or pensioner rows without their concession date, fall back to
		// the admission date.
		return formatDate(vo.getDataAdmissao());
	}

	String getCessao(final FolhaPagamentoOrgaoTceMgVO vo) {
		// Only admission types "70" and "71" map to a cession code; every other type is left
		// blank.
		if ("70".equals(vo.getTipoAdmissao())) {
			return "SCO";
		} else if ("71".equals(vo.getTipoAdmissao())) {
			return "SCS";
		}
		return " ";
	}

	String getCargaHorariaSemanal(final FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
		// Retirees always get "00,00", even when no weekly hours are recorded, because this check
		// runs before the null check.
		if (getSituacaoServidor(vo).equals("I")) {
			return "00,00";
		}

		if (vo.getCargaHorariaSemanal() == null) {
			throw new BusinessException(MSG_20).addContextValue("CARGO", vo.getNomeCargo());
		}

		// The fraction is truncated before formatting. The integer is padded on the left to two
		// digits, given two zero decimals and then masked, so 8 hours gives "0800" and then "08,00".
		String valueLiteral = String.valueOf(vo.getCargaHorariaSemanal().intValue());
		valueLiteral = StringUtils.leftPad(valueLiteral, 2, '0') + "00";
		valueLiteral = formatarValorCargaHoraria(valueLiteral, "##,##");
		return blankIfPensionista(vo, valueLiteral);
	}

	/**
	 * Non-digits are removed from the value first. The mask is then scanned from the right to find
	 * where output starts, so the digits fill the rightmost '#' positions. With "800" and "##,##",
	 * the scan stops at the second mask character and gives "8,00". Only as many rightmost digits
	 * are kept as the mask has '#' positions, so "12345" gives "23,45".
	 */
	public static String formatarValorCargaHoraria(String valor, String mascara) {
		if (valor == null) {
			return null;
		}

		String dado = "";
		for (int i = 0; i < valor.length(); ++i) {
			char c = valor.charAt(i);
			if (Character.isDigit(c)) {
				dado += c;
			}
		}

		int indMascara = mascara.length();
		int indCampo = dado.length();

		// Each '#' passed uses up one digit; literal characters are skipped without using one.
		while (indCampo > 0 && indMascara > 0) {
			--indMascara;
			if (mascara.charAt(indMascara) == '#') {
				--indCampo;
			}
		}

		String saida = "";
		// The output starts where the scan stopped, so mask literals to the left of the first
		// digit used are left out.
		for (; indMascara < mascara.length(); ++indMascara) {
			saida += ((mascara.charAt(indMascara) == '#') ? dado.charAt(indCampo++) : mascara.charAt(indMascara));
		}
		return saida;
	}

	String getDataExclusao(final FolhaPagamentoOrgaoTceMgVO vo) {
		// A row without a termination date gets the blank marker.
		if (vo.getDataDesligamento() != null) {
			return formatDate(vo.getDataDesligamento());
		}
		return " ";
	}

	String getNaturezaDoSaldoLiquido(FolhaPagamentoOrgaoTceMgVO vo) {
		// Zero counts as a credit. Deductions of 1200 against earnings of 1000 give -200, which is
		// "D".
		final double saldoLiquido = vo.getTotalProventos() - vo.getDeducoesObrigatorias();
		return saldoLiquido >= 0D ? "C" : "D";
	}

	void validaResponsavel(final Responsavel responsavel, final String entidadeCodigo) throws BusinessExceptionList {
		// Failures are collected rather than thrown one at a time, so the user sees every missing
		// responsible-person field in a single error.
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
			// Without a responsible person only MSG_16 is reported, since the field checks cannot
			// run.
			exceptions.add(new BusinessException(MSG_16)
					.addContextValue("Entidade", entidadeCodigo));
		}

		// Nothing is thrown when every check passes.
		if (exceptions.size() > 0) {
			throw new BusinessExceptionList(exceptions);
		}
	}

	String getTipoRemuneracaoEvento(final DetalhamentoFolhaPagamentoTceMgVO voDetalhe) throws BusinessException {
		if (voDetalhe.getTipoRemuneracao() == null) {
			throw new BusinessException(MSG_18)
					.addContextValue("EVENTO", voDetalhe.getNomeEvento())
					.addContextValue("Codigo", voDetalhe.getCodigoEvento());
		}
		// Returns the remuneration type's code, which getDescricaoDoTipoDeRemuneracao later
		// compares against "09" and "99".
		return voDetalhe.getTipoRemuneracao().getCodigo();
	}

	String getDscSituacao() {
		// Dado não gravado; sempre em branco.
		return " ";
	}

	String getJustificativaAlteracaoPessoal(String tipoCadastro) {
		// New registrations ("1") need no justification; any other registration type gets the
		// fixed adjustment text.
		if (tipoCadastro.equals("1")) {
			return " ";
		}
		//emitir justificativa de ajustamento somente para os casos alterados.
		return "ADEQUACAO_CADASTRAL";
	}

	/**
	 * Returns Object, although both branches return a String.
	 */
	Object getJustificativaAlteracaoTetoRemuneratorio(String tipoCadastro) {
		if (tipoCadastro.equals("1")) {
			return " ";
		}
		//emitir justificativa de ajustamento somente para os casos alterados.
		return "AJUSTAMENTO";
	}

	String getDescricaoDaSiglaDoCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
		// getTipoCargo can throw MSG_10 here for rows that have no cargo nature.
		final String tipoCargo = getTipoCargo(vo);
		// Only "OTC" rows get a description. This includes retirees, who also get "OTC", as long
		// as a nature is set.
		if ("OTC".equals(tipoCargo) && vo.getNaturezaCargo() != null) {
			return blankIfPensionista(vo, vo.getNaturezaCargo().getDescricao());
		}
		return " ";
	}

	String getDescricaoDoTipoDeRemuneracao(DetalhamentoFolhaPagamentoTceMgVO voDetalhe) {
		// There is no null check here, so the remuneration type must be set;
		// getTipoRemuneracaoEvento checks that. Only codes "09" and "99" carry the event name as a
		// free-text description.
		if (voDetalhe.getTipoRemuneracao().getCodigo().equals("09")
				|| voDetalhe.getTipoRemuneracao().getCodigo().equals("99")) {
			return SIPUtil.getSemAcento(voDetalhe.getNomeEvento());
		}
		return " ";
	}

	String getCodigoReduzidoPessoa(FolhaPagamentoOrgaoTceMgVO folha) {
		// The payment class prefixes the registration number, so registration "123" becomes "1123"
		// when monthly, "2123" for thirteenth salary and "3123" when extra.
		return getCodigoNumericoTipoPagamentoFolha(folha) + folha.getRegistro();
	}

	private String getCodigoNumericoTipoPagamentoFolha(final FolhaPagamentoOrgaoTceMgVO folha) {
		final String tipoPagamento = getTipoPagamentoFolha(folha);
		switch (tipoPagamento) {
			case "M":
				return "1";
			case "D":
				return "2";
			default:
				return "3";
		}
	}

	List<ReferenciaTipo> getTiposReferencia(final FolhaPagamentoOrgaoTceMgVO vo) {
		// Returns every reference type that shares the row's payment class, the reverse of
		// getTipoPagamentoFolha, for example to gather all thirteenth-salary references together.
		String tipoPagamento = getTipoPagamentoFolha(vo);
		switch (tipoPagamento) {
			case "M":
				return Collections.singletonList(ReferenciaTipo.FOLHA_MENSAL);
			case "D":
				return Arrays.asList(ReferenciaTipo.ADIAMENTO_13,
						ReferenciaTipo.FECHAMENTO_13);
			default:
				return Arrays.asList(ReferenciaTipo.ADIAMENTO_SALARIO,
						ReferenciaTipo.FOLHA_COMPLEMENTAR,
						ReferenciaTipo.FERIAS,
						ReferenciaTipo.COMPLEMENTAR_DESLIGAMENTO,
						ReferenciaTipo.FOLHA_COMPLEMENTAR_ENCARGOS,
						ReferenciaTipo.DESLIGAMENTO);
		}
	}

	String getDescricaoDoTipoAgentePolitico(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
		// Only "APO" rows with a classification get a code. A supplementary-staff nature also
		// yields "APO" but has no classification, so it stays blank.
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

	String getCodigoNaturezaRubricaESocial(final DetalhamentoFolhaPagamentoTceMgVO voDetalhe) throws BusinessException {
		// The null check matches getDescricaoNaturezaRubricaESocial; a set code is written in its
		// plain decimal form.
		if (voDetalhe.getCodigoNaturezaRubricaEsocial() == null) {
			throw new BusinessException(MSG_23)
					.addContextValue("EVENTO:", voDetalhe.getCodigoEvento())
					.addContextValue("Código", voDetalhe.getCodigoEvento());
		}
		return voDetalhe.getCodigoNaturezaRubricaEsocial().toString();
	}

	String getDescricaoNaturezaRubricaESocial(final DetalhamentoFolhaPagamentoTceMgVO voDetalhe) throws BusinessException {
		final Integer codigoESocial = voDetalhe.getCodigoNaturezaRubricaEsocial();
		if (codigoESocial == null) {
			throw new BusinessException(MSG_23)
					.addContextValue("EVENTO:", voDetalhe.getCodigoEvento());
		}
		final List<Integer> codigosComDescricaoObrigatoria;
		// The codes that require a description depend on the event nature. An earnings event with
		// code 1099 exports its event name, while a deduction with the same code gets a blank.
		// Unlike getDescricaoDoTipoDeRemuneracao, the name is not stripped of accents here.
		if (voDetalhe.getNaturezaEvento() == EventoNatureza.PROVENTO) {
			codigosComDescricaoObrigatoria = Arrays.asList(1099, 1299, 1403, 6129, 9989);
		} else {
			codigosComDescricaoObrigatoria = Arrays.asList(9222, 9299);
		}
		if (codigosComDescricaoObrigatoria.contains(codigoESocial)) {
			return voDetalhe.getNomeEvento();
		}
		return " ";
	}

	String getDataExercicioCargoComissionado(FolhaPagamentoOrgaoTceMgVO vo, HistoricoTrabalhadorCargo historico) throws BusinessException {
		// For commissioned rows with a history entry, the exercise, possession and document dates
		// are passed to SIPDateUtil.coalesce in that order, and a null result fails with MSG_24.
		if (historico != null && isComissionado(vo)) {

			Date date = SIPDateUtil.coalesce(
					historico.getDataExercicio(),
					historico.getDataPosse(),
					historico.getDataDocumento()
			);

			if (date != null) {
				return blankIfPensionista(vo, formatDate(date));
			}
			throw new BusinessException(MSG_24)
					.addContextValue("REGISTRO:", vo.getRegistro());
		} else if (isComissionado(vo)) {
			return blankIfPensionista(vo, formatDate(vo.getDataAdmissao()));
		}
		return " ";
	}

	Boolean isComissionado(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
		// Each call runs getTipoCargo up to twice, so it can throw MSG_10 just as getTipoCargo
		// does.
		if (getTipoCargo(vo).equals("CRR") || getTipoCargo(vo).equals("CRA")) {
			return true;
		}
		return false;
	}

	String getDataInicioAfastamento(AfastamentoTceMgVo vo) throws BusinessException {
		// Both leave-date getters require their date and format it as ddMMyyyy, using the
		// registration number as context.
		if (vo.getDataInicio() == null) {
			throw new BusinessException(MSG_25)
					.addContextValue("REGISTRO:", vo.getRegistro());
		}
		return formatDate(vo.getDataInicio());
	}

	String getDataRetornoAfastamento(final AfastamentoTceMgVo vo) throws BusinessException {
		if (vo.getDataRetorno() == null) {
			throw new BusinessException(MSG_26)
					.addContextValue("REGISTRO:", vo.getRegistro());
		}
		return formatDate(vo.getDataRetorno());
	}

	/**
	 * The pattern is compiled again on each call, so callers that reuse a regex in a loop pay that
	 * cost every time.
	 */
	Matcher getMatcher(String regex, String logText) {
		Pattern pattern = Pattern.compile(regex);
		return pattern.matcher(logText);
	}

	String getTipoAfastamento(final AfastamentoTceMgVo vo) throws BusinessException {
		// The leave type is returned exactly as stored; only null is rejected.
		if (vo.getTipoafastamento() == null) {
			throw new BusinessException(MSG_29)
					.addContextValue("REGISTRO:", vo.getRegistro());
		}
		return vo.getTipoafastamento();
	}

	String getNumeroLeiAutorizativa(OrgaoDoTetoVO orgaoDoTeto) throws BusinessException {
		if (orgaoDoTeto.getNumeroDocumentoLeiTeto() == null) {
			throw new BusinessException(MSG_30)
					.addContextValue("ENTIDADE:", orgaoDoTeto.getNome());
		}
		String numeroDocumentoLeiTeto = orgaoDoTeto.getNumeroDocumentoLeiTeto();
		// Text after the first "/" is dropped only when the slash is at index 2 or later. "123/AB"
		// gives "123", but "1/AB" and "/AB" are returned whole.
		int indexOf = numeroDocumentoLeiTeto.indexOf("/");
		if (indexOf > 1) {
			return numeroDocumentoLeiTeto.substring(0, indexOf);
		}
		return numeroDocumentoLeiTeto;
	}

	String getDataLeiAutorizativa(OrgaoDoTetoVO orgaoDoTeto) throws BusinessException {
		if (orgaoDoTeto.getDataLeiTeto() == null) {
			throw new BusinessException(MSG_31)
					.addContextValue("ENTIDADE:", orgaoDoTeto.getNome());
		}
		// The law date is required and formatted as ddMMyyyy.
		return formatDate(orgaoDoTeto.getDataLeiTeto());
	}

	String getDescricaoRequisitoCargo(FolhaPagamentoOrgaoTceMgVO vo) throws BusinessException {
		// Only the OUTRAS requirement needs free-text detail. The detail is checked before
		// pensioner blanking, so pensioner rows must still provide it.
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

	public String getDescricaoDoTipoDePagamentoExtra(FolhaPagamentoOrgaoTceMgVO vo) {
		// Only extra-payment rows ("E") export the payment description, unchanged; monthly and
		// thirteenth-salary rows get a blank.
		if ("E".equals(getTipoPagamentoFolha(vo))) {
			return vo.getDescricaoTipoPagamento();
		}
		return " ";
	}

	public void checkCargos(FolhaPagamentoOrgaoTceMgVO vo) {

		if (TrabalhadorTipoCargo.getCodigoTiposDeEfetivos().contains(vo.getTipoCargoInicial())) {
			if (!vo.getCargoInicial().equals(vo.getCargoAtual())) {
			}
		}

	}
}
