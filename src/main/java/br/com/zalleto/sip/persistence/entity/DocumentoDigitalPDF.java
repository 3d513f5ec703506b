/*
 * Holds the bytes of a PDF under an integer id. Other rows point to it through ID_PDF, including
 * DocumentoDigital and the procedure attachments.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import lombok.Getter;
import lombok.Setter;

/** PDF content of a digital document. */
@Entity
@Table(name = "DOCUMENTO_DIGITAL_PDF")
@Getter
@Setter
public class DocumentoDigitalPDF implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    @Lob
    @Column(name = "PDF")
    private byte[] pdf;
}
