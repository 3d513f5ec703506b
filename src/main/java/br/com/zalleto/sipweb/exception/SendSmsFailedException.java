/*
 * Checked exception built either with no message or with the caller's text; it never carries a
 * cause.
 */
package br.com.zalleto.sipweb.exception;

/** An SMS the gateway did not accept. */
public class SendSmsFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public SendSmsFailedException() {
        super();
    }

    public SendSmsFailedException(String message) {
        super(message);
    }
}
