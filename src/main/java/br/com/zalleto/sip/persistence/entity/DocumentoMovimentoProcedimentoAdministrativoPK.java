/*
 * Key pairing a movement id with a PDF id. @Data supplies the equals and hashCode over both ints
 * that an embedded id needs.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import lombok.Data;

@Embeddable
@Data
public class DocumentoMovimentoProcedimentoAdministrativoPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "ID_MOV_PROC_ADM")
    private int idMovProcAdm;

    @Column(name = "ID_PDF")
    private int idPdf;
}
