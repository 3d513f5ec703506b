/*
 * Maps a possible conclusion about a worker, tied to a kind of exam.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A conclusion about the worker that an exam of a kind can reach. */
@Entity
@Table(name = "PERICIA_SITUACAO_TRABALHADOR")
@Getter
@Setter
public class PericiaSituacaoTrabalhador implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Long id;

    @Column(name = "DESCRICAO")
    private String descricao;

    /**
     * Stored by TipoExameEnum constant name, so renaming a constant breaks existing rows.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "TIPO_EXAME", length = 30)
    private TipoExameEnum tipoExame;
}
