package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A leave of absence of a worker (table MOVTOSEFIP). */
@Entity
@Table(name = "MOVTOSEFIP")
@Getter
@Setter
public class MovimentoSefip implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Drawn from GEN_MOVTOSEFIP. */
    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTINICIO")
    private Date dataInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTFIM")
    private Date dataFim;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTALTA")
    private Date dataAlta;

    @Column(name = "CAUSA", length = 2)
    private String causaCodigo;

    /** '2'..'5' as the payroll keeps them. */
    @Column(name = "SITUACAO", length = 1)
    private String situacao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CODMOVSEFIP_SAIDA")
    private CodigoMovimentoSefip codigoMovimentoSefipSaida;

    @Column(name = "CODIGO_AFASTAMENTO")
    private Integer codigoAfastamentoId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    /** Sets the worker and its key columns. */
    public void setTrabalhador(Trabalhador trabalhador) {
        this.trabalhador = trabalhador;
        if (trabalhador != null && trabalhador.getTrabalhadorPK() != null) {
            this.entidadeCodigo = trabalhador.getTrabalhadorPK().getEntidade();
            this.registro = trabalhador.getTrabalhadorPK().getRegistro();
        }
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CODIGO_AFASTAMENTO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private CodigoAfastamento codigoAfastamento;
    /** Attendance feed (FrequenciaVO rows of the kind) for the web service. */
    public static final class MovimentoSefipSql {

        private static final String SELECT = "SELECT NEW br.com.zalleto.sipweb.vo.FrequenciaVO(m.entidadeCodigo, m.registro, t.matricula, t.contrato, m.id, m.dataInicio, COALESCE(m.dataAlta, m.dataFim), 2, m.causaCodigo) FROM MovimentoSefip m JOIN m.trabalhador t ";

        /** :entidadeCodigo, :periodoInicio, :periodoFim, :registro ("000000" for all). */
        public static final String FIND_BY_ENTIDADE_PERIODO_WS = SELECT + "WHERE m.entidadeCodigo = :entidadeCodigo "
                + "AND (:registro = '000000' OR m.registro = :registro) AND m.dataInicio <= :periodoFim AND COALESCE(m.dataAlta, m.dataFim, :periodoFim) >= :periodoInicio ORDER BY m.dataInicio, m.id";

        /** :periodoInicio, :periodoFim, :registro ("000000" for all). */
        public static final String FIND_BY_PERIODO_WS = SELECT + "WHERE (:registro = '000000' OR m.registro = :registro) "
                + "AND m.dataInicio <= :periodoFim AND COALESCE(m.dataAlta, m.dataFim, :periodoFim) >= :periodoInicio ORDER BY m.dataInicio, m.id";

        /** :entidadeCodigo, :matricula, :contrato, :periodoInicio, :periodoFim. */
        public static final String FIND_BY_ENTIDADE_MATRICULA_CONTRATO_PERIODO_WS = SELECT + "WHERE m.entidadeCodigo = :entidadeCodigo "
                + "AND t.matricula = :matricula AND t.contrato = :contrato AND m.dataInicio <= :periodoFim AND COALESCE(m.dataAlta, m.dataFim, :periodoFim) >= :periodoInicio ORDER BY m.dataInicio, m.id";
    }
}
