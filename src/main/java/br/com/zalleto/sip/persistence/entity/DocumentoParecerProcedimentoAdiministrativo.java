/*
 * Ties a PDF to a procedure's opinion through a key of procedure id and PDF id. The superclass
 * adds the file name and a read-only PDF link.
 */
package br.com.zalleto.sip.persistence.entity;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** A PDF of the opinion of a procedure (table DOC_PARECER_PROC_ADM). */
@Entity
@Table(name = "DOC_PARECER_PROC_ADM")
@Getter
@Setter
public class DocumentoParecerProcedimentoAdiministrativo extends DocumentoProcedimentoAdministrativo {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private DocumentoParecerProcedimentoAdiministrativoPK documentoParecerProcedimentoAdiministrativoPK;
}
