/*
 * Checked exception that always carries the same fixed Portuguese message and has no cause.
 */
package br.com.zalleto.sipweb.exception;

public class AuthorizationPontoWebException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthorizationPontoWebException() {
        super("O trabalhador não está autorizado a registrar o ponto pela web.");
    }
}
