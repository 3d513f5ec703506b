/*
 * Checked exception with one fixed Portuguese message. No cause or detail of the failing setting
 * is kept.
 */
package br.com.zalleto.sipweb.exception;

/** Thrown by EmailUtils.sendEmail when the SMTP host or an address is wrong. */
public class SMTPConfigutationException extends Exception {

    private static final long serialVersionUID = 1L;

    public SMTPConfigutationException() {
        super("Ocorreu um erro, as configurações do servidor de e-mail estão incorretas.");
    }
}
