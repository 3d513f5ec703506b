/*
 * Maps one option of a user-defined field. This side owns the CAMPO column, and the field's eager
 * option list is the inverse read of it.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An option of a combo user-defined field. */
@Entity
@Table(name = "SIPCAMPOSUSUARIOITENS")
@Getter
@Setter
public class Sipcamposusuarioitens implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "CAMPO")
    private Sipcamposusuario campo;

    @Column(name = "NOME")
    private String nome;
}
