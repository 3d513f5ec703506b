/*
 * Immutable, serializable event reduced to its code and name.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** A payroll event as code and name. */
@Getter
@AllArgsConstructor
public class EventoMinWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The field order must match this constructor expression; events come back sorted by code.
     */
    public static final String SQL_BY_ENTIDADE = "SELECT NEW br.com.zalleto.sipweb.vo.ws.EventoMinWsVo(e.eventoPK.codigo, e.nome) "
            + "FROM Evento e WHERE e.eventoPK.entidade = :entidade ORDER BY e.eventoPK.codigo";

    private String codigo;
    private String nome;
}
