/*
 * Immutable row, read through Lombok getters, holding a worker's pension base for the month and
 * for the 13th salary. It is built either by the all-args constructor or by a shorter constructor
 * that leaves the other-source fields null.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Pension base of a worker, with the other paying source when there is one. */
@Getter
@AllArgsConstructor
public class DetalhamentoDeMultiploVinculoVO {

    private String orgao;
    private String unidadeOrcamentaria;
    private String cpf;
    private String cargo;
    private Double basePrevidenciaMes;
    private Double basePrevidencia13;
    private Boolean multiploVinculoPrevidenciario;
    private Double valorPrevidenciaMes;
    private String cnpjFontePagadora;
    private String nomeFontePagadora;
    private Double valorRemuneracaoOutraFontePagadora;
    private Double valorContribuicaoOutraFontePagadora;

    /**
     * Use this constructor when only the worker's own base is known. It sets the cnpj, the name,
     * the pay and the contribution of the other source to null, so readers must null-check them.
     */
    public DetalhamentoDeMultiploVinculoVO(String orgao, String unidadeOrcamentaria, String cpf, String cargo, Double basePrevidenciaMes,
            Double basePrevidencia13, Boolean multiploVinculoPrevidenciario, Double valorPrevidenciaMes) {
        this(orgao, unidadeOrcamentaria, cpf, cargo, basePrevidenciaMes, basePrevidencia13, multiploVinculoPrevidenciario, valorPrevidenciaMes,
                null, null, null, null);
    }
}
