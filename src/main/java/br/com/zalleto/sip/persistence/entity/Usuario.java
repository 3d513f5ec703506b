/*
 * Maps a payroll system user with an integer code, a login and a display name. No key generator is
 * declared, so the caller sets the code before the row is persisted.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A user of the payroll system (table USUARIOS). */
@Entity
@Table(name = "USUARIOS")
@Getter
@Setter
public class Usuario implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "LOGIN")
    private String login;

    @Column(name = "NOME")
    private String nome;
}
