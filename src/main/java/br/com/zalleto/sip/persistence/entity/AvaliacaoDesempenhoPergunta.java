/*
 * Maps one question of a form: its ID, its text of up to 500 characters and its SEQUENCIA
 * position, linked to the form through the ID_FORM column.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A question of a performance-evaluation form (table AVA_DES_FORM_PERGUNTA). */
@Entity
@Table(name = "AVA_DES_FORM_PERGUNTA")
@Getter
@Setter
public class AvaliacaoDesempenhoPergunta implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * Lazy, so the form loads on first access, which needs an open persistence context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_FORM")
    private AvaliacaoDesempenhoFormulario formulario;

    @Column(name = "SEQUENCIA")
    private Integer sequencia;

    @Column(name = "ENUNCIADO", length = 500)
    private String enunciado;
}
