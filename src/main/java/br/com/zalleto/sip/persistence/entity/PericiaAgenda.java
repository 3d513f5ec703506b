/*
 * Maps an old-model booking: the doctor, the expert and the worker, the consultation's start and
 * end, and the moment it was registered.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An appointment in the examination book (old model). */
@Entity
@Table(name = "PERICIA_AGENDA")
@Getter
@Setter
public class PericiaAgenda implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private int id;

    /**
     * Writes MEDICO. The medico relation reads the same column and never writes it, so changing
     * the doctor means setting this id.
     */
    @Column(name = "MEDICO")
    private Integer medicoId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "MEDICO", insertable = false, updatable = false)
    private Medico medico;

    /**
     * A plain id with no relation mapped, unlike the doctor's.
     */
    @Column(name = "PERITO")
    private Integer peritoId;

    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO")})
    private Trabalhador trabalhador;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATAHORA_CONSULTA_INICIO")
    private Date dataHoraConsultaInicio;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATAHORA_CONSULTA_FIM")
    private Date dataHoraConsultaFim;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATAHORA_CADASTRO")
    private Date dataHoraCadastro;
}
