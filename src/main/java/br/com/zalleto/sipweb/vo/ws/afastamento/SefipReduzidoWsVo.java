/*
 * Code-and-name pair of a reduced absence code, read by SQL_GET_ALL_BY_ENTIDADE through the
 * all-arguments constructor.
 */
package br.com.zalleto.sipweb.vo.ws.afastamento;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** A reduced SEFIP absence code of an entity. */
@Getter
@AllArgsConstructor
public class SefipReduzidoWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Needs :entidade and lists only that entity's codes, in code order; the two selected values
     * fill codigo and nome in field order.
     */
    public static final String SQL_GET_ALL_BY_ENTIDADE = "SELECT NEW br.com.zalleto.sipweb.vo.ws.afastamento.SefipReduzidoWsVo("
            + "r.sefipReduzidoPK.codigo, r.nome) FROM CodigoAfastamento r WHERE r.sefipReduzidoPK.entidade = :entidade "
            + "ORDER BY r.sefipReduzidoPK.codigo";

    private Integer codigo;
    private String nome;
}
