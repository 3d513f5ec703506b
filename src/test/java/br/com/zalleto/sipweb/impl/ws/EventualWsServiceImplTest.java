/*
 * Tests how the eventual service lists, for one entity and a date window, both EVENTUAIS rows and
 * FALTAS absences in a single result. Each of the two workers gets one eventual and one absence.
 * Only worker 4's eventual and both absences fall inside the window, so the counts and the order
 * asserted below depend on these dates. Overloads narrow the list by worker key or by two numeric
 * arguments.
 */
package br.com.zalleto.sipweb.impl.ws;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.ws.WsTestData.date;
import static br.com.zalleto.sipweb.impl.ws.WsTestData.trabalhador;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.impl.ws.eventos.EventualWsServiceImpl;
import br.com.zalleto.sipweb.vo.ws.EventualResponseWsVo;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class EventualWsServiceImplTest {

    @Test
    void listsEventualsThenAbsencesOfAPeriod() {
        EventualWsServiceImpl service = SipwebContainer.lookup(EventualWsServiceImpl.class);
        WsTestData.clear("Q1", "TRABALHADOR", "EVENTOS", "EVENTUAIS", "FALTAS");
        trabalhador("Q1", "4", null, null, "1", "2020-01-01");
        trabalhador("Q1", "5", null, null, "1", "2020-01-01");
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA) VALUES ('Q1', '010', 'Hora extra', 'P')");
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA) VALUES ('Q1', '050', 'Falta', 'D')");
        sql("INSERT INTO EVENTUAIS (ID, EMPRESA, REGISTRO, EVENTO, DATA_INICIAL, QUANTIDADE) VALUES (9501, 'Q1', '4', '010', '2024-05-06', 8)");
        // Worker 5's eventual starts after the window ends, so none of the lists below contains
        // it.
        sql("INSERT INTO EVENTUAIS (ID, EMPRESA, REGISTRO, EVENTO, DATA_INICIAL, QUANTIDADE) VALUES (9502, 'Q1', '5', '010', '2024-06-06', 2)");
        sql("INSERT INTO FALTAS (EMPRESA, REGISTRO, EVENTO, DATA, DIAS) VALUES ('Q1', '4', '050', '2024-05-20', 1)");
        sql("INSERT INTO FALTAS (EMPRESA, REGISTRO, EVENTO, DATA, DIAS) VALUES ('Q1', '5', '050', '2024-05-21', 1)");
        Date di = date("2024-05-01");
        Date df = date("2024-05-31");

        List<EventualResponseWsVo> todos = service.getListBy("Q1", di, df);
        // The single eventual comes first, followed by the two absences, so eventuals are listed
        // before absences.
        assertEquals(List.of("010", "050", "050"), todos.stream().map(EventualResponseWsVo::getEventoCodigo).collect(Collectors.toList()));
        // The quantity of 8 from the EVENTUAIS row comes back as a double.
        assertEquals(8.0, todos.get(0).getQuantidade());
        // By worker key, worker 4 has one eventual and one absence inside the window, which gives
        // 2.
        assertEquals(2, service.getListBy(new TrabalhadorPK("Q1", "4"), di, df).size());
        // With the numeric arguments 5 and 1, the first entry belongs to register 5, whose only
        // row inside the window is its absence.
        assertEquals("5", service.getListBy("Q1", 5, 1, di, df).get(0).getRegistro());
    }
}
