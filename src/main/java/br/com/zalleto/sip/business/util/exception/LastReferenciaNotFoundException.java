/*
 * Business failure with a caller-supplied message and no extra state.
 */
package br.com.zalleto.sip.business.util.exception;

public class LastReferenciaNotFoundException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public LastReferenciaNotFoundException(String message) {
        super(message);
    }
}
