/*
 * Business failure marked as an EJB application exception with rollback, so the container rolls
 * back the current transaction and the exception reaches the caller unwrapped.
 */
package br.com.zalleto.sip.business.util.exception;

import javax.ejb.ApplicationException;

/**
 * A business failure that rolls back the container's transaction.
 */
@ApplicationException(rollback = true)
public class BusinessExceptionRollbackEJB extends BusinessException {

    private static final long serialVersionUID = 1L;

    public BusinessExceptionRollbackEJB() {
        super();
    }

    public BusinessExceptionRollbackEJB(String message) {
        super(message);
    }
}
