/*
 * Maps a worker's leave of absence from start to return, with its cause, leave code, start and
 * return documents, doctors and web-service audit fields, and holds the queries that feed it to
 * attendance as FrequenciaVO rows. New leaves are assembled with the nested Builder, which fills
 * each writable code column together with its looked-up object; the many read-only links only
 * reflect those columns. Doctor and expert CIDs ride along as transient values that JPA does not
 * persist.
 */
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

    /**
     * This link is writable, so CODMOVSEFIP_SAIDA is stored from the object, unlike the return
     * movement, which is stored as a bare code.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CODMOVSEFIP_SAIDA")
    private CodigoMovimentoSefip codigoMovimentoSefipSaida;

    /**
     * Stored column for CODIGO_AFASTAMENTO; the codigoAfastamento link reads it together with
     * EMPRESA.
     */
    @Column(name = "CODIGO_AFASTAMENTO")
    private Integer codigoAfastamentoId;

    /**
     * Read-only; EMPRESA and REGISTRO are written through entidadeCodigo and registro, which
     * setTrabalhador keeps in step.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    /** Sets the worker and its key columns. */
    public void setTrabalhador(Trabalhador trabalhador) {
        // Copying the key is needed because the link itself is never written; without it a new
        // leave would be saved with no worker columns. A null worker, or one without a key, leaves
        // the old codes in place.
        this.trabalhador = trabalhador;
        if (trabalhador != null && trabalhador.getTrabalhadorPK() != null) {
            this.entidadeCodigo = trabalhador.getTrabalhadorPK().getEntidade();
            this.registro = trabalhador.getTrabalhadorPK().getRegistro();
        }
    }

    /**
     * Read-only view of CAUSA; causaCodigo is the value that gets stored.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CAUSA", insertable = false, updatable = false)
    private Causa causa;

    @Column(name = "CODMOVSEFIP_RETORNO", length = 3)
    private String codigoMovimentoSefipRetorno;

    @Embedded
    private MovimentoSefipDocumentoRetorno documentacaoRetorno;

    /**
     * MEDICO and PERITO are written from these codes; the medico and perito links below only read
     * them.
     */
    @Column(name = "MEDICO")
    private Integer medicoCodigo;

    @Column(name = "PERITO")
    private Integer peritoCodigo;

    @Temporal(TemporalType.DATE)
    @Column(name = "DTPERICIA")
    private Date dataPericia;

    @Column(name = "NUMERO_BENEFICIO")
    private String numeroBeneficioRetorno;

    @Column(name = "OBSERVACOES")
    private String observacoes;

    /** Who posted the leave through the web service, and when. */
    @Column(name = "USUARIO_INCLUSAO_WS")
    private String usuarioInclusaoWs;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATAHORA_INCLUSAO_WS")
    private Date dataInclusaoWs;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "CODIGO_AFASTAMENTO", referencedColumnName = "CODIGO", insertable = false, updatable = false)})
    private CodigoAfastamento codigoAfastamento;
    /** Attendance feed (FrequenciaVO rows of the kind) for the web service. */
    public static final class MovimentoSefipSql {

        /**
         * Each row becomes a FrequenciaVO of kind 2 with the cause and doctor codes; the end
         * passed is the discharge date if present, else the end date, and is null when both are
         * missing.
         */
        private static final String SELECT = "SELECT NEW br.com.zalleto.sipweb.vo.FrequenciaVO(m.entidadeCodigo, m.registro, t.matricula, t.contrato, m.id, m.dataInicio, COALESCE(m.dataAlta, m.dataFim), 2, m.causaCodigo, m.medicoCodigo) FROM MovimentoSefip m JOIN m.trabalhador t ";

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

    @Embedded
    private MovimentoSefipDocumentoSaida documentoSaida;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "MEDICO", insertable = false, updatable = false)
    private Medico medico;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PERITO", insertable = false, updatable = false)
    private Medico perito;

    /** CIDs given when posting, saved as CID_MOVTOSEFIP rows. */
    @Transient
    private Cid cidMedico;

    @Transient
    private Cid cidPerito;

    /** Builds a leave of a worker from the looked-up codes; the optional parts are set with the com* methods. */
    public static class Builder {

        private final MovimentoSefip m = new MovimentoSefip();

        /**
         * codigoAfastamento, causa, retorno and situacao are dereferenced here and must not be
         * null; a null trabalhador leaves the key codes unset. codigoAfastamentoId is taken from
         * the code in codigoAfastamento's getSefipReduzidoPK.
         */
        public Builder(Trabalhador trabalhador, CodigoAfastamento codigoAfastamento, Causa causa, CodigoMovimentoSefip retorno,
                CodigoMovimentoSefip saida, Date dataInicio, TrabalhadorSituacao situacao) {
            m.setTrabalhador(trabalhador);
            m.codigoAfastamento = codigoAfastamento;
            m.codigoAfastamentoId = codigoAfastamento.getSefipReduzidoPK().getCodigo();
            m.causa = causa;
            m.causaCodigo = causa.getCodigo();
            m.codigoMovimentoSefipRetorno = retorno.getCodigo();
            m.codigoMovimentoSefipSaida = saida;
            m.dataInicio = dataInicio;
            m.situacao = situacao.getCodigo();
        }

        public Builder comDocumentacaoSaida(MovimentoSefipDocumentoSaida documento) {
            m.documentoSaida = documento;
            return this;
        }

        public Builder comMedico(Medico medico) {
            // Sets the link and its stored code together; null clears both.
            m.medico = medico;
            m.medicoCodigo = medico == null ? null : medico.getCodigo();
            return this;
        }

        public Builder comCidMedico(Cid cid) {
            m.cidMedico = cid;
            return this;
        }

        public Builder comPerito(Medico perito) {
            m.perito = perito;
            m.peritoCodigo = perito == null ? null : perito.getCodigo();
            return this;
        }

        public Builder comCidPerito(Cid cid) {
            m.cidPerito = cid;
            return this;
        }

        public Builder comDataPericia(Date data) {
            m.dataPericia = data;
            return this;
        }

        /**
         * dataFim and dataAlta stay null unless set, and the attendance queries then treat the
         * leave as open.
         */
        public Builder comDataFim(Date data) {
            m.dataFim = data;
            return this;
        }

        public Builder comDataAlta(Date data) {
            m.dataAlta = data;
            return this;
        }

        public Builder comDocumentacaoRetorno(MovimentoSefipDocumentoRetorno documento) {
            m.documentacaoRetorno = documento;
            return this;
        }

        public Builder comNumeroBeneficiarioRetorno(String numero) {
            m.numeroBeneficioRetorno = numero;
            return this;
        }

        public Builder comObservacoes(String observacoes) {
            m.observacoes = observacoes;
            return this;
        }

        public Builder comUsuarioDeInclusaoNoWebService(String usuario) {
            m.usuarioInclusaoWs = usuario;
            return this;
        }

        public Builder comDataInclusaoNoWebService(Date data) {
            m.dataInclusaoWs = data;
            return this;
        }

        /**
         * Returns the same instance on every call, so com* calls made after build still change the
         * object already returned.
         */
        public MovimentoSefip build() {
            return m;
        }
    }
}
