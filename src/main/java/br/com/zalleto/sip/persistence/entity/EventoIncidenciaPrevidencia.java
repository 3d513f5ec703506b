/*
 * Embeds two flags of the event's row: whether the item is a base for RGPS and for RPPS.
 * SimNaoConverter turns each one-character column into the Boolean.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Pension schemes a pay item is a base for. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
public class EventoIncidenciaPrevidencia implements Serializable {

    private static final long serialVersionUID = 1L;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "INCIDE_RGPS", length = 1)
    private Boolean rgps;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "INCIDE_RPPS", length = 1)
    private Boolean rpps;
}
