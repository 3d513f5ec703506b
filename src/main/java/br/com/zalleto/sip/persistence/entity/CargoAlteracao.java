/*
 * Records a legal change to a cargo: its date, the document number and the cargo it concerns.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A legal change of a cargo. */
@Entity
@Table(name = "CARGO_ALTERACAO")
@Getter
@Setter
public class CargoAlteracao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * EMPRESA and CARGO are written through these codes; the cargo link below reads the same
     * columns and fills Cargo.alteracoes.
     */
    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "CARGO", length = 10)
    private String cargoCodigo;

    /**
     * The DATE mapping keeps only the day of the change.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_ALTERACAO")
    private Date data;

    @Column(name = "NUMERO_DOCUMENTO")
    private String numeroDocumento;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CARGO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Cargo cargo;
}
