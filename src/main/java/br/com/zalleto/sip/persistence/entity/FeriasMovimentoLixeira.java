/*
 * Maps a vacation record moved to the bin, with its enjoyment dates and the timestamp when it was
 * deleted. It also holds two queries that select an entity's deleted records by deletion time: a
 * JPQL one building FrequenciaVO of type 1 labelled 'Férias', and a native one returning aliased
 * columns. The queries mirror those of FeriasMovimentoColetivoItens, but the native constant is
 * named SQL_NATIVE_FIND_FREQUENCIA_VO_BY_PERIOD here.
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

/** A deleted vacation record kept in the bin (table MOVTOFERIAS_LIXEIRA), dated when it was deleted. */
@Entity
@Table(name = "MOVTOFERIAS_LIXEIRA")
@Getter
@Setter
public class FeriasMovimentoLixeira implements Serializable {

    private static final long serialVersionUID = 1L;

    /** FrequenciaVO of the rows of an entity (:entidadeCodigo) dated in :periodoInicio..:periodoFim. */
    public static final String SQL_FIND_FREQUENCIA_VO_BY_PERIOD = "SELECT NEW br.com.zalleto.sipweb.vo.FrequenciaVO("
            + "i.entidadeCodigo, i.registro, t.matricula, t.contrato, i.item, i.gozoInicio, i.gozoFim, 1, 'Férias') "
            + "FROM FeriasMovimentoLixeira i JOIN i.trabalhador t "
            + "WHERE i.entidadeCodigo = :entidadeCodigo AND i.dataExclusao BETWEEN :periodoInicio AND :periodoFim";

    /** The same rows, native, in the row shape of FrequenciaRegistrosWsVO. */
    public static final String SQL_NATIVE_FIND_FREQUENCIA_VO_BY_PERIOD = "SELECT CAST('' AS VARCHAR(4000)) AS LOG_TEXT, "
            + "CAST(I.EMPRESA || '-' || I.FERIAS || '-' || I.ITEM || '-' || I.REGISTRO AS VARCHAR(200)) AS CHAVE, "
            + "CAST(I.DATA_EXCLUSAO AS DATE) AS DATA_LOG, CAST(NULL AS INTEGER) AS TABELA, I.EMPRESA AS EMPRESA, I.REGISTRO AS REGISTRO, "
            + "T.MATRICULA AS MATRICULA, T.CONTRATO AS CONTRATO, I.GOZOINI AS DATA_INICIAL, I.GOZOFIM AS DATA_FINAL, 1 AS TIPO, "
            + "CAST('Férias' AS VARCHAR(200)) AS MOTIVO FROM MOVTOFERIAS_LIXEIRA I "
            + "JOIN TRABALHADOR T ON T.EMPRESA = I.EMPRESA AND T.REGISTRO = I.REGISTRO "
            + "WHERE I.EMPRESA = :entidadeCodigo AND I.DATA_EXCLUSAO BETWEEN :periodoInicio AND :periodoFim";

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10)
    private String registro;

    @Column(name = "ITEM")
    private Integer item;

    @Temporal(TemporalType.DATE)
    @Column(name = "GOZOINI")
    private Date gozoInicio;

    @Temporal(TemporalType.DATE)
    @Column(name = "GOZOFIM")
    private Date gozoFim;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATA_EXCLUSAO")
    private Date dataExclusao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "EMPRESA", referencedColumnName = "EMPRESA", insertable = false, updatable = false),
        @JoinColumn(name = "REGISTRO", referencedColumnName = "REGISTRO", insertable = false, updatable = false)})
    private Trabalhador trabalhador;
}
