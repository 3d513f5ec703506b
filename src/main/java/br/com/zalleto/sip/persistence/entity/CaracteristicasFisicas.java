/*
 * Groups a worker's sex, RAIS disability and race codes, and yes/no flags for disabilities and
 * serious illness, as columns embedded into the owning entity's table. Each Boolean flag passes
 * through SimNaoConverter into a one-character column.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import lombok.Getter;
import lombok.Setter;

/** Physical characteristics of a worker. */
@Embeddable
@Getter
@Setter
public class CaracteristicasFisicas implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored by constant name, so renaming a Sexo constant leaves existing rows without a match.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "SEXO", length = 1)
    private Sexo sexo;

    /**
     * Stored by position, so inserting or reordering DeficienciaRais constants shifts the meaning
     * of every stored value.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "DEFICIENCIARAIS")
    private DeficienciaRais deficienciaRais;

    /** Race/colour by its RAIS code (Raca.getId()). */
    @Column(name = "RACA")
    private Short raca;

    @javax.persistence.Convert(converter = SimNaoConverter.class)
    @Column(name = "MOLESTIA_GRAVE", length = 1)
    private Boolean molestiaGrave;

    /** The disability as described. */
    @Column(name = "DEFICIENCIA_FISICA")
    private String deficienciaFisica;

    @javax.persistence.Convert(converter = SimNaoConverter.class)
    @Column(name = "HA_DEFICIENCIA_FISICA", length = 1)
    private Boolean haDeficienciaFisica;

    @javax.persistence.Convert(converter = SimNaoConverter.class)
    @Column(name = "DEFICIENCIA_VISUAL", length = 1)
    private Boolean deficienciaVisual;

    @javax.persistence.Convert(converter = SimNaoConverter.class)
    @Column(name = "DEFICIENCIA_AUDITIVA", length = 1)
    private Boolean deficienciaAuditiva;

    @javax.persistence.Convert(converter = SimNaoConverter.class)
    @Column(name = "DEFICIENCIA_MENTAL", length = 1)
    private Boolean deficienciaMental;

    @javax.persistence.Convert(converter = SimNaoConverter.class)
    @Column(name = "DEFICIENCIA_INTELECTUAL", length = 1)
    private Boolean deficienciaIntelectual;

    /**
     * CID code of the disability, up to 10 characters, kept as plain text and not as a link to
     * Cid.
     */
    @Column(name = "CID_DEFICIENCIA", length = 10)
    private String cidDeficiencia;
}
