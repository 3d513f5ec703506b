/*
 * Checks the log web service against SIPLOG rows that point to SIPLOG_TABLE names and, optionally,
 * to a user. findBy with a dash-separated key and a log type rebuilds the stored semicolon key,
 * whose field order depends on the type, and reads only rows of that type's table. Other overloads
 * filter by entity with an action or a worker register, plus a date range. Malformed keys and
 * empty results both surface as BusinessException with fixed messages.
 */
package br.com.zalleto.sipweb.impl.ws;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.ws.WsTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.SiplogAction;
import br.com.zalleto.sip.persistence.enums.TipoLog;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.vo.ws.LogWsVo;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class LogWsServiceTest {

    @Test
    void findsLogsByKeyAndTypeByEntityAndActionAndByWorker() throws Exception {
        LogWsService service = SipwebContainer.lookup(LogWsService.class);
        // Codes 9301 to 9309 belong to this test alone, so these deletes leave everyone else's log
        // rows untouched.
        sql("DELETE FROM SIPLOG WHERE CODIGO BETWEEN 9301 AND 9309");
        sql("DELETE FROM SIPLOG_TABLE WHERE CODIGO BETWEEN 9301 AND 9309");
        sql("DELETE FROM USUARIOS WHERE CODIGO = 9301");
        sql("INSERT INTO USUARIOS (CODIGO, LOGIN, NOME) VALUES (9301, 'ana', 'Ana')");
        String[] tabelas = {"MOVTOFERIAS", "MOVTOSEFIP", "MOVTOLICPREMIO", "FALTAS"};
        String[] chaves = {"L03;000123;12;3", "L03;000123;55", "L03;000123;2;1", "L03;000123;050;10/05/2024"};
        // Row i uses code 9301+i in both tables, so each log points at its own table name; only
        // the first row gets a user.
        for (int i = 0; i < 4; i++) {
            sql("INSERT INTO SIPLOG_TABLE (CODIGO, NOME) VALUES (?, ?)", 9301 + i, tabelas[i]);
            sql("INSERT INTO SIPLOG (CODIGO, ACAO, CHAVE, DATA, HORA, USUARIO, TABELA, TEXTO) VALUES (?, 0, ?, ?, '10:00:00', ?, ?, 'X=1')",
                    9301 + i, chaves[i], date("2024-05-10"), i == 0 ? 9301 : null, 9301 + i);
        }

        // The input lists the register after the two numbers, but the stored key has it second, so
        // for FERIAS the service reorders the fields.
        LogWsVo ferias = service.findBy("L03-12-3-000123", TipoLog.FERIAS).get(0);
        assertEquals("L03;000123;12;3", ferias.getChave());
        assertEquals("Ana", ferias.getUsuario());
        // A log with no USUARIO still comes back, with a null user name instead of being dropped.
        assertNull(service.findBy("L03;000123;55", TipoLog.AFASTAMENTO).get(0).getUsuario());
        assertEquals(1, service.findBy("L03-000123-2-1", TipoLog.LICENCA_PREMIO).size());
        // For FALTA the last field is an ISO date in the input and a day/month/year date in the
        // stored key.
        assertEquals("L03;000123;050;10/05/2024", service.findBy("L03-000123-050-2024-05-10", TipoLog.FALTA).get(0).getChave());
        // Two fields are too few for a FALTA key, which gives the invalid-key message.
        assertEquals("Chave inválida.", assertThrows(BusinessException.class, () -> service.findBy("L03-1", TipoLog.FALTA)).getMessage());
        assertEquals("Não foram encontrado logs para o chave e tipo informados.", assertThrows(BusinessException.class,
                () -> service.findBy("L03-000123-050-2024-05-11", TipoLog.FALTA)).getMessage());
        // A key that exists under AFASTAMENTO finds nothing under another type, so the type
        // selects the table and does not only set the key format.
        BusinessException e = assertThrows(BusinessException.class, () -> service.findBy("L03;000123;55", TipoLog.CANCELAMENTO_FERIAS));
        assertEquals("Não foram encontrado logs para o chave e tipo informados.", e.getMessage());

        Date di = date("2024-05-01");
        Date df = date("2024-05-31");
        // Action INCLUIU matches ACAO 0, which every seeded row holds.
        List<LogWsVo> porAcao = service.findBy("L03", SiplogAction.INCLUIU, TipoLog.FERIAS, di, df);
        assertEquals(Integer.valueOf(0), porAcao.get(0).getAcao());
        // Entity and register are passed separately here and find the single log stored under the
        // AFASTAMENTO table.
        assertEquals(1, service.findBy("L03", "000123", TipoLog.AFASTAMENTO, di, df).size());
        // No row has the EXCLUIU action, and the empty result throws rather than returning an
        // empty list.
        assertThrows(BusinessException.class, () -> service.findBy("L03", SiplogAction.EXCLUIU, TipoLog.FERIAS, di, df));
    }
}
