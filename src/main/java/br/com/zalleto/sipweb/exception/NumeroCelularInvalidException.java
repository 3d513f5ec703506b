/*
 * Checked exception that always carries one fixed message and no cause.
 */
package br.com.zalleto.sipweb.exception;

public class NumeroCelularInvalidException extends Exception {

    private static final long serialVersionUID = 1L;

    public NumeroCelularInvalidException() {
        super("O número de celular cadastrado é inválido.");
    }
}
