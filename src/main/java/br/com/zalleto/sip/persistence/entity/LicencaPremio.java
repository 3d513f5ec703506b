/*
 * Maps one acquisition period of a worker's long-service leave, keyed by worker and item, with its
 * dates and the days still to be taken.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An acquisition period of long-service leave of a worker (table LICENCAPREMIO). */
@Entity
@Table(name = "LICENCAPREMIO")
@Getter
@Setter
public class LicencaPremio implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private LicencaPremioPK licencaPremioPK;

    @Temporal(TemporalType.DATE)
    @Column(name = "AQUISINI")
    private Date aquisitivoInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "AQUISFIM")
    private Date aquisitivoFim;

    @Column(name = "DIASGOZORESTANTE")
    private Short diasGozoRestante;

    /**
     * The worker link is read-only and resolved from EMPRESA and REGISTRO, which are written
     * through licencaPremioPK; setting trabalhador alone stores nothing.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;
}
