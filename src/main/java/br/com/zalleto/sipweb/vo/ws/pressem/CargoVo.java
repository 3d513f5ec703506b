/*
 * Read-only code and name pair for a position, set once in the constructor and exposed through
 * getters.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

public class CargoVo {

    private final String codigo;
    private final String nome;

    public String getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    public CargoVo(String codigo, String nome) {
        this.codigo = codigo;
        this.nome = nome;
    }
}
