/*
 * Maps a division's TCM-GO data on the same key as Divisao and names who fills each role: ordering
 * officer, accountant, internal control and lawyer. The accountant and the lawyer can each be a
 * worker, an Autonomo or a TomadorObra firm, through separate columns. The worker links share
 * EMPRESA with the key and so are read-only, while the single-column links are written.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** TCM-GO codes of a division (a budget unit of an órgão). */
@Entity
@Table(name = "DIVISAO_TCMGO")
@Getter
@Setter
public class DivisaoTcmgo implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private DivisaoPK divisaoPK;

    @Column(name = "COD_TCMGO")
    private String codigoTcmgo;

    @Column(name = "COD_ORGAO")
    private String codigoOrgao;

    @Column(name = "TIPO_ORGAO")
    private String tipoOrgao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // Back link to the Divisao over the key columns; it is read-only because the key writes
        // those columns.
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CODIGO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Divisao divisao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // Read-only, like every worker link in this class, so setting it does not change
        // ORDENADOR_DESPESA on save.
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "ORDENADOR_DESPESA", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhadorOrdenadorDespesa;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CONTADOR", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhadorContador;

    /**
     * Writable: assigning an Autonomo stores its key in AUTONOMO_CONTADOR, separate from the
     * worker accountant link.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "AUTONOMO_CONTADOR")
    private Autonomo autonomoContador;

    /**
     * Writable single-column link to a TomadorObra as the accounting firm.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ASSESSORIA_CONTABIL")
    private TomadorObra assessoriaContabil;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CONTROLE_INTERNO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhadorControleInterno;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "ADVOGADO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhadorAdvogado;

    /**
     * Writable, like autonomoContador, but for the lawyer role.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "AUTONOMO_ADVOGADO")
    private Autonomo autonomoAdvogado;

    /**
     * Writable single-column link to a TomadorObra in ASSESSORIA_JUDICIAL.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ASSESSORIA_JUDICIAL")
    private TomadorObra assessoriaJudicial;
}
