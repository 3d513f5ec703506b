/*
 * JPA entity for a retirement, with an id, a rule code and a lazy link to the worker through
 * entity and registro.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A retirement granted to a worker, under a rule. */
@Entity
@Table(name = "APOSENTADORIA")
@Getter
@Setter
public class Aposentado implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * EMPRESA is also a join column of trabalhador, so this copy is read-only and the value is
     * written through the association.
     */
    @Column(name = "EMPRESA", length = 3, insertable = false, updatable = false)
    private String entidadeCodigo;

    @Column(name = "REGRA", length = 10)
    private String regraCodigo;

    /**
     * Lazy, so reading trabalhador outside an open persistence context may fail.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA"),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO")})
    private Trabalhador trabalhador;
}
