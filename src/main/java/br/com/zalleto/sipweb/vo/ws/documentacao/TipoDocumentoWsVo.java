/*
 * Code-and-name pair of a document kind, listed in full in code order by the nested GET_ALL query
 * through the all-arguments constructor.
 */
package br.com.zalleto.sipweb.vo.ws.documentacao;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** A kind of document that supports an absence. */
@Getter
@AllArgsConstructor
public class TipoDocumentoWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer codigo;
    private String nome;

    public static final class TipoDocumentoWsVoSql {

        private TipoDocumentoWsVoSql() {
        }

        /**
         * No filter: every TipoDocumento row comes back, and its two values feed the constructor
         * in field order.
         */
        public static final String GET_ALL = "SELECT NEW br.com.zalleto.sipweb.vo.ws.documentacao.TipoDocumentoWsVo(d.codigo, d.nome) "
                + "FROM TipoDocumento d ORDER BY d.codigo";
    }
}
