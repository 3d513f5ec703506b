/*
 * Read-only record of a budget unit with its órgão, type, name, CNAE and two Double rates.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class UnidadeOrcamentariaVO {

    private String codigoOrgao;
    private String tipoOrgao;
    private String unidadeOrcamentaria;
    private String nome;
    private String cnae;
    private Double taxaAcidente;
    private Double taxaFap;
}
