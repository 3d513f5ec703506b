/*
 * Maps RESPONSAVEL: a person's identity, contact data, embedded address and the period during
 * which they answer for an entity. EMPRESA is mapped twice, writable as entidadeCodigo and
 * read-only as the lazy Entidade, so change the entity by setting the code.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A person responsible before the auditing bodies for an entity (table RESPONSAVEL). */
@Entity
@Table(name = "RESPONSAVEL")
@Getter
@Setter
public class Responsavel implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    /**
     * Eleven characters, which holds the CPF digits.
     */
    @Column(name = "CPF", length = 11)
    private String cpf;

    @Column(name = "RG")
    private String rg;

    @Column(name = "RG_ORGAO_EMISSOR")
    private String rgOrgaoEmissor;

    /**
     * DTINICIO and DTTERMINO bound the period as DATE values, without a time of day.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "DTINICIO")
    private Date dataInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTTERMINO")
    private Date dataTermino;

    /** Responsible for the electronic information sent. */
    @Convert(converter = SimNaoConverter.class)
    @Column(name = "INFORMACAO_ELETRONICA", length = 1)
    private Boolean informacaoEletronica;

    @Column(name = "NOME")
    private String nome;

    @Embedded
    private Endereco endereco;

    @Column(name = "DDD", length = 3)
    private String ddd;

    @Column(name = "FONE")
    private String fone;

    @Column(name = "EMAIL")
    private String email;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EMPRESA", insertable = false, updatable = false)
    private Entidade entidade;
}
