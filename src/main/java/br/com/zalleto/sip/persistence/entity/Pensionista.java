/*
 * Maps a pension linking two workers of the same entity, the pensioner and the deceased, with the
 * kinship and the pension's end date.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A pension paid to a worker-pensioner for a deceased worker (table PENSIONISTA). */
@Entity
@Table(name = "PENSIONISTA")
@Getter
@Setter
public class Pensionista implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private PensionistaPK pensionistaPK;

    @Column(name = "PARENTESCO", length = 2)
    private String parentesco;

    @Column(name = "DESCRICAO_PARENTESCO")
    private String descricaoParentesco;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTFIM")
    private Date dtFim;

    /**
     * Both links are read-only and share EMPRESA; the pensioner is joined by REGISTROPENSIONISTA
     * and the deceased by REGISTROMORTO, and the deceased side is many-to-one, so several pensions
     * may point to one worker.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTROPENSIONISTA", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhadorPensionista;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTROMORTO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhadorRegistroMorto;
}
