/*
 * Checked exception whose only constructor sets a fixed Portuguese message. It takes no cause, so
 * the underlying connection error is not attached.
 */
package br.com.zalleto.sipweb.exception;

/** Thrown by EmailUtils.sendEmail when the SMTP server can't be reached. */
public class ConnectionTimeOutException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionTimeOutException() {
        super("Ocorreu um erro, não foi possível conectar ao servidor de e-mail.");
    }
}
