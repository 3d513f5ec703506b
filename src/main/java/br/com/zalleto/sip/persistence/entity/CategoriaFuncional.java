/*
 * Maps a named functional category, keyed per entity by EMPRESA and CODIGO through
 * CategoriaFuncionalPK.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Functional category of workers (table CATFUNCIONAL). */
@Entity
@Table(name = "CATFUNCIONAL")
@Getter
@Setter
public class CategoriaFuncional implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private CategoriaFuncionalPK categoriaFuncionalPK;

    @Column(name = "NOME")
    private String nome;
}
