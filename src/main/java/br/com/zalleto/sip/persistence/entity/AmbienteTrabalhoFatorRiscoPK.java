/*
 * Composite key of entity, environment and risk factor. Lombok @Data gives accessors plus equals
 * and hashCode over all three fields.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.Data;

@Embeddable
@Data
public class AmbienteTrabalhoFatorRiscoPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "EMPRESA", length = 3)
    private String entidade;

    @Column(name = "AMBIENTE_TRABALHO", length = 10)
    private String ambienteTrabalhoCodigo;

    @Column(name = "FATOR_RISCO", length = 10)
    private String fatorRiscoCodigo;
}
