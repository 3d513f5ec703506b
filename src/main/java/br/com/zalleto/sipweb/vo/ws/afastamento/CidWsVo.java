/*
 * Immutable code-and-name pair, listed in full in code order by the nested GET_ALL query through
 * the all-arguments constructor.
 */
package br.com.zalleto.sipweb.vo.ws.afastamento;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class CidWsVo {

    private String codigo;
    private String nome;

    public static final class CidWsVoSql {

        private CidWsVoSql() {
        }

        public static final String GET_ALL = "SELECT NEW br.com.zalleto.sipweb.vo.ws.afastamento.CidWsVo(c.codigo, c.nome) FROM Cid c ORDER BY c.codigo";
    }
}
