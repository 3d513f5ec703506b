/*
 * Checked business failure that carries an ordered set of labelled context values. Callers chain
 * addContextValue after construction, and a report reads the message with those values appended.
 */
package br.com.zalleto.sip.business.util.exception;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Checked failure of a business rule. Its message is meant for the user; context values (label
 * and value) say which record the failure is about.
 */
public class BusinessException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Insertion order is kept, so the report lists values in the order they were added. Adding a
     * label a second time replaces its value but keeps its first position.
     */
    private final Map<String, Object> contextValues = new LinkedHashMap<>();

    public BusinessException() {
        super();
    }

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(Throwable cause) {
        super(cause);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns this so calls can be chained, as in throw new
     * BusinessException(msg).addContextValue(a, x).addContextValue(b, y).
     */
    public BusinessException addContextValue(String label, Object value) {
        contextValues.put(label, value);
        return this;
    }

    /**
     * The message followed by the context values, one "label: value" each, as an inconsistency
     * report shows them.
     */
    public String getContextualValuesForReport() {
        if (contextValues.isEmpty()) {
            return getMessage();
        }
        // With message "Registro nulo." and one value ("Registro", 12), the result is "Registro
        // nulo. (Registro: 12)".
        return getMessage() + " (" + contextValues.entrySet().stream()
                .map(e -> e.getKey() + ": " + e.getValue())
                .collect(Collectors.joining(", ")) + ")";
    }
}
