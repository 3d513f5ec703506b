/*
 * Checked exception with a fixed message and no cause.
 */
package br.com.zalleto.sipweb.exception;

public class InvalidEmailException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidEmailException() {
        super("O e-mail cadastrado é inválido.");
    }
}
