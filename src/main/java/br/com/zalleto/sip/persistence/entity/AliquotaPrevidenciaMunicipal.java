/*
 * JPA entity holding one municipal pension rate for an entity in a given month. It is keyed by the
 * embedded entity, year and month, and exposes year and month as read-only fields.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** Municipal pension (RPPS) contribution rate of an entity, per month. */
@Entity
@Table(name = "ALIQUOTA_PREV_MUNICIPAL")
@Getter
@Setter
public class AliquotaPrevidenciaMunicipal implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private AliquotaPrevidenciaMunicipalPK pk;

    /**
     * ANO and MES are mapped twice; these copies are read-only, so only the values in pk are
     * written.
     */
    @Column(name = "ANO", length = 4, insertable = false, updatable = false)
    private String ano;

    @Column(name = "MES", length = 2, insertable = false, updatable = false)
    private String mes;

    /**
     * A Double, so a missing rate is null rather than zero.
     */
    @Column(name = "PREVIDENCIA")
    private Double previdencia;
}
