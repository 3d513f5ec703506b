/*
 * Groups the business failures met while posting an absence for one worker, who is identified by
 * registro and nome. The message is built once, as "registro - nome: msg1; msg2".
 */
package br.com.zalleto.sip.business.util.exception;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The failures of posting one absence for one worker.
 */
public class LancamentoFaltaException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String nome;
    private final String registro;
    private final List<BusinessException> exceptions;

    public LancamentoFaltaException(String nome, String registro, List<BusinessException> exceptions) {
        // The message is fixed here, so the text a caller sees comes from the list as it stood at
        // construction.
        super(registro + " - " + nome + ": " + exceptions.stream().map(Throwable::getMessage).collect(Collectors.joining("; ")));
        this.nome = nome;
        this.registro = registro;
        this.exceptions = exceptions;
    }

    public String getNome() {
        return nome;
    }

    public String getRegistro() {
        return registro;
    }
}
