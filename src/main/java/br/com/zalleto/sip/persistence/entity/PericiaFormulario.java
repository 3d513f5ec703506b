/*
 * Maps an old-model form, which owns its ordered questions and lists the examinations that used
 * it.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A form of questions a doctor answers in an examination (old model). */
@Entity
@Table(name = "PERICIA_FORMULARIO")
@Getter
@Setter
public class PericiaFormulario implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private int id;

    @Column(name = "NOME")
    private String nome;

    /** Owner doctor; null for a form shared by all. */
    @Column(name = "MEDICO")
    private Integer medicoId;

    /**
     * Read-only view of MEDICO; only medicoId writes it.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "MEDICO", insertable = false, updatable = false)
    private Medico medico;

    @OneToMany(mappedBy = "periciaFormulario", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("sequencia")
    private List<PericiaFormularioPergunta> periciaFormularioPerguntas;

    @OneToMany(mappedBy = "formulario")
    private List<Pericia> pericias;
}
