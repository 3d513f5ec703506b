/*
 * Maps PREVIDENCIA_OUTRA_ENTIDADE: for a person, identified by CPF, name and an identifier, a
 * contribution base and value at the other source, plus the admission and leaving dates there. It
 * is plain data with no links to other entities.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Pay and pension contribution of a person at another paying source. */
@Entity
@Table(name = "PREVIDENCIA_OUTRA_ENTIDADE")
@Getter
@Setter
public class PrevidenciaOutraEntidade implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * Eleven characters, which holds the CPF digits with no punctuation.
     */
    @Column(name = "CPF", length = 11)
    private String cpf;

    @Column(name = "IDENTIFICADOR")
    private String identificador;

    @Column(name = "NOME")
    private String nome;

    @Column(name = "BASE")
    private Double base;

    @Column(name = "VALOR")
    private Double valor;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTADMISSAO")
    private Date dataAdmissao;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTDESLIGAMENTO")
    private Date dataDesligamento;
}
