/*
 * Stores one answer text, up to 2000 characters, that ties an evaluation to a question.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** The answer to one question in a performance evaluation (table AVA_DES_FORM_RESP). */
@Entity
@Table(name = "AVA_DES_FORM_RESP")
@Getter
@Setter
public class AvaliacaoDesempenhoResposta implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * The writable copy of ID_AVA_DES: set this id to link the answer, because avaliacaoDesempenho
     * below maps the same column read-only.
     */
    @Column(name = "ID_AVA_DES")
    private Integer avaliacaoDesempenhoId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_AVA_DES", insertable = false, updatable = false)
    private AvaliacaoDesempenho avaliacaoDesempenho;

    /**
     * Writable link; setting it writes ID_PERGUNTA.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_PERGUNTA")
    private AvaliacaoDesempenhoPergunta pergunta;

    @Column(name = "RESPOSTA", length = 2000)
    private String resposta;
}
