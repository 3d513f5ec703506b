/*
 * Composite key of entity and code; Lombok gives accessors, equals, hashCode and both
 * constructors.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Key of a work environment: entity and code. */
@Embeddable
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AmbienteTrabalhoPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EMPRESA", length = 3)
    private String entidade;

    @Column(name = "CODIGO", length = 10)
    private String codigo;
}
