/*
 * Maps ENTIDADE_TCEMG: one row per entity, keyed by EMPRESA. It holds the TCE codes and the
 * pay-ceiling data: the órgão's CNPJ and name, the law's number and date, and the ceiling code.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An entity's settings for the TCE-MG exports (table ENTIDADE_TCEMG). */
@Entity
@Table(name = "ENTIDADE_TCEMG")
@Getter
@Setter
public class EntidadeTceMg implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    /** Municipality code at the TCE. */
    @Column(name = "CODIGO_IDENTIFICADOR")
    private String codigoIdentificador;

    @Column(name = "CODIGO_ORGAO")
    private String codigoOrgao;

    @Column(name = "CNPJ_ORGAO_TETO")
    private String cnpjOrgaoTeto;

    @Column(name = "NOME_ORGAO_TETO")
    private String nomeOrgaoTeto;

    @Column(name = "NUMERO_DOCUMENTO_LEI_TETO")
    private String numeroDocumentoLeiTeto;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_LEI_TETO")
    private Date dataLeiTeto;

    @Column(name = "CODIGO_TETO_REM")
    private Integer codigoTetoRem;

    /**
     * A read-only view of the owning entity over the same EMPRESA column. The key is set through
     * entidadeCodigo; setting this field alone writes nothing.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EMPRESA", insertable = false, updatable = false)
    private Entidade entidade;
}
