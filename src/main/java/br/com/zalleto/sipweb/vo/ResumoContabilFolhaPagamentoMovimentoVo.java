/*
 * Immutable line of the payroll accounting summary for one event, with its code, name,
 * classification and accounting class, whether it is taken off the total to commit, and its summed
 * amounts.
 */
package br.com.zalleto.sipweb.vo;

import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** An event of the payroll accounting summary: quantity and value summed over the workers, and how many. */
@Getter
@AllArgsConstructor
public class ResumoContabilFolhaPagamentoMovimentoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String eventoCodigo;
    private String eventoNome;
    private EventoClassificacao classificacao;
    private String classificacaoContabil;
    private Boolean descontarDoTotalAEmpenhar;
    /**
     * quantidade and valor are totals over the workers counted in quantidadeTrabalhadores.
     */
    private Double quantidade;
    private Double valor;
    private Long quantidadeTrabalhadores;
}
