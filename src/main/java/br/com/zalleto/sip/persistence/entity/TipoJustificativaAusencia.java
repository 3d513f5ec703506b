/*
 * Maps an absence-justification kind to a JPA entity keyed by a numeric code.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A kind of absence a worker may justify (table TIPO_JUSTIFICATIVA_AUSENCIA). */
@Entity
@Table(name = "TIPO_JUSTIFICATIVA_AUSENCIA")
@Getter
@Setter
public class TipoJustificativaAusencia implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator, so the caller must assign the code before persisting.
     */
    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "NOME")
    private String nome;
}
