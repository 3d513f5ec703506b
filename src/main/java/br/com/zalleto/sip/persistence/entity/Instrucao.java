/*
 * Maps a schooling level keyed by a code of up to 30 characters, with a name and a two-character
 * RAIS code; it uses a separate table and a wider key than GrauInstrucao.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Schooling level as the RAIS codes it (table INSTRUCAO). */
@Entity
@Table(name = "INSTRUCAO")
@Getter
@Setter
public class Instrucao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO", length = 30)
    private String codigo;

    @Column(name = "NOME")
    private String nome;

    @Column(name = "RAIS", length = 2)
    private String rais;
}
