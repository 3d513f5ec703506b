/*
 * Maps an exam requested for an examination case, with its situation, the id of a SIMA exam
 * request and the stored result PDF.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A complementary exam requested in an examination case, with its result PDF. */
@Entity
@Table(name = "PERICIA_EXAME")
@Getter
@Setter
public class PericiaExame implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer id;

    /**
     * Writes PERICIA_NOVA; periciaNova reads the same column and is never written.
     */
    @Column(name = "PERICIA_NOVA")
    private Integer periciaNovaId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PERICIA_NOVA", insertable = false, updatable = false)
    private PericiaNova periciaNova;

    @Column(name = "EXAME")
    private Integer exameId;

    /** "Pendente" until the result arrives. */
    @Column(name = "SITUACAO")
    private String situacaoExame;

    /**
     * Bare id of a PERICIA_SIMA_EXAME row; no relation is mapped.
     */
    @Column(name = "PERICIA_SIMA_EXAME")
    private Long periciaSimaExameId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DOCUMENTO_DIGITAL_PDF")
    private DocumentoDigitalPDF documentoDigitalPDF;
}
