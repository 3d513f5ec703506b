package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A stored PDF file (table DOCUMENTO_DIGITAL_PDF), shared by the documents that point at it. */
@Entity
@Table(name = "DOCUMENTO_DIGITAL_PDF")
@Getter
@Setter
public class DocumentoDigitalPDF implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Drawn from GEN_DOCUMENTO_DIGITAL_PDF. */
    @Id
    @Column(name = "ID")
    private Integer id;

    @Lob
    @Column(name = "PDF")
    private byte[] pdf;
}
