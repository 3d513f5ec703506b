/*
 * Read-only, serializable summary of a posted absence, built by the JPQL constructor expressions
 * of the nested AfastamentoResponseWsVoSql from a MovimentoSefip and its worker. The all-arguments
 * constructor takes the fields in declared order, and each SELECT list mirrors that order.
 */
package br.com.zalleto.sipweb.vo.ws.afastamento;

import java.io.Serializable;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Getter;

/** A posted absence: its id, the worker and the period. */
@Getter
@AllArgsConstructor
public class AfastamentoResponseWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String entidade;
    private String registro;
    private Integer matricula;
    private Short contrato;
    private String nome;
    private Date dataInicio;
    private Date dataFim;

    public static final class AfastamentoResponseWsVoSql {

        private AfastamentoResponseWsVoSql() {
        }

        /**
         * An inner JOIN on the worker, so a movement with no worker is never returned; the string
         * ends in WHERE for the condition appended next.
         */
        private static final String SELECT = "SELECT NEW br.com.zalleto.sipweb.vo.ws.afastamento.AfastamentoResponseWsVo(ms.id, "
                + "t.trabalhadorPK.entidade, t.trabalhadorPK.registro, t.matricula, t.contrato, t.nome, ms.dataInicio, ms.dataFim) "
                + "FROM MovimentoSefip ms JOIN ms.trabalhador t WHERE ";
        private static final String ORDER = " ORDER BY ms.dataInicio, ms.id";

        /**
         * Single-row lookup by :codigo, so it has no ordering; the other two sort by start date,
         * then by id when dates are equal.
         */
        public static final String GET_BY_CODIGO = SELECT + "ms.id = :codigo";
        public static final String GET_BY_PKTRABALHADOR = SELECT + "t.trabalhadorPK = :pkTrabalhador" + ORDER;
        public static final String GET_BY_ENTIDADE_AND_MATRICULA_CONTRATO = SELECT
                + "t.trabalhadorPK.entidade = :entidade AND t.matricula = :matricula AND t.contrato = :contrato" + ORDER;
    }
}
