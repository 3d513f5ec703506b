/*
 * Not-found failure for deletion with a fixed message; as a rollback exception it also undoes the
 * transaction.
 */
package br.com.zalleto.sip.business.util.exception;

public class EntityNotFoundForRemove extends BusinessExceptionRollbackEJB {

    private static final long serialVersionUID = 1L;

    public EntityNotFoundForRemove() {
        super("Registro não encontrado para exclusão.");
    }
}
