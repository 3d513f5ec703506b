/*
 * Read-only pair of a code and a name, both set once in the constructor and exposed through
 * getters.
 */
package br.com.zalleto.sipweb.vo.ws;

public class TipoReferenciaVo {

    private final String codigo;
    private final String nome;

    public String getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    public TipoReferenciaVo(String codigo, String nome) {
        this.codigo = codigo;
        this.nome = nome;
    }
}
