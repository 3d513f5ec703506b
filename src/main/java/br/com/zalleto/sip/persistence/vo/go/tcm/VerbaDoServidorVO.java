/*
 * Read-only pay-item row. Its only behaviour, sum, returns a copy with a combined value and copies
 * every other field unchanged, so repeated calls fold several values into one item.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A pay item of a worker in the month. */
@Getter
@AllArgsConstructor
public class VerbaDoServidorVO {

    private String orgao;
    private String unidadeOrcamentaria;
    private String cpf;
    private String registro;
    private String decretoNomeacao;
    private String cargo;
    private String evento;
    private String diferencaDevolucao;
    private Integer tipoRemuneracao;
    private String especificacao;
    private Boolean incidePrevidencia;
    private String contabilizacao;
    private String leiCriacao;
    private Double valor;

    /** This item with the value added to its own. */
    public VerbaDoServidorVO sum(Double outro) {
        // Builds a new object and leaves this one unchanged. A null on either side counts as zero,
        // so 10.5 summed with 2.0 gives 12.5, and a null valor summed with null gives 0.0.
        return new VerbaDoServidorVO(orgao, unidadeOrcamentaria, cpf, registro, decretoNomeacao, cargo, evento, diferencaDevolucao, tipoRemuneracao,
                especificacao, incidePrevidencia, contabilizacao, leiCriacao, (valor == null ? 0 : valor) + (outro == null ? 0 : outro));
    }
}
