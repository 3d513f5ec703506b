/*
 * Maps one former job of a person, linked by CPF text rather than to a worker, with the employer,
 * period and state.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A former job of the person (by CPF). */
@Entity
@Table(name = "EMPREGO_ANTERIOR")
@Getter
@Setter
public class EmpregoAnterior implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "CPF", length = 11)
    private String cpf;

    @Column(name = "EMPREGADOR")
    private String empregador;

    /**
     * Both period dates keep the day only.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "DTINICIO")
    private Date dataInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTFIM")
    private Date dataFim;

    /**
     * State stored by enum name in two characters.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "UF", length = 2)
    private UF uf;
}
