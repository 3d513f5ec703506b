/*
 * Maps the TCM-GO data of a worker, one row per worker key, reached from Trabalhador.tcmgo through
 * the same EMPRESA and REGISTRO. Besides its codes and flags, the row carries an attached document
 * as a file name plus its binary content.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** TCM-GO data of a worker: admission type, cargo accumulation, authorising law. */
@Entity
@Table(name = "TRABALHADOR_TCMGO")
@Getter
@Setter
public class TrabalhadorTcmgo implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TrabalhadorPK trabalhadorPK;

    /**
     * EMPRESA and REGISTRO are written only through trabalhadorPK. These two fields read the same
     * columns and are ignored on insert and update, so set the key rather than these fields.
     */
    @Column(name = "EMPRESA", length = 3, insertable = false, updatable = false)
    private String entidadeCodigo;

    @Column(name = "REGISTRO", length = 10, insertable = false, updatable = false)
    private String registro;

    @Column(name = "TIPO_ADMISSAO", length = 2)
    private String tipoAdmissao;

    /** Ordinal of AcumuloCargoTcmgo. */
    @Column(name = "ACUMULO_CARGO")
    private Integer acumuloCargo;

    @Column(name = "ESPEC_ACUMULO_CARGO")
    private String especificacaoAcumuloCargo;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "COMPATIBILIDADE_HORARIO", length = 1)
    private Boolean compatibilidadeHorario;

    @Column(name = "COD_ORGAO_CEDENTE")
    private String codigoOrgaoCedente;

    @Column(name = "NUMERO_PROCESSO_EDITAL")
    private String numeroProcessoEdital;

    @Column(name = "REGRA_PENSIONISTA")
    private String regraPensionistaCodigo;

    @Column(name = "NUMERO_DOCUMENTO")
    private String numeroDocumento;

    @Column(name = "NOME_ARQUIVO")
    private String nomeArquivo;

    /**
     * The whole file content is held in memory as a byte array, and nomeArquivo carries its file
     * name.
     */
    @Lob
    @Column(name = "ARQUIVO")
    private byte[] arquivo;
}
