/*
 * Maps a new-model examination case for a worker, or for a person known only by CPF, along with
 * the work environment and the kind of exam.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An examination case of a worker or of a bare person (CPF). */
@Entity
@Table(name = "PERICIA_NOVA")
@Getter
@Setter
public class PericiaNova implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO")})
    private Trabalhador trabalhador;

    @Column(name = "CPF_PESSOA")
    private String cpfPessoa;

    /**
     * The environment is found through its own entity and code columns, which are separate from
     * the worker's EMPRESA.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "AMBIENTE_EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "AMBIENTE_TRABALHO", referencedColumnName = "CODIGO")})
    private AmbienteTrabalho ambienteTrabalho;

    @Enumerated(EnumType.STRING)
    @Column(name = "TIPO_EXAME", length = 30)
    private TipoExameEnum tipoExame;

    /** An examination of a person with no worker record. */
    public boolean onlyPessoa() {
        // Depends only on the worker, so a case with neither a worker nor a CPF still counts as
        // person-only.
        return trabalhador == null;
    }
}
