/*
 * Embeds the return document's type, date and number into the leave's own row; it has getters
 * only, so its values are fixed by the all-arguments constructor in field order: type, date,
 * number.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** The document of a leave's return: its type, date and number (MOVTOSEFIP.DOC_RETORNO_*). */
@Embeddable
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class MovimentoSefipDocumentoRetorno implements Serializable {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DOC_RETORNO_TIPO")
    private TipoDocumento tipoDocumento;

    @Temporal(TemporalType.DATE)
    @Column(name = "DOC_RETORNO_DATA")
    private Date data;

    @Column(name = "DOC_RETORNO_NUMERO")
    private String numeroDocumento;
}
