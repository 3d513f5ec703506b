/*
 * Maps the appointment status lookup table that PericiaAgendaNova references through STATUS.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Status of an appointment: 1 cancelled, 2 attended, 3 absent, 4 "Agendado", 5 awaiting exams, 6 "Finalizado". */
@Entity
@Table(name = "PERICIA_STATUS")
@Getter
@Setter
public class PericiaStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared; the meanings in the class comment depend on these exact id values.
     */
    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "DESCRICAO")
    private String descricao;
}
