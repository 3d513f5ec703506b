/*
 * Maps a named group of questions inside a questionnaire, joined by the QUESTIONARIO column, and
 * lists the group's questions.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A group of questions of a questionnaire (table AVALIACAOGRUPO). */
@Entity
@Table(name = "AVALIACAOGRUPO")
@Getter
@Setter
public class AvaliacaoGrupo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "NOME", length = 100)
    private String nome;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "QUESTIONARIO")
    private AvaliacaoQuestionario avaliacaoQuestionario;

    /**
     * Owned by AvaliacaoQuestao.avaliacaoGrupo, so a question added here must also have its group
     * set, or GRUPO stays unwritten; every operation on the group cascades to its questions.
     */
    @OneToMany(mappedBy = "avaliacaoGrupo", cascade = CascadeType.ALL)
    private List<AvaliacaoQuestao> avaliacaoQuestaoList;
}
