/*
 * Code-and-name pair of an absence cause, read through the nested GET_FOR_AFASTAMENTO query by the
 * all-arguments constructor in field order.
 */
package br.com.zalleto.sipweb.vo.ws.afastamento;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** Cause of an absence (RAIS codes 9x are leaves). */
@Getter
@AllArgsConstructor
public class CausaWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String nome;

    public static final class CausaWsVoSql {

        private CausaWsVoSql() {
        }

        /**
         * LIKE '9%' compares the code as text: of codes 91, 95 and 10, only the first two are
         * returned, in text order.
         */
        public static final String GET_FOR_AFASTAMENTO = "SELECT NEW br.com.zalleto.sipweb.vo.ws.afastamento.CausaWsVo(c.codigo, c.nome) FROM Causa c WHERE c.codigo LIKE '9%' ORDER BY c.codigo";
    }
}
