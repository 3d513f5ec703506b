/*
 * Maps a question of a new-model form, placed by sequencia and typed by how it is answered.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A question of a form (new model). */
@Entity
@Table(name = "PERICIA_FORM_PERGUNTA")
@Getter
@Setter
public class PericiaFormPergunta implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PERICIA_FORM")
    private PericiaForm periciaForm;

    @Column(name = "SEQUENCIA")
    private Integer sequencia;

    @Column(name = "ENUNCIADO")
    private String enunciado;

    /**
     * Uses the same PericiaFormularioTipoOpcao as the old model and is stored by constant name.
     * Options point back by bare question id, since no option list is mapped here.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "TIPO_OPCAO", length = 30)
    private PericiaFormularioTipoOpcao tipoOpcao;
}
