/*
 * Maps a digital legal document, keeping the entity, number, date and kind as plain codes. The PDF
 * bytes sit in a separate row that is loaded lazily.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A legal document kept digitally (table DOCUMENTO_DIGITAL). */
@Entity
@Table(name = "DOCUMENTO_DIGITAL")
@Getter
@Setter
public class DocumentoDigital implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "EMPRESA", length = 3)
    private String entidadeCodigo;

    @Column(name = "NUMERO_DOCUMENTO")
    private String numeroDocumento;

    @Temporal(TemporalType.DATE)
    @Column(name = "DATA_DOCUMENTO")
    private Date dataDocumento;

    @Column(name = "TIPO_LEGAL")
    private String tipoLegalCodigo;

    /**
     * Keeping the PDF in its own table means listing documents does not load file content. ID_PDF
     * is written from this relation.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_PDF")
    private DocumentoDigitalPDF documentoDigitalPdf;
}
