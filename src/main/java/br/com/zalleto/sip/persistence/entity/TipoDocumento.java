/*
 * Maps a document-kind lookup row to a JPA entity.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A kind of document (table TIPO_DOCUMENTO). */
@Entity
@Table(name = "TIPO_DOCUMENTO")
@Getter
@Setter
public class TipoDocumento implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator; the code must be assigned before persisting.
     */
    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "NOME")
    private String nome;
}
