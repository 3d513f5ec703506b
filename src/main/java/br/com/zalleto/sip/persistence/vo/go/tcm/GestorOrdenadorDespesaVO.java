/*
 * Read-only record of the person who orders expenses for an órgão and budget unit. It holds
 * identity, post, address with a UF value, contacts and schooling, all filled by the all-args
 * constructor in field order.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import br.com.zalleto.sip.persistence.entity.UF;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class GestorOrdenadorDespesaVO {

    private String codigoOrgao;
    private String unidadeOrcamentaria;
    private String cpf;
    private String nome;
    private String cargo;
    private String logradouro;
    private String numero;
    private String bairro;
    private String cidade;
    private UF uf;
    private String cep;
    private String telefone;
    private String email;
    private String escolaridade;
}
