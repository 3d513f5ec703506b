/*
 * Maps the header of a new-model form.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A form of the new model; SIMA forms have sima = 'S'. */
@Entity
@Table(name = "PERICIA_FORM")
@Getter
@Setter
public class PericiaForm implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "NOME")
    private String nome;

    /**
     * A one-letter text flag rather than a boolean, so any check must compare strings and handle
     * null.
     */
    @Column(name = "SIMA")
    private String sima;
}
