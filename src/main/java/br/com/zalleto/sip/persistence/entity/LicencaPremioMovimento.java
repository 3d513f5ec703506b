package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A long-service leave taken (table MOVTOLICPREMIO). */
@Entity
@Table(name = "MOVTOLICPREMIO")
@Getter
@Setter
public class LicencaPremioMovimento implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private LicencaPremioMovimentoPK licencaPremioMovimentoPK;

    /** Item of the acquisition period (LICENCAPREMIO.ITEM). */
    @Column(name = "ITEMLICENCAPREMIO")
    private Integer itemLicencaPremio;

    @Temporal(TemporalType.DATE)
    @Column(name = "GOZOINI")
    private Date gozoInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "GOZOFIM")
    private Date gozoFim;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false),
        @JoinColumn(name = "ITEMLICENCAPREMIO", referencedColumnName = "ITEM", insertable = false, updatable = false)})
    private LicencaPremio licencaPremio;
}
