/*
 * Maps an exam row by integer ID with its code and name. It has no relations, and since no
 * generator is declared, the caller assigns the ID.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A medical exam that can be requested. */
@Entity
@Table(name = "EXAME")
@Getter
@Setter
public class Exame implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "CODIGO")
    private String codigo;

    @Column(name = "NOME")
    private String nome;
}
