/*
 * Business failure with a fixed message saying the code is already in use.
 */
package br.com.zalleto.sip.business.util.exception;

public class PrimaryKeyInUseException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public PrimaryKeyInUseException() {
        super("Código já está em uso.");
    }
}
