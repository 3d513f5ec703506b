/*
 * Links a response to the leave it produced, as a MovimentoSefip row plus a leave code.
 */
package br.com.zalleto.sip.persistence.entity;

import java.io.Serializable;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/** The leave a response put the worker on. */
@Entity
@Table(name = "PERICIA_AFASTAMENTO")
@Getter
@Setter
public class PericiaAfastamentoNovo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private Integer idPericiaAfastamento;

    @ManyToOne
    @JoinColumn(name = "MOVTOSEFIP")
    private MovimentoSefip afastamentoId;

    /**
     * Kept as a bare number; no relation is mapped for it.
     */
    @Column(name = "CODIGO_AFASTAMENTO")
    private Long codigoAfastamentoId;

    /**
     * Writes PERICIA_RESPOSTA. The periciaResposta relation reads the same column but never writes
     * it, so link a response by setting this id.
     */
    @Column(name = "PERICIA_RESPOSTA")
    private Long periciaRespostaId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PERICIA_RESPOSTA", insertable = false, updatable = false)
    private PericiaResposta periciaResposta;
}
