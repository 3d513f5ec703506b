/*
 * Maps a legal-document kind to a JPA entity.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Kind of legal document: decree, ordinance, opinion... (table TIPO_LEGAL). */
@Entity
@Table(name = "TIPO_LEGAL")
@Getter
@Setter
public class TipoLegal implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned key with no generator; the code must be set before persisting.
     */
    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "NOME", length = 100)
    private String nome;
}
