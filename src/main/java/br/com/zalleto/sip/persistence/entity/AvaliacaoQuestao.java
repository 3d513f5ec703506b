/*
 * Maps one question text, up to 500 characters, keyed by CODIGO.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A question of a questionnaire group (table AVALIACAOQUESTAO). */
@Entity
@Table(name = "AVALIACAOQUESTAO")
@Getter
@Setter
public class AvaliacaoQuestao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "ENUNCIADO", length = 500)
    private String enunciado;

    /**
     * Owning side of AvaliacaoGrupo's question list; this field alone writes the GRUPO column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "GRUPO")
    private AvaliacaoGrupo avaliacaoGrupo;
}
