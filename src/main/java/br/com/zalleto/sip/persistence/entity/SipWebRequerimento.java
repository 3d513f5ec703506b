/*
 * Maps a letter template whose HTML text, stored as a LOB, carries placeholder codes. textoFinal
 * is transient, so it is never read from or written to the table.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A template letter with placeholders (SipWebRequerimentoOptions codes) (table SIPWEB_REQUERIMENTOS). */
@Entity
@Table(name = "SIPWEB_REQUERIMENTOS")
@Getter
@Setter
public class SipWebRequerimento implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "DESCRICAO")
    private String descricao;

    /** HTML text with the placeholders. */
    @Lob
    @Column(name = "TEXTO_PADRAO")
    private String textoPadrao;

    /** The text filled for one worker. */
    @Transient
    private String textoFinal;
}
