/*
 * Maps EVENTO_FOLHA_COMPLEMENTAR: an event posted for a worker on a date, by a user code, with
 * quantity, percentage and value. The worker and event links are read-only joins over EMPRESA,
 * REGISTRO and EVENTO. So the key columns are written only from the plain fields, which the two
 * setters fill from the linked objects.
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

/** An event of a worker for a complementary payroll (table EVENTO_FOLHA_COMPLEMENTAR). */
@Entity
@Table(name = "EVENTO_FOLHA_COMPLEMENTAR")
@Getter
@Setter
public class EventoFolhaComplementar implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "EVENTO", length = 10)
    private String eventoCodigo;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA")
    private Date data;

    @Column(name = "USUARIO")
    private Integer usuarioCodigo;

    @Column(name = "QUANTIDADE")
    private Double quantidade;

    @Column(name = "PERCENTUAL")
    private Double percentual;

    @Column(name = "VALOR")
    private Double valor;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // EVENTO is matched to the event's CODIGO and EMPRESA to its EMPRESA, so the event is
        // looked up within the worker's own entity.
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "EVENTO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Evento evento;

    /**
     * Copies the worker's entity and registration into the writable columns; without this, the
     * link would be set but not saved. Expects a non-null worker whose key is set.
     */
    public void setTrabalhador(Trabalhador trabalhador) {
        this.trabalhador = trabalhador;
        this.entidadeCodigo = trabalhador.getTrabalhadorPK().getEntidade();
        this.registro = trabalhador.getTrabalhadorPK().getRegistro();
    }

    /**
     * Copies only the event code. The entity code comes from setTrabalhador, so both setters are
     * needed for a complete row.
     */
    public void setEvento(Evento evento) {
        this.evento = evento;
        this.eventoCodigo = evento.getEventoPK().getCodigo();
    }
}
