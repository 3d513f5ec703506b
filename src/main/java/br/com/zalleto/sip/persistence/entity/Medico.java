/*
 * Maps a doctor by numeric code and name; the same table serves both attending doctors and
 * experts, told apart only by the PERITO flag.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A doctor; experts (peritos) examine for the employer. */
@Entity
@Table(name = "MEDICO")
@Getter
@Setter
public class Medico implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "NOME")
    private String nome;

    /** 'S' for an expert (perito), else 'N'. */
    @Column(name = "PERITO")
    private String perito;
}
