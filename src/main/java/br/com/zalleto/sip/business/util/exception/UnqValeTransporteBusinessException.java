/*
 * Business failure carrying only the message the caller passes in; it adds no state.
 */
package br.com.zalleto.sip.business.util.exception;

public class UnqValeTransporteBusinessException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public UnqValeTransporteBusinessException(String message) {
        super(message);
    }
}
