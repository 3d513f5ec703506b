/*
 * Read-only record of the legal officer of a budget unit, with OAB number and state, address and
 * contacts. The worker constructor sets tipoCargo and leaves the firm fields null. The firm
 * constructor sets cnpjEmpresa and nomeEmpresa and leaves tipoCargo null.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import br.com.zalleto.sip.persistence.entity.UF;
import lombok.Getter;

/** Legal officer of a budget unit: a worker (tipoCargo), a self-employed one or a firm (cnpj, nome). */
@Getter
public class ResponsavelSetorJuridicoVO {

    private String codigoOrgao;
    private String unidadeOrcamentaria;
    private String cpf;
    private String nome;
    private String numeroOab;
    private String ufOab;
    private String tipoCargo;
    private String cnpjEmpresa;
    private String nomeEmpresa;
    private String logradouro;
    private String numero;
    private String bairro;
    private String cidade;
    private UF uf;
    private String cep;
    private String telefone;
    private String email;

    /**
     * Argument order differs from the field order here: tipoCargo comes right after cpf and before
     * nome. Positional callers must follow this list, or a name and a post type get swapped
     * without a compile error.
     */
    public ResponsavelSetorJuridicoVO(String codigoOrgao, String unidadeOrcamentaria, String cpf, String tipoCargo, String nome, String numeroOab,
            String ufOab, String logradouro, String numero, String bairro, String cidade, UF uf, String cep, String telefone, String email) {
        // This passes null for cnpjEmpresa and nomeEmpresa into the 16-argument constructor. That
        // delegation resolves only because the two overloads have 15 and 16 parameters.
        this(codigoOrgao, unidadeOrcamentaria, cpf, nome, numeroOab, ufOab, null, null, logradouro, numero, bairro, cidade, uf, cep, telefone, email);
        // Set after the delegated call, because the firm constructor never assigns tipoCargo.
        this.tipoCargo = tipoCargo;
    }

    /**
     * Assigns every field except tipoCargo, which therefore stays null for firm rows.
     */
    public ResponsavelSetorJuridicoVO(String codigoOrgao, String unidadeOrcamentaria, String cpf, String nome, String numeroOab, String ufOab,
            String cnpjEmpresa, String nomeEmpresa, String logradouro, String numero, String bairro, String cidade, UF uf, String cep, String telefone,
            String email) {
        this.codigoOrgao = codigoOrgao;
        this.unidadeOrcamentaria = unidadeOrcamentaria;
        this.cpf = cpf;
        this.nome = nome;
        this.numeroOab = numeroOab;
        this.ufOab = ufOab;
        this.cnpjEmpresa = cnpjEmpresa;
        this.nomeEmpresa = nomeEmpresa;
        this.logradouro = logradouro;
        this.numero = numero;
        this.bairro = bairro;
        this.cidade = cidade;
        this.uf = uf;
        this.cep = cep;
        this.telefone = telefone;
        this.email = email;
    }
}
