/*
 * Immutable, serializable answer of whether a worker may clock in, plus the message; the Lombok
 * all-arguments constructor takes disponivel then mensagem, in field order, and nothing changes
 * them afterwards.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** Whether a worker may clock in, with the reason. */
@Getter
@AllArgsConstructor
public class TrabalhadorDisponivelWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean disponivel;
    private String mensagem;
}
