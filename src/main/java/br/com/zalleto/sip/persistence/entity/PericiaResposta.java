/*
 * Maps the doctor's record for one appointment. cids and respostas are transient, so JPA neither
 * saves nor loads them and they stay null after a load.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** The doctor record of an appointment: opinion, CIDs and form answers. */
@Entity
@Table(name = "PERICIA_RESPOSTA")
@Getter
@Setter
public class PericiaResposta implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @OneToOne
    @JoinColumn(name = "PERICIA_AGENDA_NOVA")
    private PericiaAgendaNova periciaAgendaNova;

    @Column(name = "PARECER")
    private String parecer;

    /**
     * Inverse side with no cascade, so each PericiaCidPerito row is saved on its own.
     */
    @OneToMany(mappedBy = "periciaResposta")
    private List<PericiaCidPerito> periciaCidPeritoList;

    /** CIDs to record with the response. */
    @Transient
    private List<Cid> cids;

    /** Form answers to record with the response. */
    @Transient
    private List<PericiaFormResposta> respostas;
}
