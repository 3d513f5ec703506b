/*
 * Embeddable holding one timestamp column, DATAHORA_OBITO, with the date and time of death; the
 * no-argument constructor lets JPA build it.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Death record of a worker. */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
public class RegistroObito implements Serializable {

    private static final long serialVersionUID = 1L;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATAHORA_OBITO")
    private java.util.Date dataHoraObito;
}
