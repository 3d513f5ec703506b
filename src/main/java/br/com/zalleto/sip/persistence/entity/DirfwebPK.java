/*
 * Composite key of Dirfweb; equals and hashCode cover all three fields.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Key of a stored income statement: entity, CPF and year. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
public class DirfwebPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EMPRESA", length = 3)
    private String entidade;

    @Column(name = "CPF", length = 11)
    private String cpf;

    /**
     * The year is a string of up to four characters, so queries must pass text, not a number.
     */
    @Column(name = "EXERCICIO", length = 4)
    private String exercicio;
}
