/*
 * Maps a bank by its text code of up to 10 characters, with a name; it links to nothing else.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A bank (table BANCOS). */
@Entity
@Table(name = "BANCOS")
@Getter
@Setter
public class Banco implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO", length = 10)
    private String codigo;

    @Column(name = "NOME")
    private String nome;
}
