/*
 * Maps a SEFIP worker category by a two-character code, with its name; nothing else is linked.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** SEFIP worker category (CATEGORIA_SEFIP). */
@Entity
@Table(name = "CATEGORIA_SEFIP")
@Getter
@Setter
public class CategoriaSefip implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key is text, so codes keep any leading zeros.
     */
    @Id
    @Column(name = "CODIGO", length = 2)
    private String codigo;

    @Column(name = "NOME")
    private String nome;
}
