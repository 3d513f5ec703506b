/*
 * Maps one PERICIA row of the old model: the examined worker, the doctor and the expert, the leave
 * code and CID each of them gave, the leave period and the form used. Its form answers are saved
 * and deleted together with it through periciaRespostas.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A medical examination of a worker, with the forms answers (old model). */
@Entity
@Table(name = "PERICIA")
@Getter
@Setter
public class Pericia implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so the id must be set before persisting; a new instance starts at
     * 0.
     */
    @Id
    @Column(name = "ID")
    private int id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATAHORA")
    private Date dataHora;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO")})
    private Trabalhador trabalhador;

    /**
     * Stored by constant name, so renaming a PericiaTipo constant makes existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "TIPO", length = 30)
    private PericiaTipo tipo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "MEDICO")
    private Medico medico;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PERITO")
    private Medico perito;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "AFAST_MEDICO_EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "AFAST_MEDICO", referencedColumnName = "CODIGO")})
    private CodigoAfastamento afastamentoMedico;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "AFAST_PERITO_EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "AFAST_PERITO", referencedColumnName = "CODIGO")})
    private CodigoAfastamento afastamentoPerito;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CID_MEDICO")
    private Cid cidMedico;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CID_PERITO")
    private Cid cidPerito;

    /**
     * DATE columns drop any time part of dataInicio and dataTermino, unlike the TIMESTAMP
     * dataHora.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "DTINICIO")
    private Date dataInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTTERMINO")
    private Date dataTermino;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "FORMULARIO")
    private PericiaFormulario formulario;

    /**
     * Cascade ALL writes and deletes answers along with the examination, but with no orphan
     * removal an answer taken out of the list stays in the table. Each answer's pericia field must
     * point here, because that field is what writes the PERICIA column.
     */
    @OneToMany(mappedBy = "pericia", cascade = CascadeType.ALL)
    private List<PericiaFormularioResposta> periciaRespostas;
}
