/*
 * Immutable postal address whose parts are kept exactly as passed, with no trimming or validation.
 * Only the state is converted: the UF value becomes its name once, at construction, and the
 * getters return the stored values.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

import br.com.zalleto.sip.persistence.entity.UF;

/**
 * Postal address, values stored as given; the state is kept as its name.
 */
public class EnderecoVo {

    private final String cep;
    private final String logradouro;
    private final String numero;
    private final String bairro;
    private final String complemento;
    private final String cidade;
    /**
     * Holds the state's name rather than the UF value, so getUf returns text.
     */
    private final String uf;

    public EnderecoVo(String cep, String logradouro, String numero, String bairro, String complemento, String cidade, UF uf) {
        this.cep = cep;
        this.logradouro = logradouro;
        this.numero = numero;
        this.bairro = bairro;
        this.complemento = complemento;
        this.cidade = cidade;
        // A null state stays null; any other value is replaced by the text of getName.
        this.uf = uf == null ? null : uf.getName();
    }

    public String getCep() {
        return cep;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public String getBairro() {
        return bairro;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getCidade() {
        return cidade;
    }

    public String getUf() {
        return uf;
    }
}
