/*
 * Maps a row of a worker's division history with its entity and document date. The worker and the
 * current and previous divisions are read through joins pairing EMPRESA with REGISTRO, DIVISAO and
 * DIVISAO_ANTERIOR.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A worker's move between divisions. */
@Entity
@Table(name = "HISTORICO_DIVISAO")
@Getter
@Setter
public class HistoricoTrabalhadorDivisao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTDOCUMENTO")
    private Date dataDocumento;

    /**
     * REGISTRO, DIVISAO and DIVISAO_ANTERIOR have no fields and every join here is read-only, so
     * persisting this entity writes only ID, EMPRESA and DTDOCUMENTO.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "DIVISAO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Divisao divisao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "DIVISAO_ANTERIOR", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Divisao divisaoAnterior;
}
