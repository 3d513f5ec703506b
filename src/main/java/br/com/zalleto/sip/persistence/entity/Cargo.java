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

    @javax.persistence.OneToOne(fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumns({
        @javax.persistence.JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @javax.persistence.JoinColumn(name = "CODIGO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private CargoTceMg tceMg;

    @javax.persistence.Enumerated(javax.persistence.EnumType.STRING)
    @Column(name = "NATUREZA")
    private CargoNatureza natureza;

    @javax.persistence.Enumerated(javax.persistence.EnumType.STRING)
    @Column(name = "CLASSIFICACAO_AGENTE_POLITICO")
    private ClassificacaoAgentePolitico classificacaoAgentePolitico;

    @javax.persistence.ManyToOne(fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumn(name = "INSTRUCAO_EXIGIDA")
    private GrauInstrucao instrucaoExigida;
}
