/*
 * Maps SALARIOS. Each row, identified by the composite CategoriaFuncionalPK, has a name and a
 * value; the value is a BigDecimal, so amounts keep exact decimals instead of binary doubles.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Salary reference (pay scale step) (table SALARIOS). */
@Entity
@Table(name = "SALARIOS")
@Getter
@Setter
public class Salario implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private CategoriaFuncionalPK salarioPK;

    @Column(name = "NOME")
    private String nome;

    @Column(name = "VALOR")
    private java.math.BigDecimal valor;
}
