/*
 * Ties a PDF to a movement through a key of movement id and PDF id. The file name and the PDF link
 * come from the superclass.
 */
package br.com.zalleto.sip.persistence.entity;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A PDF of a movement (table DOC_MOV_PROC_ADM). */
@Entity
@Table(name = "DOC_MOV_PROC_ADM")
@Getter
@Setter
public class DocumentoMovimentoProcedimentoAdministrativo extends DocumentoProcedimentoAdministrativo {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private DocumentoMovimentoProcedimentoAdministrativoPK documentoMovimentoProcedimentoAdministrativoPK;
}
