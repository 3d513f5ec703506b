/*
 * Collects one LancamentoFaltaException per worker whose absence failed, so a batch can report all
 * of them together.
 */
package br.com.zalleto.sip.business.util.exception;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The workers for whom an absence could not be posted, each with its failures.
 */
public class LancamentoFaltaExceptionList extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<LancamentoFaltaException> exceptions;

    public LancamentoFaltaExceptionList(List<LancamentoFaltaException> exceptions) {
        // Joins with newlines so each worker's "registro - nome: ..." text fills one line of the
        // message.
        super(exceptions.stream().map(Throwable::getMessage).collect(Collectors.joining("\n")));
        this.exceptions = exceptions;
    }

    public List<LancamentoFaltaException> getExceptions() {
        return exceptions;
    }
}
