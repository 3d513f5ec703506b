/*
 * Null-record failure with a fixed message; it rolls back the transaction.
 */
package br.com.zalleto.sip.business.util.exception;

public class NullEntityException extends BusinessExceptionRollbackEJB {

    private static final long serialVersionUID = 1L;

    public NullEntityException() {
        super("Registro nulo.");
    }
}
