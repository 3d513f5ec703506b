/*
 * Maps one vacation movement, keyed by entity, registration and item through FeriasMovimentoPK. It
 * holds enjoyment dates, payment days, month and year, and two Boolean flags, plus read-only links
 * to the worker, to the Ferias acquisition period and to its cancellations. FeriasMovimentoSql
 * holds the JPQL used by the attendance web service, which turns each movement into a vacation
 * entry spanning gozoInicio to gozoFim.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A vacation taken or paid (table MOVTOFERIAS). */
@Entity
@Table(name = "MOVTOFERIAS")
@Getter
@Setter
public class FeriasMovimento implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private FeriasMovimentoPK feriasMovimentoPK;

    /** Code of the acquisition period (FERIAS.CODIGO); the join to Ferias below goes by its item. */
    @Column(name = "CODIGO_FERIAS")
    private Integer codigoFerias;

    @Temporal(TemporalType.DATE)
    @Column(name = "GOZOINI")
    private Date gozoInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "GOZOFIM")
    private Date gozoFim;

    @Column(name = "PAGTODIAS")
    private Short pagamentoDias;

    @Column(name = "DIASABONO")
    private Short diasAbono;

    @Column(name = "PAGTOMES", length = 2)
    private String pagamentoMes;

    @Column(name = "PAGTOANO", length = 4)
    private String pagamentoAno;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "APENAS_ABONO", length = 1)
    private Boolean apenasAbono;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "APENAS_TERCO", length = 1)
    private Boolean apenasTerco;

    /**
     * The join reads EMPRESA and REGISTRO, which the embedded key already writes, so it is
     * read-only to leave the key as their only writer.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    /** Attendance feed (FrequenciaVO rows of the kind) for the web service. */
    public static final class FeriasMovimentoSql {

        /**
         * Each movement becomes a FrequenciaVO of type 1 labelled 'Férias', spanning gozoInicio to
         * gozoFim, with the item in the slot where the absence feed passes the event code. The
         * queries below keep any movement that overlaps the period, using gozoInicio <=
         * :periodoFim and gozoFim >= :periodoInicio. So a vacation from the 20th of the prior
         * month to the 5th is returned for a period of the 1st to the 31st. Registro '000000'
         * matches every worker, and the inner join drops movements with no worker row.
         */
        private static final String SELECT = "SELECT NEW br.com.zalleto.sipweb.vo.FrequenciaVO(f.feriasMovimentoPK.entidade, f.feriasMovimentoPK.registro, t.matricula, t.contrato, f.feriasMovimentoPK.item, f.gozoInicio, f.gozoFim, 1, 'Férias') FROM FeriasMovimento f JOIN f.trabalhador t ";

        /** :entidadeCodigo, :periodoInicio, :periodoFim, :registro ("000000" for all). */
        public static final String FIND_BY_ENTIDADE_PERIODO_WS = SELECT + "WHERE f.feriasMovimentoPK.entidade = :entidadeCodigo "
                + "AND (:registro = '000000' OR f.feriasMovimentoPK.registro = :registro) AND f.gozoInicio <= :periodoFim AND f.gozoFim >= :periodoInicio ORDER BY f.gozoInicio, f.feriasMovimentoPK.item";

        /** :periodoInicio, :periodoFim, :registro ("000000" for all). */
        public static final String FIND_BY_PERIODO_WS = SELECT + "WHERE (:registro = '000000' OR f.feriasMovimentoPK.registro = :registro) "
                + "AND f.gozoInicio <= :periodoFim AND f.gozoFim >= :periodoInicio ORDER BY f.gozoInicio, f.feriasMovimentoPK.item";

        /** :entidadeCodigo, :matricula, :contrato, :periodoInicio, :periodoFim. */
        public static final String FIND_BY_ENTIDADE_MATRICULA_CONTRATO_PERIODO_WS = SELECT + "WHERE f.feriasMovimentoPK.entidade = :entidadeCodigo "
                + "AND t.matricula = :matricula AND t.contrato = :contrato AND f.gozoInicio <= :periodoFim AND f.gozoFim >= :periodoInicio ORDER BY f.gozoInicio, f.feriasMovimentoPK.item";
    }
    /**
     * The FERIAS column has no field here, so this link can be read but never set through this
     * entity. It matches Ferias by entity, registration and ITEM, not by codigoFerias.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false),
        @JoinColumn(name = "FERIAS", referencedColumnName = "ITEM", insertable = false, updatable = false)})
    private Ferias ferias;

    /**
     * For a one-to-many, the named join columns live in the cancellation table: it holds the rows
     * whose EMPRESA, REGISTRO and ITEM_MOVTOFERIAS equal this movement's key. With no fetch given,
     * JPA loads the list lazily.
     */
    @OneToMany
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false),
        @JoinColumn(name = "ITEM_MOVTOFERIAS", referencedColumnName = "ITEM", insertable = false, updatable = false)})
    private java.util.List<CancelamentoFerias> cancelaFeriasList;
}
