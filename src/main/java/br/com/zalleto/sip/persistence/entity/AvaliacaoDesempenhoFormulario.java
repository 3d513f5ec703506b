/*
 * Maps one form row, keyed by ID and named in up to 100 characters; questions reference it through
 * AvaliacaoDesempenhoPergunta, and the form holds no list of them.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A performance-evaluation form (table AVA_DES_FORM). */
@Entity
@Table(name = "AVA_DES_FORM")
@Getter
@Setter
public class AvaliacaoDesempenhoFormulario implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "NOME", length = 100)
    private String nome;
}
