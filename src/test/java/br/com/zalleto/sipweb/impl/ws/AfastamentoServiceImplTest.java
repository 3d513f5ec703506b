/*
 * Checks that the absence lookup for one worker returns the leaves overlapping a reference period,
 * with cause, kind and situation each rendered as code and name. Four leaves are seeded for entity
 * EA, and only two must come back.
 */
package br.com.zalleto.sipweb.impl.ws;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.ws.WsTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.ws.AfastamentoService;
import br.com.zalleto.sipweb.vo.ws.pressem.AfastamentoVo;
import java.util.Comparator;
import java.util.List;
import org.junit.jupiter.api.Test;

class AfastamentoServiceImplTest {

    @Test
    void listsAbsencesTouchingTheReferencePeriod() {
        WsTestData.clear("EA", "MOVTOSEFIP", "SEFIP_REDUZIDO");
        sql("DELETE FROM CAUSAS WHERE CODIGO = '92'");
        sql("INSERT INTO CAUSAS (CODIGO, NOME) VALUES ('92', 'Acidente')");
        sql("INSERT INTO SEFIP_REDUZIDO (EMPRESA, CODIGO, NOME) VALUES ('EA', 6, 'Licenca')");
        String sql = "INSERT INTO MOVTOSEFIP (ID, EMPRESA, REGISTRO, DTINICIO, DTFIM, CAUSA, SITUACAO, CODIGO_AFASTAMENTO) VALUES (?, 'EA', ?, ?, ?, '92', ?, 6)";
        // 9601 runs from 20 April to 5 May and overlaps May, and 9602 has no end and stays open;
        // 9603 ends in March and 9604 belongs to G8, so both are left out.
        sql(sql, 9601, "G9", date("2024-04-20"), date("2024-05-05"), "5");
        sql(sql, 9602, "G9", date("2024-03-01"), null, "2");
        sql(sql, 9603, "G9", date("2024-03-01"), date("2024-03-10"), "2");
        sql(sql, 9604, "G8", date("2024-05-02"), date("2024-05-03"), "2");

        AfastamentoService service = SipwebContainer.lookup(AfastamentoServiceImpl.class);
        List<AfastamentoVo> l = service.findListBy("G9", date("2024-05-01"), date("2024-05-31"));
        // Sorted by start date, 9602 (1 March) comes first and 9601 second.
        l.sort(Comparator.comparing(AfastamentoVo::getDataInicio));
        assertEquals(2, l.size());
        assertEquals("92 - Acidente", l.get(0).getRais());
        assertEquals("6 - Licenca", l.get(0).getAfastamento());
        assertEquals("2 - Afastado", l.get(0).getSituacao());
        // 15 is the span from 20 April to 5 May of leave 9601.
        assertEquals(Integer.valueOf(15), l.get(1).getQuantidadeDiasAfastados());
    }
}
