/*
 * Maps a question of an old-model form, together with its options.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A question of an examination form (old model). */
@Entity
@Table(name = "PERICIA_FORMULARIO_PERGUNTA")
@Getter
@Setter
public class PericiaFormularioPergunta implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private int id;

    /**
     * Owning side of the form's question list, which is mappedBy this field, so FORMULARIO is
     * written only when this field is set.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "FORMULARIO")
    private PericiaFormulario periciaFormulario;

    @Column(name = "SEQUENCIA")
    private Integer sequencia;

    @Column(name = "ENUNCIADO")
    private String enunciado;

    @Enumerated(EnumType.STRING)
    @Column(name = "TIPO_OPCAO", length = 30)
    private PericiaFormularioTipoOpcao tipoOpcao;

    /**
     * Unidirectional mapping: this list writes the PERGUNTA column in PERICIA_FORMULARIO_OPCAO,
     * and options removed from the list are deleted.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "PERGUNTA")
    private List<PericiaFormularioPerguntaOpcao> periciaFormularioPerguntaOpcoes;
}
