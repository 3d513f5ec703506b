/*
 * Immutable, serializable event open to eventual entries, with the JPQL that lists such events of
 * an entity.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** An event that takes eventual entries: one paid or discounted (natureza P or D). */
@Getter
@AllArgsConstructor
public class EventuaisWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String nome;
    private String natureza;

    public static final class EventoWsVoSql {

        private EventoWsVoSql() {
        }

        /**
         * Ends in a space so the ORDER BY or the extra AND can be appended directly; only natureza
         * P or D qualifies.
         */
        private static final String SELECT = "SELECT NEW br.com.zalleto.sipweb.vo.ws.EventuaisWsVo(e.eventoPK.codigo, e.nome, e.natureza) "
                + "FROM Evento e WHERE e.eventoPK.entidade = :entidade AND e.natureza IN ('P', 'D') ";

        public static final String GET_LIST_BY_ENTIDADE = SELECT + "ORDER BY e.eventoPK.codigo";
        /**
         * Binds :entidade and :codigo and matches at most one event.
         */
        public static final String GET_BY_PK = SELECT + "AND e.eventoPK.codigo = :codigo";
    }
}
