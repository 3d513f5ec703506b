/*
 * Immutable, serializable row of one worker's entry on a day, built by the nested JPQL from either
 * Eventuais or Falta. Both sources fill the same fields: the worker's keys and name, the event
 * code and name, the date and a quantity, which for an absence is its days. Every query binds
 * :dataInicial, :dataFinal and :entidade, and sorts by registro and then date.
 */
package br.com.zalleto.sipweb.vo.ws;

import java.io.Serializable;
import java.util.Date;
import lombok.Getter;

/** An eventual entry or an absence (falta) of a worker on a day. */
@Getter
public class EventualResponseWsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String entidade;
    private final String registro;
    private final Integer matricula;
    private final Short contrato;
    private final String nome;
    private final String eventoCodigo;
    private final String eventoNome;
    private final Date data;
    private final Double quantidade;

    public EventualResponseWsVo(String entidade, String registro, Integer matricula, Short contrato, String nome,
            String eventoCodigo, String eventoNome, Date data, Number quantidade) {
        this.entidade = entidade;
        this.registro = registro;
        this.matricula = matricula;
        this.contrato = contrato;
        this.nome = nome;
        this.eventoCodigo = eventoCodigo;
        this.eventoNome = eventoNome;
        this.data = data;
        // Accepts any Number so one constructor serves both the eventual quantity and the absence
        // days, turned into Double; e.g. 2 becomes 2.0, and null stays null.
        this.quantidade = quantidade == null ? null : quantidade.doubleValue();
    }

    public static final class EventualResponseWsVoSql {

        private EventualResponseWsVoSql() {
        }

        /**
         * VO stops after ev.nome, so EVENTUAL and FALTA each close the constructor with their own
         * date and quantity columns.
         */
        private static final String VO = "SELECT NEW br.com.zalleto.sipweb.vo.ws.EventualResponseWsVo(t.trabalhadorPK.entidade, "
                + "t.trabalhadorPK.registro, t.matricula, t.contrato, t.nome, ev.eventoPK.codigo, ev.nome, ";
        private static final String EVENTUAL = VO + "e.dataInicial, e.quantidade) FROM Eventuais e JOIN e.trabalhador t JOIN e.evento ev "
                + "WHERE e.dataInicial BETWEEN :dataInicial AND :dataFinal AND t.trabalhadorPK.entidade = :entidade ";
        private static final String FALTA = VO + "f.data, f.dias) FROM Falta f JOIN f.trabalhador t JOIN f.evento ev "
                + "WHERE f.data BETWEEN :dataInicial AND :dataFinal AND t.trabalhadorPK.entidade = :entidade ";
        /**
         * Both filters begin with AND and end in a space so they chain after the WHERE;
         * MATRICULA_CONTRATO needs :matricula and :contrato bound.
         */
        private static final String REGISTRO = "AND t.trabalhadorPK.registro = :registroTrabalhador ";
        private static final String MATRICULA_CONTRATO = "AND t.matricula = :matricula AND t.contrato = :contrato ";
        private static final String ORDER_EVENTUAL = "ORDER BY t.trabalhadorPK.registro, e.dataInicial";
        private static final String ORDER_FALTA = "ORDER BY t.trabalhadorPK.registro, f.data";

        /**
         * Six queries result: entity-wide, by registro, and by matricula with contrato, each for
         * eventual entries and for absences.
         */
        public static final String GET_BY_ENTIDADE_PERIODO = EVENTUAL + ORDER_EVENTUAL;
        public static final String GET_FALTA_BY_ENTIDADE_PERIODO = FALTA + ORDER_FALTA;
        public static final String GET_BY_PKTRABALHADOR_PERIODO = EVENTUAL + REGISTRO + ORDER_EVENTUAL;
        public static final String GET_FALTA_BY_PKTRABALHADOR_PERIODO = FALTA + REGISTRO + ORDER_FALTA;
        public static final String GET_BY_MATRICULA_AND_CONTRATO_PERIODO = EVENTUAL + MATRICULA_CONTRATO + ORDER_EVENTUAL;
        public static final String GET_FALTA_BY_MATRICULA_AND_CONTRATO_PERIODO = FALTA + MATRICULA_CONTRATO + ORDER_FALTA;
    }
}
