/*
 * Bundles several BusinessException instances into one checked exception whose message joins
 * theirs with "; ", e.g. "A; B".
 */
package br.com.zalleto.sip.business.util.exception;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Several business failures reported together.
 */
public class BusinessExceptionList extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<BusinessException> exceptions;

    public BusinessExceptionList(List<BusinessException> exceptions) {
        super(exceptions.stream().map(Throwable::getMessage).collect(Collectors.joining("; ")));
        // The list is held as passed, without copying.
        this.exceptions = exceptions;
    }

    public List<BusinessException> getExceptions() {
        return exceptions;
    }
}
