/*
 * Maps EVENTO_TCMGO, keyed like Evento. It holds a send flag, a one-character difference/return
 * column, and lazy links to the TCM-GO event type and the accounting entry.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** TCM-GO settings of a pay item: whether it is sent, its type and accounting code. */
@Entity
@Table(name = "EVENTO_TCMGO")
@Getter
@Setter
public class EventoTcmgo implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private EventoPK eventoPK;

    @Convert(converter = SimNaoConverter.class)
    @Column(name = "ENVIAR", length = 1)
    private Boolean enviar;

    /**
     * Kept as a raw one-character string; unlike enviar, no converter applies here.
     */
    @Column(name = "DIFERENCA_DEVOLUCAO", length = 1)
    private String diferencaDevolucao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TIPO_EVENTO")
    private TipoEventoTcmgo tipoEvento;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CONTABILIZACAO")
    private ContabilizacaoEventoTcmgo contabilizacao;
}
