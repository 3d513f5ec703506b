/*
 * Maps one entry of a cargo plan: the entity's cargo, its classe, the plan it belongs to and its
 * salaries.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A cargo of a plan, in its class. */
@Entity
@Table(name = "PLANO_CARGOS_CARGO")
@Getter
@Setter
public class PlanoCargosCargo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * EMPRESA and CARGO are written only through entidadeCodigo and cargoCodigo. The cargo
     * relation reads both columns and never writes them.
     */
    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "CARGO", length = 10)
    private String cargoCodigo;

    @Column(name = "CLASSE")
    private String classe;

    /**
     * Writable; this field alone sets PLANO.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PLANO")
    private PlanoCargo planoCargo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CARGO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Cargo cargo;

    /**
     * Inverse side mapped by CargoSalario.planoCargosCargo, with no cascade.
     */
    @OneToMany(mappedBy = "planoCargosCargo")
    private List<CargoSalario> cargoSalarioList;
}
