/*
 * Read-only record of an órgão: its code, type, cnpj and name, plus the manager's cpf, name, post,
 * address with a UF value and contacts. The all-args constructor fills every field in field order.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import br.com.zalleto.sip.persistence.entity.UF;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class OrgaoGestorResponsavelVO {

    private String codigoOrgao;
    private String cpf;
    private String nomeOrgao;
    private String tipoOrgao;
    private String cnpj;
    private String nomeGestor;
    private String cargo;
    private String logradouro;
    private String numero;
    private String bairro;
    private String cidade;
    private UF uf;
    private String cep;
    private String telefone;
    private String email;
}
