/*
 * Business failure carrying only the message the caller passes in.
 */
package br.com.zalleto.sip.business.util.exception;

public class UnqCestaBasicaBusinessException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public UnqCestaBasicaBusinessException(String message) {
        super(message);
    }
}
