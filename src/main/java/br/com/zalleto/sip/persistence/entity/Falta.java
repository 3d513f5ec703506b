/*
 * Maps one absence row, keyed by entity, worker registration, event code and day through FaltaPK.
 * Read-only links to Trabalhador and Evento share those key columns. The key fields are the
 * writable copies of those columns; the custom relation setters copy keys from the related
 * objects' primary keys, so either route fills the key. Builder chains these setters on one
 * instance. FaltaSql holds the JPQL used by the attendance web service.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** An absence of a worker on a day, under an absence event (table FALTAS). */
@Entity
@Table(name = "FALTAS")
@IdClass(FaltaPK.class)
@Getter
@Setter
public class Falta implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Id
    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Id
    @Column(name = "EVENTO", length = 10)
    private String eventoCodigo;

    @Id
    @Temporal(TemporalType.DATE)
    @Column(name = "DATA")
    private Date data;

    /**
     * ano and mes are stored apart from data, and nothing here derives them from it, so whoever
     * builds an absence must set all three consistently.
     */
    @Column(name = "ANO", length = 4)
    private String ano;

    @Column(name = "MES", length = 2)
    private String mes;

    @Column(name = "DIAS")
    private Double dias;

    /** Hours of the absence as H:MM. */
    @Column(name = "HORAS_LANCAMENTO", length = 10)
    private String horasLancamento;

    /** Hours of the absence as a decimal number. */
    @Column(name = "QTDE_HORAS")
    private Double quantidadeHoras;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_INCLUSAO")
    private Date dataInclusao;

    @Column(name = "MOTIVO")
    private String motivo;

    @Column(name = "SIE_ID")
    private Integer sieID;

    @Column(name = "UNIDADE")
    private String unidadeCodigo;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "APENAS_FREQUENCIA", length = 1)
    private Boolean apenasControleFrequencia;

    @Column(name = "PROTOCOLO_SOLICITACAO")
    private String protocoloSolicitacao;

    /**
     * The join columns are insertable and updatable false because EMPRESA and REGISTRO are already
     * written by the key fields, and JPA allows only one writable mapping per column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "EVENTO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private Evento evento;

    /** Sets the event and its key columns. */
    public void setEvento(Evento evento) {
        this.evento = evento;
        // Only the event code is copied; EMPRESA stays whatever the worker side set. A null event,
        // or one without a key, clears the link but keeps the previous eventoCodigo.
        if (evento != null && evento.getEventoPK() != null) {
            this.eventoCodigo = evento.getEventoPK().getCodigo();
        }
    }

    /** Sets the worker and its key columns. */
    public void setTrabalhador(Trabalhador trabalhador) {
        this.trabalhador = trabalhador;
        // A null worker, or one without a key, leaves entidadeCodigo and registro unchanged, so
        // the row keeps its existing key.
        if (trabalhador != null && trabalhador.getTrabalhadorPK() != null) {
            this.entidadeCodigo = trabalhador.getTrabalhadorPK().getEntidade();
            this.registro = trabalhador.getTrabalhadorPK().getRegistro();
        }
    }

    /** Fluent construction of an absence. */
    public static class Builder {
        /**
         * build() returns this same instance, so later builder calls still change the returned
         * Falta; use one Builder per absence. Order matters: comEventoCodigo after comEvento
         * overrides the code copied from the event.
         */
        private final Falta falta = new Falta();

        public Builder comAno(String ano) { falta.setAno(ano); return this; }
        public Builder comMes(String mes) { falta.setMes(mes); return this; }
        public Builder comData(Date data) { falta.setData(data); return this; }
        public Builder comDias(Double dias) { falta.setDias(dias); return this; }
        public Builder comEntidadeCodigo(String entidadeCodigo) { falta.setEntidadeCodigo(entidadeCodigo); return this; }
        public Builder comRegistro(String registro) { falta.setRegistro(registro); return this; }
        public Builder comEvento(Evento evento) { falta.setEvento(evento); return this; }
        public Builder comEventoCodigo(String eventoCodigo) { falta.setEventoCodigo(eventoCodigo); return this; }
        public Builder comTrabalhador(Trabalhador trabalhador) { falta.setTrabalhador(trabalhador); return this; }
        public Builder comHorasLancamento(String horas) { falta.setHorasLancamento(horas); return this; }
        public Builder comQuantidadeHoras(Double horas) { falta.setQuantidadeHoras(horas); return this; }
        public Builder comMotivo(String motivo) { falta.setMotivo(motivo); return this; }
        public Builder comSieID(Integer sieID) { falta.setSieID(sieID); return this; }
        public Builder comUnidadeCodigo(String unidadeCodigo) { falta.setUnidadeCodigo(unidadeCodigo); return this; }
        public Builder comApenasControleFrequencia(Boolean apenas) { falta.setApenasControleFrequencia(apenas); return this; }

        public Falta build() { return falta; }
    }

    /** Attendance feed (FrequenciaVO rows of the kind) for the web service. */
    public static final class FaltaSql {

        /**
         * Each absence becomes a FrequenciaVO whose start and end are both f.data, a one-day span,
         * with type 3 (the vacation feeds pass 1) and the event name as text. Inner joins drop
         * absences with no matching worker or event. In the queries below, registro '000000'
         * matches every worker and the bounds are inclusive: for a period from the 1st to the
         * 31st, absences on both of those days are returned.
         */
        private static final String SELECT = "SELECT NEW br.com.zalleto.sipweb.vo.FrequenciaVO(f.entidadeCodigo, f.registro, t.matricula, t.contrato, f.eventoCodigo, f.data, f.data, 3, e.nome) FROM Falta f JOIN f.trabalhador t JOIN f.evento e ";

        /** :entidadeCodigo, :periodoInicio, :periodoFim, :registro ("000000" for all). */
        public static final String FIND_BY_ENTIDADE_PERIODO_WS = SELECT + "WHERE f.entidadeCodigo = :entidadeCodigo "
                + "AND (:registro = '000000' OR f.registro = :registro) AND f.data <= :periodoFim AND f.data >= :periodoInicio ORDER BY f.data, f.registro";

        /** :periodoInicio, :periodoFim, :registro ("000000" for all). */
        public static final String FIND_BY_PERIODO_WS = SELECT + "WHERE (:registro = '000000' OR f.registro = :registro) "
                + "AND f.data <= :periodoFim AND f.data >= :periodoInicio ORDER BY f.data, f.registro";

        /** :entidadeCodigo, :matricula, :contrato, :periodoInicio, :periodoFim. */
        public static final String FIND_BY_ENTIDADE_MATRICULA_CONTRATO_PERIODO_WS = SELECT + "WHERE f.entidadeCodigo = :entidadeCodigo "
                + "AND t.matricula = :matricula AND t.contrato = :contrato AND f.data <= :periodoFim AND f.data >= :periodoInicio ORDER BY f.data, f.registro";
    }

    /**
     * Stores the text as given, with no conversion; both overloads write the same field.
     */
    public void setHorasLancamento(String horasLancamento) {
        this.horasLancamento = horasLancamento;
    }

    /** Hours given as hours.minutes (8.30 = 8:30). */
    public void setHorasLancamento(Double horas) {
        // Example: 8.30 times 100 is not exactly 830 in double arithmetic, and Math.round brings
        // it back to 830, giving "8:30"; 7.5 gives 750, read as "7:50". A null argument throws
        // NullPointerException when unboxed.
        long minutos = Math.round(horas * 100);
        // minutos / 100 gives the hours and minutos % 100 the minutes, padded to two digits: 805
        // becomes "8:05".
        this.horasLancamento = String.format("%d:%02d", minutos / 100, minutos % 100);
    }
}
