/*
 * Maps a schooling level keyed by a two-character code, with its name and a two-character RAIS
 * code; it is a lookup row with no relations.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A level of schooling (table GRAU_INSTRUCAO). */
@Entity
@Table(name = "GRAU_INSTRUCAO")
@Getter
@Setter
public class GrauInstrucao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO", length = 2)
    private String codigo;

    @Column(name = "NOME")
    private String nome;

    @Column(name = "RAIS", length = 2)
    private String rais;
}
