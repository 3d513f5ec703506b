/*
 * Maps PESSOA, whose primary key is the CPF text itself; nothing generates it, so it must be set
 * before persisting.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A person who is not a worker, known by CPF. */
@Entity
@Table(name = "PESSOA")
@Getter
@Setter
public class Pessoa implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CPF")
    private String cpf;

    @Column(name = "NOME")
    private String nome;
}
