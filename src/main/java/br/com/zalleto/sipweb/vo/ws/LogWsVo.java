/*
 * Immutable, serializable audit entry of the web service: the action, the key, the date with the
 * time as separate text, the user and the text. The builder is the way to create it, and it has no
 * setters.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import java.util.Date;
import lombok.Builder;
import lombok.Getter;

/** An audit entry as the web service gives it out. */
@Getter
@Builder
public class LogWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Ordinal of SiplogAction. */
    private Integer acao;
    private String chave;
    private Date data;
    private String hora;
    private String usuario;
    private String log;
}
