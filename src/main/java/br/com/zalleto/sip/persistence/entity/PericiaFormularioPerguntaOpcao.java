/*
 * Maps an option of an old-model choice question. It has no field for its question, because the
 * question's option list writes PERGUNTA.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An option of a choice question (old model). */
@Entity
@Table(name = "PERICIA_FORMULARIO_OPCAO")
@Getter
@Setter
public class PericiaFormularioPerguntaOpcao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private int id;

    @Column(name = "DESCRICAO")
    private String descricao;
}
