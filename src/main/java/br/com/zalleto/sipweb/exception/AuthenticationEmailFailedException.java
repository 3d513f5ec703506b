/*
 * Checked exception signalling rejected e-mail login credentials, always carrying one fixed
 * Portuguese user-facing message.
 */
package br.com.zalleto.sipweb.exception;

public class AuthenticationEmailFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthenticationEmailFailedException() {
        super("Ocorreu um erro, os dados de autenticação estão incorretos.");
    }
}
