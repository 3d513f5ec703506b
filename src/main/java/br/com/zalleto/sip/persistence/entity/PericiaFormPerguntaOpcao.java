/*
 * Maps an option of a new-model choice question.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An option of a choice question (new model). */
@Entity
@Table(name = "PERICIA_FORM_PERGUNTA_OPCAO")
@Getter
@Setter
public class PericiaFormPerguntaOpcao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * A bare column with no relation, so the options of a question are found by querying on this
     * id.
     */
    @Column(name = "PERICIA_FORM_PERGUNTA")
    private Integer periciaFormPerguntaId;

    @Column(name = "DESCRICAO")
    private String descricao;
}
