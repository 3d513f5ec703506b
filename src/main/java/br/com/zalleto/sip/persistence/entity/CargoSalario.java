/*
 * Maps one level of a cargo within a plan, pointing to its salary reference.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A level of a cargo of a plan, with its salary reference. */
@Entity
@Table(name = "CARGO_SALARIO")
@Getter
@Setter
public class CargoSalario implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "SALARIO", length = 10)
    private String salarioCodigo;

    @Column(name = "NIVEL")
    private String nivel;

    /**
     * Writable link; setting it writes PLANO_CARGO.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PLANO_CARGO")
    private PlanoCargosCargo planoCargosCargo;

    /**
     * Read-only over EMPRESA and SALARIO; set entidadeCodigo and salarioCodigo to change the
     * salary, which is matched against Salario's CODIGO in the same entity.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "SALARIO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Salario salario;
}
