/*
 * Maps a shift swap for one worker on one date, with the jornada code recorded for that date. The
 * worker is identified by the EMPRESA and REGISTRO fields, which the worker relation only reads.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import lombok.Getter;
import lombok.Setter;

/** A shift swap of a worker on a day (table PONTO_TROCA_TURNO). */
@Entity
@Table(name = "PONTO_TROCA_TURNO")
@Getter
@Setter
public class PontoTrocaTurno implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * Writes EMPRESA; together with registro it is the only way to set the worker, since
     * trabalhador is read-only over both columns.
     */
    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA")
    private Date data;

    /**
     * A bare jornada code with no relation mapped, of the same Short type as Ponto's JORNADA.
     */
    @Column(name = "JORNADA")
    private Short jornadaCodigo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;
}
