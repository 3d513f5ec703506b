/*
 * Code-and-name pair of a doctor, read by two queries that split the Medico rows on the perito
 * flag; both queries sort by name.
 */
package br.com.zalleto.sipweb.vo.ws.afastamento;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** A doctor or an expert (perito) who may sign an absence. */
@Getter
@AllArgsConstructor
public class MedicoWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer codigo;
    private String nome;

    public static final class MedicoWsVoSql {

        private MedicoWsVoSql() {
        }

        private static final String SELECT = "SELECT NEW br.com.zalleto.sipweb.vo.ws.afastamento.MedicoWsVo(m.codigo, m.nome) FROM Medico m WHERE ";

        /**
         * Any flag other than 'S', null included, counts as not an expert, so this query and
         * GET_ALL_PERITOS together return every doctor exactly once.
         */
        public static final String GET_ALL_NON_PERITOS = SELECT + "(m.perito IS NULL OR m.perito <> 'S') ORDER BY m.nome";
        public static final String GET_ALL_PERITOS = SELECT + "m.perito = 'S' ORDER BY m.nome";
    }
}
