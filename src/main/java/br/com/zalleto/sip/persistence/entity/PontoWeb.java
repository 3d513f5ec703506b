/*
 * Maps a web punch with its instant, reference day, position, IP, punch type and collector.
 * setTrabalhador keeps the worker and the EMPRESA and REGISTRO fields in step, and
 * FIND_BY_CARTAO_PERIODO reads punches back by card number.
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
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A punch of the web time clock or of the web service (table PONTO_WEB); the NSR is its number. */
@Entity
@Table(name = "PONTO_WEB")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PontoWeb implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * JPQL that builds one BatidaExternaWsVo per punch, in the constructor's argument order, for
     * :numeroCartao. BETWEEN includes both ends and filters on dataReferencia rather than
     * dataHora. With :dataInicial and :dataFinal set to the same day, a punch made after midnight
     * still matches if its reference day is that day. Results come back ordered by punch instant.
     */
    public static final String FIND_BY_CARTAO_PERIODO = "SELECT NEW br.com.zalleto.sipweb.vo.ws.BatidaExternaWsVo("
            + "t.ponto.numeroCartao, pw.dataHora, pw.latitude, pw.longitude, pw.ip, pw.tipo, pw.dataReferencia) "
            + "FROM PontoWeb pw JOIN pw.trabalhador t "
            + "WHERE t.ponto.numeroCartao = :numeroCartao AND pw.dataReferencia BETWEEN :dataInicial AND :dataFinal "
            + "ORDER BY pw.dataHora";

    @Id
    @Column(name = "NSR")
    private Integer nsr;

    /**
     * Writes EMPRESA; the trabalhador relation reads it and REGISTRO but writes neither.
     */
    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATAHORA")
    private Date dataHora;

    /** Day the punch counts for. */
    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_REFERENCIA")
    private Date dataReferencia;

    @Column(name = "LATITUDE")
    private Double latitude;

    @Column(name = "LONGITUDE")
    private Double longitude;

    @Column(name = "IP", length = 50)
    private String ip;

    /** PontoWebTipo id: 1..6 = entrada1, saida1, entrada2, saida2, entrada3, saida3. */
    @Column(name = "TIPO")
    private Integer tipo;

    @Column(name = "TIPO_COLETOR", length = 20)
    private String tipoColetor;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;

    /** Sets the worker and its key columns. */
    public void setTrabalhador(Trabalhador trabalhador) {
        // The worker must not be null, because its key is read immediately. The builder and the
        // all-args constructor bypass this setter, so they keep whatever key fields they are
        // given.
        this.trabalhador = trabalhador;
        this.entidadeCodigo = trabalhador.getTrabalhadorPK().getEntidade();
        this.registro = trabalhador.getTrabalhadorPK().getRegistro();
    }
}
