/*
 * Maps one row of ENSINO_SUPERIOR: a course tied to a person by CPF, not by a worker key, with its
 * status, end date, degree and country of origin.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A higher-education course of the person (by CPF). */
@Entity
@Table(name = "ENSINO_SUPERIOR")
@Getter
@Setter
public class EnsinoSuperior implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private int id;

    @Column(name = "CPF", length = 11)
    private String cpf;

    @Column(name = "CURSO")
    private String curso;

    /**
     * ORDINAL stores the constant's position, so reordering or inserting constants in
     * SituacaoEnsinoSuperior changes what saved rows mean.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "SITUACAO")
    private SituacaoEnsinoSuperior situacao;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTFIM")
    private Date dataFim;

    /**
     * INSTRUCAO is written through this association. The code field below reads the same column
     * but can never write it.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "INSTRUCAO")
    private Instrucao grauInstrucao;

    /** Code of the degree above, read-only. */
    @Column(name = "INSTRUCAO", insertable = false, updatable = false)
    private String grauInstrucaoCodigo;

    /** Country: code of PAIS. */
    @Column(name = "PAIS_ORIGEM", length = 10)
    private String paisOrigemCodigo;
}
