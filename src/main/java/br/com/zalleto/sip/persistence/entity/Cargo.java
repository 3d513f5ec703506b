/*
 * Maps a cargo of an entity, keyed by EMPRESA and CODIGO, with its vacancy counts, weekly hours,
 * legal acts of creation and extinction, and the political office it stands for. Related rows
 * share the same key columns: the TCE-MG settings join one-to-one over both, and each change
 * record points back through its own cargo field.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** Row of CARGOS (per entity). */
@Entity
@Table(name = "CARGOS")
@Getter
@Setter
public class Cargo implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private CargoPK cargoPK;

    @Column(name = "NOME")
    private String nome;

    @Column(name = "CBO")
    private String cbo;

    /**
     * Read-only over the key columns; CargoTceMg rows are saved through their own cargoPK.
     */
    @javax.persistence.OneToOne(fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumns({
        @javax.persistence.JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @javax.persistence.JoinColumn(name = "CODIGO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private CargoTceMg tceMg;

    /**
     * Both enums here are stored by constant name, so renaming a constant leaves old rows without
     * a match.
     */
    @javax.persistence.Enumerated(javax.persistence.EnumType.STRING)
    @Column(name = "NATUREZA")
    private CargoNatureza natureza;

    @javax.persistence.Enumerated(javax.persistence.EnumType.STRING)
    @Column(name = "CLASSIFICACAO_AGENTE_POLITICO")
    private ClassificacaoAgentePolitico classificacaoAgentePolitico;

    @javax.persistence.ManyToOne(fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumn(name = "INSTRUCAO_EXIGIDA")
    private GrauInstrucao instrucaoExigida;

    @Column(name = "VAGA_CARGO")
    private Integer vagaCargo;

    @Column(name = "VAGA_FUNCAO")
    private Integer vagaFuncao;

    @Column(name = "VAGA_EMPREGO")
    private Integer vagaEmprego;

    @Column(name = "VAGA_CONTRATO")
    private Integer vagaContrato;

    @Column(name = "HORAS_SEMANAL")
    private Double horasSemanal;

    @javax.persistence.Convert(converter = SimNaoConverter.class)
    @Column(name = "DEDICACAO_EXCLUSIVA", length = 1)
    private Boolean dedicacaoExclusiva;

    /**
     * Both acts embed DocumentoLegal, so the overrides give each copy its own pair of columns;
     * without them numeroDocumento and data would map twice to the same column names.
     */
    @javax.persistence.Embedded
    @javax.persistence.AttributeOverrides({
        @javax.persistence.AttributeOverride(name = "numeroDocumento", column = @Column(name = "CRIACAO_NUMERO")),
        @javax.persistence.AttributeOverride(name = "data", column = @Column(name = "CRIACAO_DATA"))})
    private DocumentoLegal criacao;

    @javax.persistence.Embedded
    @javax.persistence.AttributeOverrides({
        @javax.persistence.AttributeOverride(name = "numeroDocumento", column = @Column(name = "EXTINCAO_NUMERO")),
        @javax.persistence.AttributeOverride(name = "data", column = @Column(name = "EXTINCAO_DATA"))})
    private DocumentoLegal extincao;

    /**
     * Inverse side of CargoAlteracao.cargo; that link is itself read-only, so changes are written
     * through CargoAlteracao's code fields.
     */
    @javax.persistence.OneToMany(mappedBy = "cargo")
    private java.util.List<CargoAlteracao> alteracoes;
}
