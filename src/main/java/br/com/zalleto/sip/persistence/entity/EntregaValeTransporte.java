/*
 * Maps ENTREGA_VALE_TRANSPORTE. Each row ties a worker, given as plain entity-code and
 * registration columns, to a reference year and month kept as strings, with the delivery timestamp
 * and a note.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Transport vouchers handed to a worker for a reference month (one per worker and month). */
@Entity
@Table(name = "ENTREGA_VALE_TRANSPORTE")
@Getter
@Setter
public class EntregaValeTransporte implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "ANO", length = 4)
    private String ano;

    @Column(name = "MES", length = 2)
    private String mes;

    /**
     * TIMESTAMP keeps the time of delivery as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_HORA_ENTREGA")
    private Date dataHoraEntrega;

    @Column(name = "OBS", length = 200)
    private String obs;
}
