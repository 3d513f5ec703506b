/*
 * Maps a two-character month number to its display name; Mes reaches it through its month column.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Name of a calendar month (table MESES). */
@Entity
@Table(name = "MESES")
@Getter
@Setter
public class Meses implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "MES", length = 2)
    private String mes;

    @Column(name = "NOME", length = 20)
    private String nome;
}
