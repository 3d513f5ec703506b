/*
 * Maps a cause of leave or termination by a two-character code, with its name; it holds no links.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A RAIS cause of leave or termination (table CAUSAS, MOVTOSEFIP.CAUSA). */
@Entity
@Table(name = "CAUSAS")
@Getter
@Setter
public class Causa implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO", length = 2)
    private String codigo;

    @Column(name = "NOME")
    private String nome;
}
