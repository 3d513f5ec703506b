/*
 * Embeds the start document's type, date and number into the leave's own row; unlike the return
 * document it has setters, and the all-arguments constructor takes type, date and number in that
 * order.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import javax.persistence.*;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** The document of a leave's start: its type, date and number (MOVTOSEFIP.DOC_SAIDA_*). */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MovimentoSefipDocumentoSaida implements Serializable {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "DOC_SAIDA_TIPO")
    private TipoDocumento tipoDocumento;

    @Temporal(TemporalType.DATE)
    @Column(name = "DOC_SAIDA_DATA")
    private Date data;

    @Column(name = "DOC_SAIDA_NUMERO")
    private String numeroDocumento;
}
