/*
 * Embeds into Evento the incidence flags of the event's row; it holds only the pension group.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** What a pay item is a base for. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
public class EventoIncidencia implements Serializable {

    private static final long serialVersionUID = 1L;

    @Embedded
    private EventoIncidenciaPrevidencia previdencia;
}
