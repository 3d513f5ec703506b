/*
 * Maps EVENTO_TCEMG, keyed like Evento by entity and code. The TCE-MG remuneration type is stored
 * by constant name, and the rubric is a lazy link through RUBRICA. Evento reads this row read-only
 * through the same key.
 */
package br.com.zalleto.sip.persistence.entity;

import br.gov.mg.tce.persistence.entity.TipoRemuneracaoTceMg;
import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An event's TCE-MG settings (table EVENTO_TCEMG). */
@Entity
@Table(name = "EVENTO_TCEMG")
@Getter
@Setter
public class EventoTceMg implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private EventoPK eventoPK;

    @Enumerated(EnumType.STRING)
    @Column(name = "TIPO_REMUNERACAO")
    private TipoRemuneracaoTceMg tipoRemuneracao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "RUBRICA")
    private RubricaTceMg rubrica;
}
