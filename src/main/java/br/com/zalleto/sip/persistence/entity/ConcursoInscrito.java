/*
 * Maps one candidate row, tied to its cargo through the CARGO_CONCURSO column.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A candidate of a concurso cargo, with the place reached. */
@Entity
@Table(name = "CONCURSO_INSCRITO")
@Getter
@Setter
public class ConcursoInscrito implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * CPF is held as text of up to 11 characters rather than as a number, so leading zeros stay.
     */
    @Column(name = "CPF", length = 11)
    private String cpf;

    /**
     * Place reached in the cargo's ranking, null when the column is empty.
     */
    @Column(name = "CLASSIFICACAO")
    private Integer classificacao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CARGO_CONCURSO")
    private CargoConcurso cargoConcurso;
}
