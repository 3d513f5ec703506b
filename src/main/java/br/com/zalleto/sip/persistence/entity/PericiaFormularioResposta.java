/*
 * Maps an old-model answer: the examination, the question, a copy of the question's text and the
 * raw answer, which getMulpiplaResposta turns into option ids.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** The answer to a form question in an examination (old model). */
@Entity
@Table(name = "PERICIA_FORMULARIO_RESPOSTA")
@Getter
@Setter
public class PericiaFormularioResposta implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private int id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PERICIA")
    private Pericia pericia;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PERGUNTA")
    private PericiaFormularioPergunta periciaFormularioPergunta;

    /** The question as printed in the guide. */
    @Column(name = "PERGUNTA_ENUNCIADO")
    private String perguntaEnunciado;

    /** Text, an option id, or option ids separated by commas (multiple choice). */
    @Column(name = "RESPOSTA")
    private String resposta;

    /** The option ids of a multiple-choice answer. */
    public int[] getMulpiplaResposta() {
        // A null or blank answer yields an empty array instead of failing.
        if (resposta == null || resposta.isBlank()) {
            return new int[0];
        }
        // Splits on any run of commas, semicolons or whitespace and drops the empty token left by
        // a leading separator, so "3, 7;12" gives [3, 7, 12]. A non-numeric token, or one beyond
        // int range, throws NumberFormatException.
        return java.util.Arrays.stream(resposta.split("[,;\\s]+")).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray();
    }
}
