/*
 * Business failure with a fixed user message saying the record was not found.
 */
package br.com.zalleto.sip.business.util.exception;

public class EntityNotFoundException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public EntityNotFoundException() {
        super("Registro não encontrado.");
    }
}
