/*
 * Maps EMPRESA_TCMGO: one row per entity, keyed by EMPRESA. It holds municipality and órgão codes
 * and the legal document's type, date, number, file name and content. Entidade reaches it through
 * a lazy, read-only one-to-one on its code.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import lombok.Getter;
import lombok.Setter;

/** TCM-GO data of an entity: municipality, órgão and its RPPS law document. */
@Entity
@Table(name = "EMPRESA_TCMGO")
@Getter
@Setter
public class EntidadeTcmGo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "COD_MUNICIPIO")
    private String codigoMunicipio;

    @Column(name = "COD_ORGAO")
    private String codigoOrgao;

    @Column(name = "TIPO_ORGAO")
    private String tipoOrgao;

    @Column(name = "TIPO_LEGAL_DOC")
    private String tipoLegalDoc;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_DOCUMENTO")
    private Date dataDocumento;

    @Column(name = "NUMERO_DOCUMENTO")
    private String numeroDocumento;

    @Column(name = "NOME_ARQUIVO")
    private String nomeArquivo;

    /**
     * A large object holding the file's bytes; nomeArquivo keeps its name separately.
     */
    @Lob
    @Column(name = "ARQUIVO")
    private byte[] arquivo;
}
