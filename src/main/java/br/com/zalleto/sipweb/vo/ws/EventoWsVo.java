/*
 * Immutable, serializable payroll event with its nature and classification, built row by row by
 * SQL_BY_PK.
 */
package br.com.zalleto.sipweb.vo.ws;

import br.com.zalleto.sip.persistence.entity.EventoClassificacao;
import java.io.Serializable;
import lombok.Getter;

/** A payroll event with its nature and classification codes. */
@Getter
public class EventoWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filters on both key parts, so it matches at most one event.
     */
    public static final String SQL_BY_PK = "SELECT NEW br.com.zalleto.sipweb.vo.ws.EventoWsVo(e.eventoPK.entidade, e.eventoPK.codigo, "
            + "e.nome, e.natureza, e.classificacao) FROM Evento e WHERE e.eventoPK.entidade = :entidade AND e.eventoPK.codigo = :codigo";

    private final String entidade;
    private final String codigo;
    private final String nome;
    private final String natureza;
    private final String classificacao;

    public EventoWsVo(String entidade, String codigo, String nome, String natureza, EventoClassificacao classificacao) {
        this.entidade = entidade;
        this.codigo = codigo;
        this.nome = nome;
        this.natureza = natureza;
        // The classification is kept as its id, so the feed carries the code rather than the enum;
        // null stays null.
        this.classificacao = classificacao == null ? null : classificacao.getId();
    }
}
