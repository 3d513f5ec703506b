/*
 * Maps one share of a worker's payroll result for a reference to a division, subdivision,
 * DEPDESPESA unit and VINCULO. Each share has its own ID, so one worker can have many rows per
 * reference.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** Payroll result of a worker apportioned to a budget unit (table BASES_RATEIO). */
@Entity
@Table(name = "BASES_RATEIO")
@Getter
@Setter
public class BasesRateio implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * EMPRESA, REGISTRO and REFERENCIA are written only through these code fields; referencia and
     * trabalhador below reuse the same columns read-only.
     */
    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "REFERENCIA")
    private Integer referenciaCodigo;

    @Column(name = "DIVISAO", length = 10)
    private String divisaoCodigo;

    @Column(name = "SUBDIVISAO", length = 10)
    private String subdivisaoCodigo;

    @Column(name = "DEPDESPESA", length = 10)
    private String unidadeCodigo;

    @Column(name = "VINCULO", length = 10)
    private String vinculoCodigo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "REFERENCIA", insertable = false, updatable = false)
    private Referencia referencia;

    /**
     * The worker is matched by EMPRESA and REGISTRO together.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;
}
