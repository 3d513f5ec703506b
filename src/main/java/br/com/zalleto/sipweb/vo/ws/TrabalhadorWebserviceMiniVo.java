/*
 * Carries one worker contract out of the web service, filled either by a JPQL constructor
 * expression or by a native row whose columns follow CAMPOS_NATIVOS. The JPQL constructor sets the
 * identity, document, date, code and name fields and derives matriculaContrato and
 * situacaoCalculoNome. The native constructor runs the JPQL one first, with no birth date, and
 * then sets the columns only the native row has. The nested TrabalhadorWebserviceMiniVoSql builds
 * each query by gluing fragments after a SELECT that ends in WHERE. A query therefore names its
 * entity or PIS condition first, then its AND-prefixed filters, and the ordering last.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A worker's contract as the web service and the payslip give it out. */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TrabalhadorWebserviceMiniVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entidade;
    private String registro;
    private Integer matricula;
    private Short contrato;
    /**
     * Derived only by the two query constructors, as matricula, a hyphen and contrato; the
     * builder, the setters and the all-arguments constructor leave it exactly as given.
     */
    private String matriculaContrato;
    private String nome;
    private String cpf;
    private String pis;
    private Date dataNascimento;
    private Date dataAdmissao;
    private Date dataDemissao;
    private String situacaoCalculo;
    /**
     * Filled once, in the JPQL constructor, from situacaoCalculo; setting situacaoCalculo later
     * through its setter does not update this name.
     */
    private String situacaoCalculoNome;
    private String cargoInicial;
    private String cargoInicialNome;
    private String cargoAtual;
    private String cargoAtualNome;
    private String categoriaFuncional;
    private String categoriaFuncionalNome;
    private String divisao;
    private String divisaoNome;
    private String subdivisao;
    private String subdivisaoNome;
    private String unidade;
    private String unidadeNome;
    private String vinculo;
    private String vinculoNome;
    private String localTrabalhoCodigo;
    private String localTrabalhoNome;
    /**
     * Neither query constructor touches this map, so after a query it is null until the builder,
     * the setter or the all-arguments constructor fills it.
     */
    private Map<String, String> camposUsuario;

    /**
     * This field and all those below it are set only by the native constructor, the builder or
     * setters; after the JPQL constructor alone they stay null.
     */
    private Integer diasSemana;
    private Boolean aposentado;
    private Boolean pensao;
    private Boolean pontoWebAutorizado;
    private br.com.zalleto.sip.persistence.entity.CargoNatureza cargoInicialNatureza;
    private br.com.zalleto.sip.persistence.entity.CargoNatureza cargoAtualNatureza;
    private Short situacaoFuncional;
    private String jornadaNome;
    private Boolean funcionarioRpps;
    private String causaAposentadoria;
    private String salarioNome;
    private java.math.BigDecimal salarioValor;

    /** The JPQL form (TrabalhadorWebserviceMiniVoSql). */
    public TrabalhadorWebserviceMiniVo(String entidade, Integer matricula, Short contrato, String registro, String nome, String cpf,
            String pis, Date dataNascimento, Date dataAdmissao, Date dataDemissao, String situacaoCalculo,
            String cargoInicial, String cargoInicialNome, String cargoAtual, String cargoAtualNome, String divisao, String divisaoNome,
            String subdivisao, String subdivisaoNome, String unidade, String unidadeNome, String vinculo, String vinculoNome,
            String localTrabalhoCodigo, String localTrabalhoNome) {
        this.entidade = entidade;
        this.matricula = matricula;
        this.contrato = contrato;
        // Example: matricula 1601 and contrato 2 give "1601-2"; by Java string concatenation a
        // null part appears as the word null.
        this.matriculaContrato = matricula + "-" + contrato;
        this.registro = registro;
        this.nome = nome;
        this.cpf = cpf;
        this.pis = pis;
        this.dataNascimento = dataNascimento;
        this.dataAdmissao = dataAdmissao;
        this.dataDemissao = dataDemissao;
        this.situacaoCalculo = situacaoCalculo;
        // Looks up the description for the situation code; when the lookup yields no entry the
        // name is left null instead of failing.
        br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao s = br.com.zalleto.sip.persistence.entity.TrabalhadorSituacao.get(situacaoCalculo);
        this.situacaoCalculoNome = s == null ? null : s.getDescricao();
        this.cargoInicial = cargoInicial;
        this.cargoInicialNome = cargoInicialNome;
        this.cargoAtual = cargoAtual;
        this.cargoAtualNome = cargoAtualNome;
        this.divisao = divisao;
        this.divisaoNome = divisaoNome;
        this.subdivisao = subdivisao;
        this.subdivisaoNome = subdivisaoNome;
        this.unidade = unidade;
        this.unidadeNome = unidadeNome;
        this.vinculo = vinculo;
        this.vinculoNome = vinculoNome;
        this.localTrabalhoCodigo = localTrabalhoCodigo;
        this.localTrabalhoNome = localTrabalhoNome;
    }

    /** The native form: the columns of TrabalhadorWebserviceMiniVoSql.CAMPOS_NATIVOS, in order. */
    public TrabalhadorWebserviceMiniVo(String entidade, Integer matricula, Short contrato, String registro, String nome, String cpf,
            Date dataAdmissao, Date dataDemissao, String pis, String cargoInicial, String cargoInicialNome, String cargoAtual,
            String cargoAtualNome, String divisao, String divisaoNome, String subdivisao, String subdivisaoNome,
            String situacaoCalculo, String unidade, String unidadeNome, Integer diasSemana,
            String categoriaFuncional, String categoriaFuncionalNome, String localTrabalhoCodigo, String localTrabalhoNome, String vinculo,
            Boolean aposentado, Boolean pensao, String vinculoNome, Boolean pontoWebAutorizado,
            br.com.zalleto.sip.persistence.entity.CargoNatureza cargoInicialNatureza, br.com.zalleto.sip.persistence.entity.CargoNatureza cargoAtualNatureza,
            Short situacaoFuncional, String jornadaNome, Boolean funcionarioRpps, String causaAposentadoria, String salarioNome,
            java.math.BigDecimal salarioValor) {
        // Java requires this(...) to come first, so the shared fields are set before the extras
        // below. The birth date goes in as null because CAMPOS_NATIVOS does not select it. The
        // arguments are reordered because the native order puts the dates before pis and situacao
        // after the subdivision.
        this(entidade, matricula, contrato, registro, nome, cpf, pis, null, dataAdmissao, dataDemissao, situacaoCalculo,
                cargoInicial, cargoInicialNome, cargoAtual, cargoAtualNome, divisao, divisaoNome, subdivisao, subdivisaoNome,
                unidade, unidadeNome, vinculo, vinculoNome, localTrabalhoCodigo, localTrabalhoNome);
        // These values exist only in the native row. Each column of CAMPOS_NATIVOS lands by
        // position, so t.DEPDESPESA and u.NOMEUNIDADE fill unidade and unidadeNome. The list also
        // names the aliases t, ci, ca, d, sd, u, cf, lc, v, j, ai and sa, which the native FROM
        // clause using it must define.
        this.diasSemana = diasSemana;
        this.categoriaFuncional = categoriaFuncional;
        this.categoriaFuncionalNome = categoriaFuncionalNome;
        this.aposentado = aposentado;
        this.pensao = pensao;
        this.pontoWebAutorizado = pontoWebAutorizado;
        this.cargoInicialNatureza = cargoInicialNatureza;
        this.cargoAtualNatureza = cargoAtualNatureza;
        this.situacaoFuncional = situacaoFuncional;
        this.jornadaNome = jornadaNome;
        this.funcionarioRpps = funcionarioRpps;
        this.causaAposentadoria = causaAposentadoria;
        this.salarioNome = salarioNome;
        this.salarioValor = salarioValor;
    }

    /** The web service's worker queries; active means situacao '1'. */
    public static final class TrabalhadorWebserviceMiniVoSql {

        private TrabalhadorWebserviceMiniVoSql() {
        }

        /**
         * Projects the worker and the names of its cargos, division, subdivision, unit, bond and
         * work place into the JPQL constructor, argument for argument. The LEFT JOINs keep a
         * worker whose code matches no row, with that name null. The string ends in WHERE, so the
         * next fragment must be a bare condition.
         */
        private static final String SELECT = "SELECT NEW br.com.zalleto.sipweb.vo.ws.TrabalhadorWebserviceMiniVo("
                + "t.trabalhadorPK.entidade, t.matricula, t.contrato, t.trabalhadorPK.registro, t.nome, t.documentosPessoais.cpf, "
                + "t.documentosPessoais.pis, t.dataNascimento, t.dataAdmissao, t.dataDemissao, t.situacao, "
                + "t.cargoInicialCodigo, ci.nome, t.cargoAtualCodigo, ca.nome, t.divisaoCodigo, d.nome, t.subdivisaoCodigo, sd.nome, "
                + "t.unidadeCodigo, u.nome, t.vinculoCodigo, v.nome, t.localTrabalhoCodigo, lc.nome) "
                + "FROM Trabalhador t LEFT JOIN t.cargoInicial ci LEFT JOIN t.cargoAtual ca LEFT JOIN t.divisao d "
                + "LEFT JOIN t.subdivisao sd LEFT JOIN t.unidade u LEFT JOIN t.vinculo v LEFT JOIN t.localTrabalho lc WHERE ";
        /**
         * Appended last by every query: rows sort by entity, then by registro within it.
         */
        private static final String ORDER = " ORDER BY t.trabalhadorPK.entidade, t.trabalhadorPK.registro";
        /**
         * Needs :dataInicial and :dataFinal; BETWEEN includes both ends, so a dismissal on either
         * boundary day matches.
         */
        private static final String DEMITIDO = " AND t.dataDemissao BETWEEN :dataInicial AND :dataFinal";
        /**
         * Matches the situation code '1' only, whatever the admission or dismissal dates.
         */
        private static final String ATIVO = " AND t.situacao = '1'";
        /**
         * Keeps a worker who is active now and was admitted by :dataFinal, or anyone admitted
         * inside the period whatever the situation. Example for a one-month period: an active
         * worker admitted the month before matches by the first branch. One admitted mid-period
         * and already gone matches by the second. An inactive worker admitted before the period
         * matches neither.
         */
        private static final String ATIVO_NO_PERIODO = " AND ((t.situacao = '1' AND t.dataAdmissao <= :dataFinal)"
                + " OR (t.dataAdmissao BETWEEN :dataInicial AND :dataFinal))";
        /**
         * Binding null to :pontoWebAutorizado turns the filter off. Otherwise a worker with no
         * value counts as 'N', so asking for 'N' also returns those rows.
         */
        private static final String PONTO_WEB = " AND (:pontoWebAutorizado IS NULL OR COALESCE(t.pontoWebAutorizadoCodigo, 'N') = :pontoWebAutorizado)";
        /**
         * ENTIDADE and PIS have no leading AND, so exactly one of them must follow SELECT
         * directly; ENTIDADE binds :entidadeId and PIS binds :pis.
         */
        private static final String ENTIDADE = "t.trabalhadorPK.entidade = :entidadeId";
        private static final String PIS = "t.documentosPessoais.pis = :pis";
        private static final String ESTAGIO_S = " AND t.efetivadoEstagioProbatorio = 'S'";
        /**
         * A null flag counts as 'N', so this is the exact complement of ESTAGIO_S: every worker
         * falls into one of the two.
         */
        private static final String ESTAGIO_N = " AND COALESCE(t.efetivadoEstagioProbatorio, 'N') <> 'S'";
        /**
         * Narrows the result to a single contract; it needs both :matricula and :contrato bound.
         */
        private static final String MATRICULA_CONTRATO = " AND t.matricula = :matricula AND t.contrato = :contrato";

        /**
         * Each constant is SELECT, one bare condition, the AND filters, then ORDER, and it needs
         * exactly the parameters of its fragments. For example,
         * FIND_BY_ENTIDADE_NO_PERIODO_DE_DEMISSAO_VO needs :entidadeId, :dataInicial and
         * :dataFinal.
         */
        public static final String FIND_BY_ENTIDADE_NO_PERIODO_DE_DEMISSAO_VO = SELECT + ENTIDADE + DEMITIDO + ORDER;
        public static final String GET_BY_PIS_NO_PERIODO_DE_DEMISSAO_VO = SELECT + PIS + DEMITIDO + ORDER;
        public static final String GET_BY_PIS = SELECT + PIS + ORDER;
        public static final String GET_ATIVOS_BY_PIS_NO_PERIODO = SELECT + PIS + ATIVO_NO_PERIODO + ORDER;
        public static final String GET_ATIVOS_BY_PIS = SELECT + PIS + ATIVO + ORDER;
        /**
         * Only this query and the next carry the web-clock filter, so their callers must always
         * bind :pontoWebAutorizado, even as null.
         */
        public static final String GET_ATIVOS_BY_ENTIDADE = SELECT + ENTIDADE + ATIVO + PONTO_WEB + ORDER;
        public static final String GET_ATIVOS_BY_ENTIDADE_NO_PERIODO = SELECT + ENTIDADE + ATIVO_NO_PERIODO + PONTO_WEB + ORDER;
        /**
         * The probation variants carry no web-clock filter; the S and N forms split the active
         * workers of an entity between them.
         */
        public static final String GET_ATIVOS_BY_ENTIDADE_EFETIVADOS_ESTAGIO_PROBATORIO_S = SELECT + ENTIDADE + ATIVO + ESTAGIO_S + ORDER;
        public static final String GET_ATIVOS_BY_ENTIDADE_EFETIVADOS_ESTAGIO_PROBATORIO_N = SELECT + ENTIDADE + ATIVO + ESTAGIO_N + ORDER;
        public static final String GET_ATIVOS_BY_ENTIDADE_EFETIVADOS_ESTAGIO_PROBATORIO_S_MATRICULA_CONTRATO
                = SELECT + ENTIDADE + ATIVO + ESTAGIO_S + MATRICULA_CONTRATO + ORDER;
        public static final String GET_ATIVOS_BY_ENTIDADE_EFETIVADOS_ESTAGIO_PROBATORIO_N_MATRICULA_CONTRATO
                = SELECT + ENTIDADE + ATIVO + ESTAGIO_N + MATRICULA_CONTRATO + ORDER;
        public static final String GET_ATIVOS_BY_ENTIDADE_NO_PERIODO_EFETIVADOS_ESTAGIO_PROBATORIO_S = SELECT + ENTIDADE + ATIVO_NO_PERIODO + ESTAGIO_S + ORDER;
        public static final String GET_ATIVOS_BY_ENTIDADE_NO_PERIODO_EFETIVADOS_ESTAGIO_PROBATORIO_N = SELECT + ENTIDADE + ATIVO_NO_PERIODO + ESTAGIO_N + ORDER;
        public static final String GET_ATIVOS_BY_ENTIDADE_NO_PERIODO_EFETIVADOS_ESTAGIO_PROBATORIO_S_MATRICULA_CONTRATO
                = SELECT + ENTIDADE + ATIVO_NO_PERIODO + ESTAGIO_S + MATRICULA_CONTRATO + ORDER;
        public static final String GET_ATIVOS_BY_ENTIDADE_NO_PERIODO_EFETIVADOS_ESTAGIO_PROBATORIO_N_MATRICULA_CONTRATO
                = SELECT + ENTIDADE + ATIVO_NO_PERIODO + ESTAGIO_N + MATRICULA_CONTRATO + ORDER;

        /** Native columns over the aliases of the worker query, in the order of the native constructor. */
        public static final java.util.List<String> CAMPOS_NATIVOS = java.util.Arrays.asList(
                "t.EMPRESA", "t.MATRICULA", "t.CONTRATO", "t.REGISTRO", "t.NOME", "t.CPF", "t.DTADMISSAO", "t.DTDEMISSAO", "t.PIS",
                "t.CARGOINICIAL", "ci.NOME AS CARGO_INICIAL_NOME", "t.CARGOATUAL", "ca.NOME AS CARGO_ATUAL_NOME", "t.DIVISAO", "d.NOME AS DIVISAO_NOME", "t.SUBDIVISAO", "sd.NOME AS SUBDIVISAO_NOME",
                "t.SITUACAO", "t.DEPDESPESA", "u.NOMEUNIDADE", "t.DIAS_SEMANA", "t.CATFUNCIONAL", "cf.NOME AS CATFUNCIONAL_NOME", "t.LOCAL_TRABALHO",
                "lc.NOME AS LOCAL_TRABALHO_NOME", "t.VINCULO", "t.APOSENTADO", "t.PENSAO", "v.NOME AS VINCULO_NOME", "t.PONTO_WEB_AUTORIZADO", "ci.NATUREZA AS CARGO_INICIAL_NATUREZA",
                "ca.NATUREZA AS CARGO_ATUAL_NATUREZA", "t.SITUACAO_FUNCIONAL", "j.NOME AS JORNADA_NOME", "t.FUNCIONARIO_RPPS", "ai.CAUSA AS CAUSA_APOSENTADORIA", "sa.NOME AS SALARIO_NOME",
                "CAST(sa.VALOR AS NUMERIC(15,2)) AS SALARIO_VALOR");
    }
}
