/*
 * Maps a disease classification code, up to 10 characters, to its name of up to 200;
 * CidMovimentoSefip links leaves to it.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A disease code of the international classification (table CID). */
@Entity
@Table(name = "CID")
@Getter
@Setter
public class Cid implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO", length = 10)
    private String codigo;

    @Column(name = "NOME", length = 200)
    private String nome;
}
