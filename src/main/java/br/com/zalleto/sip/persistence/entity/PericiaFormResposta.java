/*
 * Maps one answer in a new-model response, tying together the response, the question and the
 * answer text.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** The answer to a form question in a response (new model). */
@Entity
@Table(name = "PERICIA_FORM_RESPOSTA")
@Getter
@Setter
public class PericiaFormResposta implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * Both ids write their columns. The relation beside each one reads the same column and is
     * never written, so linking an answer means setting the ids.
     */
    @Column(name = "PERICIA_RESPOSTA")
    private Integer periciaRespostaId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PERICIA_RESPOSTA", insertable = false, updatable = false)
    private PericiaResposta periciaResposta;

    @Column(name = "PERICIA_FORM_PERGUNTA")
    private Integer periciaPerguntaId;

    @ManyToOne
    @JoinColumn(name = "PERICIA_FORM_PERGUNTA", insertable = false, updatable = false)
    private PericiaFormPergunta periciaFormPergunta;

    @Column(name = "RESPOSTA")
    private String resposta;
}
