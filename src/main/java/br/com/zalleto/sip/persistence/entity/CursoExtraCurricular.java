/*
 * Maps one extra course of a person, linked only by CPF text with no relation to Trabalhador, so
 * lookups go by CPF.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An extra course of the person (by CPF). */
@Entity
@Table(name = "CURSO_EXTRA_CURRICULAR")
@Getter
@Setter
public class CursoExtraCurricular implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is a primitive int, so a new object holds 0 until an id is set.
     */
    @Id
    @Column(name = "ID")
    private int id;

    @Column(name = "CPF", length = 11)
    private String cpf;

    @Column(name = "CURSO")
    private String curso;

    /**
     * Day precision only; any time of day is dropped.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "DTCONCLUSAO")
    private Date dataConclusao;
}
