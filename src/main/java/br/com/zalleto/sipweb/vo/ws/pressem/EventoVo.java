/*
 * Immutable pair of a payroll event's code and name, both kept as passed and exposed by getters.
 */
package br.com.zalleto.sipweb.vo.ws.pressem;

/**
 * Payroll event as code and name, stored as given.
 */
public class EventoVo {

    private final String codigo;
    private final String nome;

    public String getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    public EventoVo(String codigo, String nome) {
        this.codigo = codigo;
        this.nome = nome;
    }
}
