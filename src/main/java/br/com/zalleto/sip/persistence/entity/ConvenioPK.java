/*
 * Composite key embedded in Convenio. The generated equals and hashCode compare both fields, which
 * is how the persistence context tells agreements apart.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Key of a consignment agreement: entity and code. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
public class ConvenioPK implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * EMPRESA is kept as up to three characters, as in the other keys.
     */
    @Column(name = "EMPRESA", length = 3)
    private String entidade;

    @Column(name = "CODIGO", length = 10)
    private String codigo;
}
