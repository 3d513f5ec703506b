/*
 * Maps the employer row of EMPRESA. Each embedded group maps more columns of that same row. The
 * portal and TCM-GO settings live in their own tables, keyed by the same code, and load lazily.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An employer entity of the payroll (table EMPRESA). */
@Entity
@Table(name = "EMPRESA")
@Getter
@Setter
public class Entidade implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO", length = 3)
    private String codigo;

    @Column(name = "NOME")
    private String nome;

    /** CNPJ, formatted. */
    @Column(name = "IDENTIFICADOR")
    private String identificador;

    @Convert(converter = EntidadeTipo.Converter.class)
    @Column(name = "TIPO")
    private EntidadeTipo tipo;

    @Embedded
    private Endereco endereco;

    @Embedded
    private EntidadePrevidencia previdencia;

    @Embedded
    private EntidadeSalario13 salario13;

    @Embedded
    private EntidadeOpcoesGerais opcoesGerais;

    /**
     * This is a read-only link through CODIGO, so saving an Entidade never writes EMPRESA_SIPWEB.
     * That row is saved through its own entity, as is the TCM-GO row below.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CODIGO", insertable = false, updatable = false)
    private EntidadeSipweb sipweb;

    @Embedded
    private EntidadeCalculo calculo;
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CODIGO", insertable = false, updatable = false)
    private EntidadeTcmGo tcmGo;

    @Embedded
    private EntidadeRais rais;
}
