/*
 * Integration test of the audit service. It seeds two audit rows in SIPLOG through plain JDBC,
 * then checks lookups by key, by worker and event, by entity and period with and without paging,
 * and by registro. Last, it checks how named values are read out of an audit text.
 */
package br.com.zalleto.sip.business.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.PontoTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.zalleto.sip.business.api.SipLogService;
import br.com.zalleto.sip.persistence.entity.SiplogAction;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.enums.TipoLog;
import br.com.zalleto.sipweb.SipwebContainer;
import org.junit.jupiter.api.Test;

class SipLogServiceImplTest {

    private final SipLogService service = SipwebContainer.lookup(SipLogServiceImpl.class);

    @Test
    void auditEntriesAreFoundAndTheirValuesRead() {
        // UPDATE OR INSERT ... MATCHING keeps reruns from failing on table 904 already existing;
        // the lookup by the name FALTAS reaches the rows through it.
        sql("UPDATE OR INSERT INTO SIPLOG_TABLE (CODIGO, NOME) VALUES (904, 'FALTAS') MATCHING (CODIGO)");
        // One line per field, in one of three forms: NAME=value, NAME -> Mantido=value, or NAME ->
        // Velho=old -> Novo=new.
        String texto = "EMPRESA -> Mantido=D16\nREGISTRO=1601\nEVENTO=70 - Falta\nHORAS_LANCTO -> Velho=8:00 -> Novo=4:00";
        sql("INSERT INTO SIPLOG (CODIGO, ACAO, CHAVE, DATA, TABELA, TEXTO) VALUES (1601, 2, 'D16;1601;70;02/03/2026', ?, 904, ?)", date("02/03/2026"), texto);
        // A second row on another day under the same entity gives the period query two rows to
        // page through.
        sql("INSERT INTO SIPLOG (CODIGO, ACAO, CHAVE, DATA, TABELA, TEXTO) VALUES (1602, 2, 'D16;1602;70;03/03/2026', ?, 904, 'x')", date("03/03/2026"));

        assertEquals(1, service.findBy("D16;1601;70;02/03/2026", "FALTAS").size());
        assertEquals("D16;1601;70;02/03/2026", service.findChaveBy(new TrabalhadorPK("D16", "1601"), "70", date("02/03/2026")));
        // Event 71 has no audit row for that worker and day, so no key is found.
        assertNull(service.findChaveBy(new TrabalhadorPK("D16", "1601"), "71", date("02/03/2026")));
        // Both rows fall inside the period, so with no paging the result has 2 entries; with 1 and
        // 1 on the next line, the single row returned is the one for 1602.
        assertEquals(2, service.findBy("D16", SiplogAction.ALTEROU, TipoLog.FALTA, date("01/03/2026"), date("31/03/2026"), null, null).size());
        assertEquals("D16;1602;70;03/03/2026", service.findBy("D16", SiplogAction.ALTEROU, TipoLog.FALTA, date("01/03/2026"), date("31/03/2026"), 1, 1).get(0).getChave());
        // Filtering by registro 1602 leaves only that row.
        assertEquals(1, service.findBy("D16", "1602", TipoLog.FALTA, date("01/03/2026"), date("31/03/2026")).size());

        // For a changed field the value read is the new one, 4:00, not the old 8:00.
        assertEquals("4:00", service.getValorOfLog("HORAS_LANCTO", texto, null));
        // With "\\b" as the third argument, the line "70 - Falta" yields only 70.
        assertEquals("70", service.getValorOfLog("EVENTO", texto, "\\b"));
        assertEquals("D16", service.getValorMantidoOfLog("EMPRESA", texto, null));
        // getValorMantidoOfLog also reads a plain NAME=value line, as REGISTRO shows.
        assertEquals("1601", service.getValorMantidoOfLog("REGISTRO", texto, null));
        // A field absent from the text gives null rather than an exception.
        assertNull(service.getValorOfLog("DATA", texto, null));
    }
}
