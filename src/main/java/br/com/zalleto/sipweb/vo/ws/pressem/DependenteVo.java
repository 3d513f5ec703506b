/*
 * Builds one dependent's record from a flat list of columns, spreading them into nested
 * personal-data, document and address objects plus dependent-specific flags. The personal data
 * leaves commercial phone, mobile and parents' names null. The documents carry only the CPF and an
 * RG with its number and issuer. The birthplace and kinship are turned into display text.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

import br.com.zalleto.sip.persistence.entity.Parentesco;
import br.com.zalleto.sip.persistence.entity.Sexo;
import br.com.zalleto.sip.persistence.entity.UF;

import java.util.Date;

public class DependenteVo {

    private final DadosPessoaisVo dadosPessoais;
    private final DocumentosPessoaisVo documentosPessoais;
    private final EnderecoVo endereco;
    private final String parentesco;
    private final String localNascimento;
    private final Boolean irrf;
    private final Boolean deficiente;
    private final Boolean universitario;
    private final Boolean salarioFamilia;
    private final Short idade;

    /**
     * Takes 24 positional arguments, many of them the same type, so call sites must keep this
     * exact order.
     */
    public DependenteVo(String nome, Date dataNascimento, Sexo sexo,
            String localNascimento, UF localNacimentoUf, String parentesco,
            Boolean irrf, Boolean deficiente,
            String cpf, String rg, String orgaoExpedidorUf, Character estadoCivil,
            String cep, String logradouro, String numeroEndereco,
            String bairro, String complementoEndereco, String cidade,
            UF uf, String telefone, String email,
            Boolean universitario, Boolean salarioFamilia, Short idade) {

        //telefoneComercial, celular, nomePai and nomeMae = null
        this.dadosPessoais = new DadosPessoaisVo(nome, dataNascimento, sexo, telefone, email, estadoCivil, null, null, null, null);
        // With a UF present, the birthplace becomes the city followed by the state name: "X" with
        // a UF named "Y" gives "X - Y". In that case localNascimento must be non-null.
        if (localNacimentoUf != null) {
            this.localNascimento = localNascimento.concat(" - ").concat(localNacimentoUf.getName());
        } else {
            this.localNascimento = localNascimento;
        }
        // The kinship code is mapped through Parentesco.of and the result is used directly, so a
        // non-null code needs a matching entry.
        if (parentesco != null) {
            this.parentesco = Parentesco.of(parentesco).getDescricao();
        } else {
            this.parentesco = null;
        }
        this.irrf = irrf;
        this.deficiente = deficiente;
        //pis, rg uf, rg dataEmissao and tituloEleitoral = null
        this.documentosPessoais = new DocumentosPessoaisVo(cpf, null, new RgVo(rg, orgaoExpedidorUf, null, null), null);
        // The nested personal-data, document and address objects are always created, even from
        // all-null arguments, so their getters never return null.
        this.endereco = new EnderecoVo(cep, logradouro, numeroEndereco, bairro, complementoEndereco, cidade, uf);
        this.universitario = universitario;
        this.salarioFamilia = salarioFamilia;
        this.idade = idade;
    }

    public DadosPessoaisVo getDadosPessoais() {
        return dadosPessoais;
    }

    public DocumentosPessoaisVo getDocumentosPessoais() {
        return documentosPessoais;
    }

    public EnderecoVo getEndereco() {
        return endereco;
    }

    public String getParentesco() {
        return parentesco;
    }

    public String getLocalNascimento() {
        return localNascimento;
    }

    public Boolean getIrrf() {
        return irrf;
    }

    public Boolean getDeficiente() {
        return deficiente;
    }

    public Boolean getUniversitario() {
        return universitario;
    }

    public Boolean getSalarioFamilia() {
        return salarioFamilia;
    }

    public Short getIdade() {
        return idade;
    }
}
