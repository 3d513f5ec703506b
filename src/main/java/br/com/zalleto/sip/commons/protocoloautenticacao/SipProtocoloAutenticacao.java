/*
 * Immutable holder of an authentication code; toString returns the code unchanged, so the object
 * can be printed or concatenated directly.
 */
package br.com.zalleto.sip.commons.protocoloautenticacao;

import java.io.Serializable;

/** An authentication code printed on documents the portal issues; toString gives it. */
public class SipProtocoloAutenticacao implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String codigo;

    public SipProtocoloAutenticacao(String codigo) {
        this.codigo = codigo;
    }

    @Override
    public String toString() {
        return codigo;
    }
}
