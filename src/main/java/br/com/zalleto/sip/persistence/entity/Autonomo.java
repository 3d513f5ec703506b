/*
 * JPA entity for a self-employed professional. The id is assigned by the caller; professional
 * document, address and phone columns come from embedded types, and the education level is a lazy
 * link.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A self-employed professional who serves an entity (accountant, lawyer). */
@Entity
@Table(name = "AUTONOMO")
@Getter
@Setter
public class Autonomo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "CPF", length = 11)
    private String cpf;

    @Column(name = "NOME")
    private String nome;

    @Column(name = "EMAIL")
    private String email;

    @Embedded
    private DocumentoProfissional documentoProfissional;

    @Embedded
    private Endereco endereco;

    @Embedded
    private TelefoneFixo telefone;

    /**
     * Loaded lazily, only when first read within a persistence context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "INSTRUCAO")
    private Instrucao instrucao;
}
