package br.com.zalleto.sipweb.vo.ws.afastamento;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** A disease code (CID) with its name. */
@Getter
@AllArgsConstructor
public class CidWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String nome;

    public static final class CidWsVoSql {

        private CidWsVoSql() {
        }

        public static final String GET_ALL = "SELECT NEW br.com.zalleto.sipweb.vo.ws.afastamento.CidWsVo(c.codigo, c.nome) FROM Cid c ORDER BY c.codigo";
    }
}
