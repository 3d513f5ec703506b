/*
 * Maps a SEFIP movement code of up to three characters, with its name, its direction and its
 * group.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A SEFIP movement code (table CODMOVSEFIP). */
@Entity
@Table(name = "CODMOVSEFIP")
@Getter
@Setter
public class CodigoMovimentoSefip implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO", length = 3)
    private String codigo;

    @Column(name = "NOME")
    private String nome;

    /** 'S' exit, 'R' return. */
    @Column(name = "TIPO", length = 1)
    private String tipo;

    /** The code group (CODMOVSEFIP_GRUPO); the newest holds the codes in force. */
    @Column(name = "ID_GRUPO_CODMOVSEFIP")
    private Integer grupo;
}
