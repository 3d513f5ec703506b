/*
 * Maps EVENTO_FIXO. Each row links a worker, given by entity code and registration, to an event
 * code, all as plain columns with no joined entities.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A fixed event of a worker (table EVENTO_FIXO). */
@Entity
@Table(name = "EVENTO_FIXO")
@Getter
@Setter
public class EventoFixo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "EVENTO", length = 10)
    private String eventoCodigo;
}
