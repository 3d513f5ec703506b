/*
 * Read-only record of a ceded worker's pension base and contribution, with the origin body's cnpj,
 * name and ente and both rates. The all-args constructor sets every field at once.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DetalhamentoPrevidenciarioDeServidorCedidoVO {

    private String orgao;
    private String unidadeOrcamentaria;
    private String cpf;
    private String cargo;
    private Double basePrevidenciaMes;
    private Double basePrevidencia13;
    private Double valorPrevidenciaMes;
    private String cnpjOrgaoOrigem;
    private String nomeOrgaoOrigem;
    private String nomeEnteOrigem;
    private Double aliquotaServidor;
    private Double aliquotaEntidade;
}
