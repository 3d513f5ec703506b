/*
 * Exercises the event web service for one entity. It covers the short list of event codes, the
 * subset of eventual events and single lookups inside it, the full event lookup, and the movements
 * of a payroll reference filtered by event or by classification. Three events with natures P, D
 * and V and two movements of worker 7 in reference 9701 are seeded, and every count below depends
 * on that exact set.
 */
package br.com.zalleto.sipweb.impl.ws;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.ws.WsTestData.trabalhador;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sip.persistence.entity.EventoPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.impl.ws.eventos.EventoWsServiceImpl;
import br.com.zalleto.sipweb.vo.ws.EventoMinWsVo;
import br.com.zalleto.sipweb.vo.ws.EventoWsVo;
import br.com.zalleto.sipweb.vo.ws.MovimentoWsVo;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class EventoWsServiceImplTest {

    /**
     * Set when JUnit builds the test instance, so the lookup happens before the test body clears
     * and seeds data.
     */
    private final EventoWsServiceImpl service = SipwebContainer.lookup(EventoWsServiceImpl.class);

    @Test
    void listsEventsEventualEventsAndMovementsOfAReference() {
        // Removes this entity's rows from every table the test seeds, so the counts below hold on
        // a rerun.
        WsTestData.clear("V1", "EVENTOS", "MOVIMENTO", "REFERENCIA", "TRABALHADOR");
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA, CLASSIFICACAO) VALUES ('V1', '001', 'Salario', 'P', '00')");
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA, CLASSIFICACAO) VALUES ('V1', '050', 'Faltas', 'D', '07')");
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA, CLASSIFICACAO) VALUES ('V1', '900', 'Base INSS', 'V', '10')");
        trabalhador("V1", "7", null, null, "1", "2020-01-01");
        // The movement queries below find this reference by entity, year, month and type strings,
        // never by its code 9701.
        sql("INSERT INTO REFERENCIA (CODIGO, EMPRESA, ANO, MES, TIPO) VALUES (9701, 'V1', '2024', '05', '1')");
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, EVENTO, QTDE, VALOR, CLASSIFICACAO) VALUES (97011, 'V1', '7', 9701, '001', 30, 3000, '00')");
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, EVENTO, QTDE, VALOR, CLASSIFICACAO) VALUES (97012, 'V1', '7', 9701, '050', 2, 200, '07')");

        // All three events appear in the short list, including the one with nature 'V' and
        // classification '10'.
        assertEquals(List.of("001", "050", "900"), service.getListMinBy("V1").stream().map(EventoMinWsVo::getCodigo).collect(Collectors.toList()));
        // Two of the three count as eventual; the throw below shows that '900' is the one left
        // out, and that looking it up singly fails instead of returning null.
        assertEquals(2, service.getListEventuaisBy("V1").size());
        assertEquals("Faltas", service.getEventuaisBy(new EventoPK("V1", "050")).getNome());
        assertThrows(Exception.class, () -> service.getEventuaisBy(new EventoPK("V1", "900")));
        EventoWsVo evento = service.getBy(new EventoPK("V1", "900"));
        assertEquals("V", evento.getNatureza());
        assertEquals("10", evento.getClassificacao());

        // Event '001' with no classification keeps only movement 97011, valued 3000.
        List<MovimentoWsVo> porEvento = service.getListMovimentoBy("V1", "2024", "05", "1", "001", null);
        assertEquals(1, porEvento.size());
        assertEquals(3000.0, porEvento.get(0).getValor());
        // Classification '07' alone finds movement 97012, whose event name comes from EVENTOS.
        assertEquals("Faltas", service.getListMovimentoBy("V1", "2024", "05", "1", null, "07").get(0).getEventoNome());
    }
}
