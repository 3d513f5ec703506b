/*
 * Carries one worker's data for a payroll run in the TCE-MG FLPGO export. It is built through a
 * chain of four constructors: each longer one calls the next shorter one and then sets only its
 * extra fields, so the 20-argument form fixes every final field. Most fields are final and read
 * through Lombok getters. Only totalProventos and deducoesObrigatorias change afterwards, through
 * sum, which folds several runs of the same person into one row. The derived getters work out
 * pensioner and commissioned status, the run description and the pensioner's dependency type from
 * the stored codes.
 */
package br.com.zalleto.sip.persistence.vo;

import br.com.zalleto.sip.persistence.entity.CargoNatureza;
import br.com.zalleto.sip.persistence.entity.ClassificacaoAgentePolitico;
import br.com.zalleto.sip.persistence.entity.ReferenciaTipo;
import br.com.zalleto.sip.persistence.entity.SituacaoFuncional;
import br.com.zalleto.sip.persistence.entity.TrabalhadorTipoCargo;
import br.com.zalleto.sip.persistence.enums.tce.mg.TipoDependenciaPensionista;
import br.gov.mg.tce.persistence.entity.RequisitoCargoTceMg;
import java.io.Serializable;
import java.util.Date;
import lombok.Getter;

/** A worker's pay in a payroll run, as the TCE-MG FLPGO file shows it (one row per run, summed per person). */
@Getter
public class FolhaPagamentoOrgaoTceMgVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String registro;
    private final String cpf;
    private final String tipoAdmissao;
    private final ReferenciaTipo tipoReferencia;
    private final String causaAposentado;
    /**
     * Boxed and possibly null. isPensionista maps null to false.
     */
    private final Boolean pensionista;
    private final Date dataConcessaoAposentadoria;
    private final Date dataConcessaoPensao;
    private final Date dataAdmissao;
    private final String nomeCargo;
    private final CargoNatureza naturezaCargo;
    private final RequisitoCargoTceMg requisitoCargo;
    private final String nomeDivisao;
    private final Double cargaHorariaSemanal;
    private final Date dataAdmissaoUltimoCargo;
    private final Date dataDesligamento;
    /**
     * Not final because sum accumulates into it, and it may start as null.
     */
    private Double totalProventos;
    /**
     * Filled from the constructors' descontos argument in the longer forms, and accumulated by sum
     * like totalProventos.
     */
    private Double deducoesObrigatorias;
    /**
     * Parsed once from the text code given to the constructor through TrabalhadorTipoCargo.of. By
     * contrast, tipoCargoFolha stays as text and is parsed again on each isComissionado call.
     */
    private final TrabalhadorTipoCargo tipoCargoAtual;
    private final ClassificacaoAgentePolitico classificacaoAgentePolitico;
    /**
     * Set only by the 28-argument form and the longer ones. It is null when the base form is used,
     * and the same holds for the fields down to registroTce.
     */
    private String situacaoTrabalhador;
    private String cbo;
    private String cargoDaFolha;
    private String tipoCargoInicial;
    private String detalheRequisitoCargo;
    private String cargoInicial;
    private String cargoAtual;
    private String registroTce;
    private String exerceAtividadeSalaAula;
    /**
     * Set only by the 34- and 36-argument forms, together with parentesco,
     * registroInstituidorPensao, situacaoFuncional and tipoCargoFolha.
     */
    private String cpfInstituidorPensao;
    private String parentesco;
    private String registroInstituidorPensao;
    private SituacaoFuncional situacaoFuncional;
    /**
     * Text code of the kind of post as the payroll run saw it. When it is set, isComissionado
     * prefers it over tipoCargoAtual.
     */
    private String tipoCargoFolha;
    /**
     * Set only by the 36-argument form, together with descricaoParentesco.
     */
    private Date dtFim;
    private String descricaoParentesco;

    /**
     * Base form: it sets all final fields and leaves every later field null. The 18th argument is
     * stored as deducoesObrigatorias, and tipoCargoAtual arrives as text.
     */
    public FolhaPagamentoOrgaoTceMgVO(String registro, String cpf, String tipoAdmissao, ReferenciaTipo tipoReferencia, String causaAposentado,
            Boolean pensionista, Date dataConcessaoAposentadoria, Date dataConcessaoPensao, Date dataAdmissao, String nomeCargo,
            CargoNatureza naturezaCargo, RequisitoCargoTceMg requisitoCargo, String nomeDivisao, Double cargaHorariaSemanal,
            Date dataAdmissaoUltimoCargo, Date dataDesligamento, Double totalProventos, Double deducoesObrigatorias, String tipoCargoAtual,
            ClassificacaoAgentePolitico classificacaoAgentePolitico) {
        this.registro = registro;
        this.cpf = cpf;
        this.tipoAdmissao = tipoAdmissao;
        this.tipoReferencia = tipoReferencia;
        this.causaAposentado = causaAposentado;
        this.pensionista = pensionista;
        this.dataConcessaoAposentadoria = dataConcessaoAposentadoria;
        this.dataConcessaoPensao = dataConcessaoPensao;
        this.dataAdmissao = dataAdmissao;
        this.nomeCargo = nomeCargo;
        this.naturezaCargo = naturezaCargo;
        this.requisitoCargo = requisitoCargo;
        this.nomeDivisao = nomeDivisao;
        this.cargaHorariaSemanal = cargaHorariaSemanal;
        this.dataAdmissaoUltimoCargo = dataAdmissaoUltimoCargo;
        this.dataDesligamento = dataDesligamento;
        this.totalProventos = totalProventos;
        this.deducoesObrigatorias = deducoesObrigatorias;
        // The text code is converted here. What the conversion gives for null or an unknown code
        // depends on TrabalhadorTipoCargo.of.
        this.tipoCargoAtual = TrabalhadorTipoCargo.of(tipoCargoAtual);
        this.classificacaoAgentePolitico = classificacaoAgentePolitico;
    }

    /**
     * Adds situacaoTrabalhador and the post, CBO and TCE fields. Its argument order differs from
     * the base form: situacaoTrabalhador comes before totalProventos, so positional calls must
     * follow this list and not the base one.
     */
    public FolhaPagamentoOrgaoTceMgVO(String registro, String cpf, String tipoAdmissao, ReferenciaTipo tipoReferencia, String causaAposentado,
            Boolean pensionista, Date dataConcessaoAposentadoria, Date dataConcessaoPensao, Date dataAdmissao, String nomeCargo,
            CargoNatureza naturezaCargo, RequisitoCargoTceMg requisitoCargo, String nomeDivisao, Double cargaHorariaSemanal,
            Date dataAdmissaoUltimoCargo, Date dataDesligamento, String situacaoTrabalhador, Double totalProventos, Double descontos,
            String tipoCargoAtual, ClassificacaoAgentePolitico classificacaoAgentePolitico, String cbo, String cargoDaFolha,
            String tipoCargoInicial, String detalheRequisitoCargo, String cargoInicial, String cargoAtual, String registroTce) {
        // Delegating first is required by Java, and it assigns every final field before the extra
        // fields are set.
        this(registro, cpf, tipoAdmissao, tipoReferencia, causaAposentado, pensionista, dataConcessaoAposentadoria, dataConcessaoPensao,
                dataAdmissao, nomeCargo, naturezaCargo, requisitoCargo, nomeDivisao, cargaHorariaSemanal, dataAdmissaoUltimoCargo,
                dataDesligamento, totalProventos, descontos, tipoCargoAtual, classificacaoAgentePolitico);
        this.situacaoTrabalhador = situacaoTrabalhador;
        this.cbo = cbo;
        this.cargoDaFolha = cargoDaFolha;
        this.tipoCargoInicial = tipoCargoInicial;
        this.detalheRequisitoCargo = detalheRequisitoCargo;
        this.cargoInicial = cargoInicial;
        this.cargoAtual = cargoAtual;
        this.registroTce = registroTce;
    }

    /**
     * 34-argument form: the 28-argument list plus the classroom, pension-founder,
     * functional-situation and payroll-post fields.
     */
    public FolhaPagamentoOrgaoTceMgVO(String registro, String cpf, String tipoAdmissao, ReferenciaTipo tipoReferencia, String causaAposentado,
            Boolean pensionista, Date dataConcessaoAposentadoria, Date dataConcessaoPensao, Date dataAdmissao, String nomeCargo,
            CargoNatureza naturezaCargo, RequisitoCargoTceMg requisitoCargo, String nomeDivisao, Double cargaHorariaSemanal,
            Date dataAdmissaoUltimoCargo, Date dataDesligamento, String situacaoTrabalhador, Double totalProventos, Double descontos,
            String tipoCargoAtual, ClassificacaoAgentePolitico classificacaoAgentePolitico, String cbo, String cargoDaFolha,
            String tipoCargoInicial, String detalheRequisitoCargo, String cargoInicial, String cargoAtual, String registroTce,
            String exerceAtividadeSalaAula, String cpfInstituidorPensao, String parentesco, String registroInstituidorPensao,
            SituacaoFuncional situacaoFuncional, String tipoCargoFolha) {
        this(registro, cpf, tipoAdmissao, tipoReferencia, causaAposentado, pensionista, dataConcessaoAposentadoria, dataConcessaoPensao,
                dataAdmissao, nomeCargo, naturezaCargo, requisitoCargo, nomeDivisao, cargaHorariaSemanal, dataAdmissaoUltimoCargo,
                dataDesligamento, situacaoTrabalhador, totalProventos, descontos, tipoCargoAtual, classificacaoAgentePolitico, cbo,
                cargoDaFolha, tipoCargoInicial, detalheRequisitoCargo, cargoInicial, cargoAtual, registroTce);
        this.exerceAtividadeSalaAula = exerceAtividadeSalaAula;
        this.cpfInstituidorPensao = cpfInstituidorPensao;
        this.parentesco = parentesco;
        this.registroInstituidorPensao = registroInstituidorPensao;
        this.situacaoFuncional = situacaoFuncional;
        this.tipoCargoFolha = tipoCargoFolha;
    }

    /**
     * Longest form, with 36 arguments: the 34-argument list plus dtFim and descricaoParentesco. It
     * is the only way to set those two.
     */
    public FolhaPagamentoOrgaoTceMgVO(String registro, String cpf, String tipoAdmissao, ReferenciaTipo tipoReferencia, String causaAposentado,
            Boolean pensionista, Date dataConcessaoAposentadoria, Date dataConcessaoPensao, Date dataAdmissao, String nomeCargo,
            CargoNatureza naturezaCargo, RequisitoCargoTceMg requisitoCargo, String nomeDivisao, Double cargaHorariaSemanal,
            Date dataAdmissaoUltimoCargo, Date dataDesligamento, String situacaoTrabalhador, Double totalProventos, Double descontos,
            String tipoCargoAtual, ClassificacaoAgentePolitico classificacaoAgentePolitico, String cbo, String cargoDaFolha,
            String tipoCargoInicial, String detalheRequisitoCargo, String cargoInicial, String cargoAtual, String registroTce,
            String exerceAtividadeSalaAula, String cpfInstituidorPensao, String parentesco, String registroInstituidorPensao,
            SituacaoFuncional situacaoFuncional, String tipoCargoFolha, Date dtFim, String descricaoParentesco) {
        this(registro, cpf, tipoAdmissao, tipoReferencia, causaAposentado, pensionista, dataConcessaoAposentadoria, dataConcessaoPensao,
                dataAdmissao, nomeCargo, naturezaCargo, requisitoCargo, nomeDivisao, cargaHorariaSemanal, dataAdmissaoUltimoCargo,
                dataDesligamento, situacaoTrabalhador, totalProventos, descontos, tipoCargoAtual, classificacaoAgentePolitico, cbo,
                cargoDaFolha, tipoCargoInicial, detalheRequisitoCargo, cargoInicial, cargoAtual, registroTce, exerceAtividadeSalaAula,
                cpfInstituidorPensao, parentesco, registroInstituidorPensao, situacaoFuncional, tipoCargoFolha);
        this.dtFim = dtFim;
        this.descricaoParentesco = descricaoParentesco;
    }

    public boolean isPensionista() {
        // Null and FALSE both give false, so callers need no null check.
        return Boolean.TRUE.equals(pensionista);
    }

    /** Holds a commissioned post: the kind of post in the payroll (or the current one) or the cargo's nature. */
    public boolean isComissionado() {
        // The payroll-run post wins when present. If tipoCargoFolha is null, the method falls back
        // to tipoCargoAtual; if it is set, it is used even when tipoCargoAtual says otherwise.
        TrabalhadorTipoCargo tipo = tipoCargoFolha != null ? TrabalhadorTipoCargo.of(tipoCargoFolha) : tipoCargoAtual;
        // Either test is enough: a worker whose cargo nature is COMISSAO counts as commissioned
        // whatever the kind of post.
        return tipo == TrabalhadorTipoCargo.COMISSAO_CONFIANCA || naturezaCargo == CargoNatureza.COMISSAO;
    }

    /** Description of the payroll run kind; a dismissal run is "Desligamento". */
    public String getDescricaoTipoPagamento() {
        // With no run kind there is no description, so null is returned.
        if (tipoReferencia == null) {
            return null;
        }
        // DESLIGAMENTO gets a fixed label instead of its enum description, and every other kind
        // uses getDescricao.
        return tipoReferencia == ReferenciaTipo.DESLIGAMENTO ? "Desligamento" : tipoReferencia.getDescricao();
    }

    public TipoDependenciaPensionista getTipoDependenciaPensionista() {
        // The result for a null or unknown kinship code is whatever
        // TipoDependenciaPensionista.ofParentesco returns.
        return TipoDependenciaPensionista.ofParentesco(parentesco);
    }

    /** Adds the other run's earnings and deductions of the same person into this row. */
    public void sum(FolhaPagamentoOrgaoTceMgVO other) {
        // Null on either side counts as zero, so both totals are non-null after a call. For
        // example, 1500.0 plus null gives 1500.0, and 1500.0 plus 300.0 gives 1800.0. other must
        // not be null, and every field other than the two totals keeps this row's value.
        totalProventos = (totalProventos == null ? 0 : totalProventos) + (other.totalProventos == null ? 0 : other.totalProventos);
        // Same null-as-zero rule for deductions: null plus 120.5 gives 120.5.
        deducoesObrigatorias = (deducoesObrigatorias == null ? 0 : deducoesObrigatorias)
                + (other.deducoesObrigatorias == null ? 0 : other.deducoesObrigatorias);
    }
}
