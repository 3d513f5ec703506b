/*
 * JPA entity for one risk factor of a work environment, keyed by entity, environment and factor
 * codes. Its protective equipment names are stored as rows of a side table joined on all three key
 * columns.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Set;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A risk factor of a work environment with the protective equipment (EPI) against it. */
@Entity
@Table(name = "AMBIENTE_TRABALHO_FATOR_RISCO")
@Getter
@Setter
public class AmbienteTrabalhoFatorRisco implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private AmbienteTrabalhoFatorRiscoPK pk;

    @Column(name = "DESCRICAO", length = 200)
    private String descricao;

    /** Names of the protective equipment. */
    @ElementCollection
    @CollectionTable(name = "AMBIENTE_TRABALHO_FR_EPI", joinColumns = {
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "AMBIENTE_TRABALHO", referencedColumnName = "AMBIENTE_TRABALHO"),
        @JoinColumn(name = "FATOR_RISCO", referencedColumnName = "FATOR_RISCO")})
    @Column(name = "EPI", length = 100)
    private Set<String> epis;
}
