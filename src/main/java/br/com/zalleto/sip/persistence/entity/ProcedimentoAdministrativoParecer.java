/*
 * Stored in the columns of the PROC_ADM row. PARECER_TIPO_LEGAL is written through tipoLegalId,
 * while tipoLegal is a read-only lazy view of the same column.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** The closing opinion of an administrative procedure, kept in its row. */
@Embeddable
@Getter
@Setter
public class ProcedimentoAdministrativoParecer implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "PARECER_TIPO_LEGAL")
    private Integer tipoLegalId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARECER_TIPO_LEGAL", insertable = false, updatable = false)
    private TipoLegal tipoLegal;
}
