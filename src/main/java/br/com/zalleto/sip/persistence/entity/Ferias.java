/*
 * Maps one acquisition period of a worker: entity and registration, an item number, start and end
 * dates and the remaining days. Its id is CODIGO, but FeriasMovimento joins it by EMPRESA,
 * REGISTRO and ITEM, so that join finds a single row only while the item is unique per worker.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An acquisition period of vacations of a worker (table FERIAS). */
@Entity
@Table(name = "FERIAS")
@Getter
@Setter
public class Ferias implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "CODIGO")
    private Integer codigo;

    @Column(name = "EMPRESA", length = 3)
    private String entidade;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "ITEM")
    private Integer item;

    @Temporal(TemporalType.DATE)
    @Column(name = "AQUISINI")
    private Date aquisitivoInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "AQUISFIM")
    private Date aquisitivoFim;

    @Column(name = "DIASGOZORESTANTE")
    private Short diasgozorestante;
}
