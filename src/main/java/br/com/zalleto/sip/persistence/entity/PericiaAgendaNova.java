/*
 * Maps a new-model appointment that ties an examination case to a doctor, a status and a
 * consultation time.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An appointment of an examination case. */
@Entity
@Table(name = "PERICIA_AGENDA_NOVA")
@Getter
@Setter
public class PericiaAgendaNova implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "PERICIA_NOVA")
    private PericiaNova periciaNova;

    @ManyToOne
    @JoinColumn(name = "MEDICO")
    private Medico medico;

    @ManyToOne
    @JoinColumn(name = "STATUS")
    private PericiaStatus status;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_CONSULTA")
    private Date dataConsulta;

    /**
     * This is the inverse side, because the PERICIA_AGENDA_NOVA column lives in PERICIA_RESPOSTA.
     * Only PericiaResposta.periciaAgendaNova creates the link; setting this field writes nothing.
     */
    @OneToOne(mappedBy = "periciaAgendaNova")
    private PericiaResposta periciaResposta;
}
