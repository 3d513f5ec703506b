/*
 * Read-only record of the person in charge of a budget unit's accounting, with CRC number and
 * state, address, contacts and schooling. There is no all-args constructor. One constructor sets
 * tipoCargo and leaves the firm fields null. The other sets the firm's cnpj and name and leaves
 * tipoCargo null. So at most one of the two shapes is filled on any instance.
 */
package br.com.zalleto.sip.persistence.vo.go.tcm;

import br.com.zalleto.sip.persistence.entity.UF;
import lombok.Getter;

/** Accountant of a budget unit: a worker (tipoCargo), a self-employed one or a firm (cnpj, nome). */
@Getter
public class ResponsavelContabilidadeVO {

    private String codigoOrgao;
    private String unidadeOrcamentaria;
    private String cpf;
    private String nome;
    private String numeroCrc;
    private String ufCrc;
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
    private String escolaridade;

    /**
     * Worker case, with 16 arguments. It differs from the firm constructor by one argument, which
     * is how Java tells the overloads apart.
     */
    public ResponsavelContabilidadeVO(String codigoOrgao, String unidadeOrcamentaria, String cpf, String nome, String numeroCrc, String ufCrc,
            String tipoCargo, String logradouro, String numero, String bairro, String cidade, UF uf, String cep, String telefone, String email,
            String escolaridade) {
        // The two nulls fill the cnpjEmpresa and nomeEmpresa slots of the 17-argument constructor,
        // which never assigns tipoCargo.
        this(codigoOrgao, unidadeOrcamentaria, cpf, nome, numeroCrc, ufCrc, null, null, logradouro, numero, bairro, cidade, uf, cep, telefone, email,
                escolaridade);
        // This assignment must follow the delegated call, because Java requires this(...) to be
        // the first statement.
        this.tipoCargo = tipoCargo;
    }

    /**
     * Firm case: it assigns every field except tipoCargo, which stays null here.
     */
    public ResponsavelContabilidadeVO(String codigoOrgao, String unidadeOrcamentaria, String cpf, String nome, String numeroCrc, String ufCrc,
            String cnpjEmpresa, String nomeEmpresa, String logradouro, String numero, String bairro, String cidade, UF uf, String cep, String telefone,
            String email, String escolaridade) {
        this.codigoOrgao = codigoOrgao;
        this.unidadeOrcamentaria = unidadeOrcamentaria;
        this.cpf = cpf;
        this.nome = nome;
        this.numeroCrc = numeroCrc;
        this.ufCrc = ufCrc;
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
        this.escolaridade = escolaridade;
    }
}
