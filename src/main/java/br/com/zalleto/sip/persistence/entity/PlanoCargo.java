/*
 * Maps a cargo plan of one entity together with its cargo entries.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A plan of cargos of an entity. */
@Entity
@Table(name = "PLANO_CARGOS")
@Getter
@Setter
public class PlanoCargo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * Writes EMPRESA; entidade reads the same column and is never written.
     */
    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "EMPRESA", insertable = false, updatable = false)
    private Entidade entidade;

    /**
     * Inverse of PlanoCargosCargo.planoCargo with no cascade, so entries are saved on their own.
     */
    @OneToMany(mappedBy = "planoCargo")
    private List<PlanoCargosCargo> planoCargosCargoList;
}
