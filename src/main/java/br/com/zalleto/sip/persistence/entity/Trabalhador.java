/*
 * Maps one TRABALHADOR row, identified by entity code and registration, with its dates, hours,
 * flags and the codes of its post, division, unit, link and salary references. Most code columns
 * are mapped twice: once as a writable String field, and once as a read-only lazy association
 * joined on the same column together with EMPRESA. Changes therefore go through the code field,
 * and the association shows the new value only once the entity is reloaded. Embedded groups keep
 * personal data, documents, time-clock and state data in this same row. The lists and one-to-one
 * links point to rows of other tables that use the same EMPRESA and REGISTRO pair.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's contract with an entity (table TRABALHADOR). */
@Entity
@Table(name = "TRABALHADOR")
@Getter
@Setter
public class Trabalhador implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * EMPRESA and REGISTRO belong to this key, which is why every join below that reuses them is
     * marked insertable and updatable false; only the key writes them.
     */
    @EmbeddedId
    private TrabalhadorPK trabalhadorPK;

    @Column(name = "NOME")
    private String nome;

    @Column(name = "MATRICULA")
    private Integer matricula;

    @Column(name = "CONTRATO")
    private Short contrato;

    /** Code of TrabalhadorSituacao. */
    @Column(name = "SITUACAO", length = 1)
    private String situacao;

    /**
     * Stored as the ordinal, so reordering or inserting SituacaoFuncional constants silently
     * changes the meaning of existing rows.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "SITUACAO_FUNCIONAL")
    private SituacaoFuncional situacaoFuncional;

    @Column(name = "USUARIO_LDAP")
    private String usuarioLdap;

    /**
     * DATE columns keep only the day, and the time of day is dropped on write; dataHoraAlteracao
     * below is the only TIMESTAMP and keeps it.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "DTADMISSAO")
    private Date dataAdmissao;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTDEMISSAO")
    private Date dataDemissao;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTNASCIMENTO")
    private Date dataNascimento;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTNOMEACAO")
    private Date dataNomeacao;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTPOSSE")
    private Date dataPosse;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTEXERCICIO")
    private Date dataExercicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTTERMINO")
    private Date dataTermino;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTADMISSAO_ULTIMO_CARGO")
    private Date dataAdmissaoUltimoCargo;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTINICIO_VINCULO_ANTERIOR")
    private Date dataInicioVinculoAnterior;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTCONCESSAO_APOSENTADORIA")
    private Date dataConcessaoAposentadoria;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTCONCESSAO_PENSAO")
    private Date dataConcessaoPensao;

    @Column(name = "NUMERO_CONCESSAO_APOSENTADORIA")
    private String numeroConcessaoAposentadoria;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATAHORA_ALTERACAO")
    private Date dataHoraAlteracao;

    @Column(name = "TIPO_ADMISSAO")
    private String tipoAdmissao;

    @Column(name = "TIPO_CARGO_ATUAL")
    private String tipoCargoAtual;

    @Column(name = "TIPO_CARGO_INICIAL")
    private String tipoCargoInicial;

    /**
     * This is the writable side of CONCURSO; the concurso association below reads the same column
     * and is never written, so set this code to change the competition.
     */
    @Column(name = "CONCURSO", length = 30)
    private String concursoCodigo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CONCURSO", insertable = false, updatable = false)
    private Concurso concurso;

    /**
     * Boolean flags in this class pass through SimNaoConverter into one-character columns.
     */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "APOSENTADO", length = 1)
    private Boolean aposentado;

    /**
     * Found by the same EMPRESA and REGISTRO as this worker, loaded lazily, and never written from
     * this side.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private AposentadoInativo aposentadoInativo;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "PENSAO", length = 1)
    private Boolean pensionista;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ENTIDADE_CEDENTE")
    private EntidadeCedente cedente;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "FUNCIONARIO_RPPS", length = 1)
    private Boolean funcionarioRpps;

    @Column(name = "HORAS_SEMANAL")
    private Double horasSemanal;

    @Column(name = "HORAS_MES")
    private Double horasMes;

    /** Hours of a working day, for day/hour conversions. */
    @Column(name = "HORAS_EFETIVAS")
    private Double horasEfetivas;

    @Column(name = "DIAS_SEMANA")
    private Integer diasSemana;

    /**
     * The code fields from here to salarioInicialCodigo are the writable columns. Their
     * associations further down join them with EMPRESA: for example, cargoAtual matches
     * EMPRESA+CARGOATUAL against Cargo's EMPRESA+CODIGO, so the same post code can exist in
     * several entities.
     */
    @Column(name = "CARGOATUAL")
    private String cargoAtualCodigo;

    @Column(name = "CARGOINICIAL")
    private String cargoInicialCodigo;

    @Column(name = "DIVISAO")
    private String divisaoCodigo;

    @Column(name = "SUBDIVISAO")
    private String subdivisaoCodigo;

    /** Expense department: code of UNIDADE. */
    @Column(name = "DEPDESPESA")
    private String unidadeCodigo;

    @Column(name = "CATFUNCIONAL")
    private String categoriaFuncionalCodigo;

    @Column(name = "LOCAL_TRABALHO")
    private String localTrabalhoCodigo;

    @Column(name = "VINCULO")
    private String vinculoCodigo;

    @Column(name = "JORNADA")
    private String jornadaCodigo;

    @Column(name = "REFSALATUAL")
    private String salarioAtualCodigo;

    @Column(name = "REFSALINICIAL")
    private String salarioInicialCodigo;

    /**
     * These embedded groups map further columns of this same TRABALHADOR row; no extra table is
     * involved.
     */
    @Embedded
    private DadosPessoais dadosPessoais;

    @Embedded
    private DocumentosPessoais documentosPessoais;

    /**
     * TrabalhadorPonto writes PONTO_WEB_AUTORIZADO as a Boolean, and pontoWebAutorizadoCodigo
     * below reads the same column as its raw code without ever writing it.
     */
    @Embedded
    private TrabalhadorPonto ponto;

    /**
     * Reached through the EMPRESA half of the key alone.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EMPRESA", insertable = false, updatable = false)
    private Entidade entidade;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CARGOATUAL", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Cargo cargoAtual;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CARGOINICIAL", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Cargo cargoInicial;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "DIVISAO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Divisao divisao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "SUBDIVISAO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Subdivisao subdivisao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "LOCAL_TRABALHO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private LocalTrabalho localTrabalho;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "VINCULO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Vinculo vinculo;

    /**
     * Joined on DEPDESPESA alone, without EMPRESA, against Unidade's single-column key.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DEPDESPESA", insertable = false, updatable = false)
    private Unidade unidade;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CATSEFIP", insertable = false, updatable = false)
    private CategoriaSefip categoriaSefip;

    /**
     * Inverse side: the foreign key belongs to MovimentoSefip.trabalhador, so adding to this list
     * alone does not link a movement; set the movement's trabalhador instead.
     */
    @OneToMany(mappedBy = "trabalhador")
    private List<MovimentoSefip> movimentoSefipList;

    @OneToMany(mappedBy = "trabalhador")
    private List<Movimento> movimentoList;

    /**
     * Inverse side of Pensionista.trabalhadorPensionista, so the pensioner row holds the link.
     */
    @OneToOne(mappedBy = "trabalhadorPensionista", fetch = FetchType.LAZY)
    private Pensionista pensao;

    /**
     * Builds a display key by joining the two numbers with a dash, e.g. matricula 1234 and
     * contrato 2 give "1234-2".
     */
    public String getMatriculaContrato() {
        return matricula + "-" + contrato;
    }

    /** PONTO_WEB_AUTORIZADO as its 'S'/'N' code. */
    @Column(name = "PONTO_WEB_AUTORIZADO", insertable = false, updatable = false)
    private String pontoWebAutorizadoCodigo;

    /** 'S' when confirmed in the post after the probation period. */
    @Column(name = "EFETIVADO_ESTAGIO_PROBATORIO", length = 1)
    private String efetivadoEstagioProbatorio;

    @Embedded
    private LegislacaoAdmissaoDocumento legislacaoAdmissaoDocumento;

    @Column(name = "SEFIP_TIPO_OCORRENCIA", length = 2)
    private String sefipTipoOcorrencia;

    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private SipMgTrabalhador sipMgTrabalhador;

    /**
     * Owned by Bases.trabalhador, as with the other mappedBy lists.
     */
    @OneToMany(mappedBy = "trabalhador")
    private List<Bases> bases;

    /**
     * A one-to-many with join columns looks for EMPRESA and REGISTRO in the history table, matches
     * them to this worker's key, and never writes them from here.
     */
    @OneToMany
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private List<RpssHistoricoFinanceiro> rpssHistoricosFinanceiros;

    /**
     * Same join shape as rpssHistoricosFinanceiros, applied to the worker's fixed events.
     */
    @OneToMany
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private List<EventoFixo> eventoFixoList;

    @OneToMany(mappedBy = "trabalhador")
    private List<MovimentoRateio> movimentoRateioList;

    /**
     * The TCM-GO row has the same EMPRESA and REGISTRO as this worker, so at most one exists per
     * worker key.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private TrabalhadorTcmgo tcmgo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REFSALATUAL", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Salario salarioAtual;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REFSALINICIAL", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Salario salarioInicial;

    @Embedded
    private TrabalhadorEstadoSaoPaulo dadosEstadoSaoPaulo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "AMBIENTE_TRABALHO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private AmbienteTrabalho ambienteTrabalho;
}
