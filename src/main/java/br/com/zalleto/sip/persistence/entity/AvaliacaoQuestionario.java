/*
 * Maps a named questionnaire as the root of its question groups and of the evaluations that use
 * it.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An evaluation questionnaire: groups of questions (table AVALIACAOQUESTIONARIO). */
@Entity
@Table(name = "AVALIACAOQUESTIONARIO")
@Getter
@Setter
public class AvaliacaoQuestionario implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "NOME", length = 100)
    private String nome;

    /**
     * Cascades every operation to the groups, and through their own cascade on to the questions;
     * each group's avaliacaoQuestionario field writes the link.
     */
    @OneToMany(mappedBy = "avaliacaoQuestionario", cascade = CascadeType.ALL)
    private List<AvaliacaoGrupo> avaliacaoGrupoList;

    /**
     * Inverse side with no cascade, so evaluations are saved on their own.
     */
    @OneToMany(mappedBy = "avaliacaoQuestionario")
    private List<Avaliacao> avaliacaoList;
}
