/*
 * Maps one vacation cancellation row: its ID, a one-character TIPO and a return date.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Cancellation (tipo 1) or interruption with return (tipo 2) of a vacation movement (table CANCELAFERIAS). */
@Entity
@Table(name = "CANCELAFERIAS")
@Getter
@Setter
public class CancelamentoFerias implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * The DATE mapping keeps only the day part of dataRetorno.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "DTRETORNO")
    private Date dataRetorno;

    @Column(name = "TIPO", length = 1)
    private String tipo;
}
