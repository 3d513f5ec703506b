/*
 * Checked exception built only with its fixed message; it has no cause.
 */
package br.com.zalleto.sipweb.exception;

public class NumeroCartaoNotFoundExcepetion extends Exception {

    private static final long serialVersionUID = 1L;

    public NumeroCartaoNotFoundExcepetion() {
        super("Número do cartão não encontrado.");
    }
}
