/*
 * Maps one food basket delivery, keyed by CODIGO alone. Worker and month are plain columns,
 * EMPRESA, REGISTRO, ANO and MES, so a worker's basket is found by query on them.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A food basket handed to a worker for a month (table CESTABASICA, one per worker and month). */
@Entity
@Table(name = "CESTABASICA")
@Getter
@Setter
public class CestaBasica implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    /**
     * Year and month are text of four and two characters, not numbers.
     */
    @Column(name = "ANO", length = 4)
    private String anoCodigo;

    @Column(name = "MES", length = 2)
    private String mesCodigo;

    /**
     * A TIMESTAMP mapping keeps the time of delivery as well as the day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATAENTREGA")
    private Date dataentrega;

    @Column(name = "OBS", length = 200)
    private String obs;
}
