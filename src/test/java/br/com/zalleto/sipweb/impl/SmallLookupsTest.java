/*
 * Covers three small services fetched from the container: CID lookup and existence check, the risk
 * factors of a work environment together with their EPIs, and a worker's per diems in a date
 * range. Each test seeds its own rows with TestDb.sql, and the per-diem test also gets a worker
 * from PericiaAdminTestData.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.PericiaAdminTestData.worker;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.AmbienteTrabalhoFatorRisco;
import br.com.zalleto.sip.persistence.entity.AmbienteTrabalhoPK;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.AmbienteTrabalhoService;
import br.com.zalleto.sipweb.api.DiariaService;
import br.com.zalleto.sipweb.impl.afastamento.CidServiceImpl;
import br.com.zalleto.sipweb.vo.ws.DiariaWsVo;
import java.sql.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class SmallLookupsTest {

    @Test
    void cidFindAndExists() {
        // UPDATE OR INSERT keeps the CID seed repeatable when the test runs again on the same
        // database.
        sql("UPDATE OR INSERT INTO CID (CODIGO, NOME) VALUES ('J11', 'Influenza')");
        CidServiceImpl cids = SipwebContainer.lookup(CidServiceImpl.class);
        assertEquals("Influenza", cids.findBy("J11").getNome());
        assertTrue(cids.doesExistBy("J11"));
        // An unknown code gives false rather than an exception.
        assertFalse(cids.doesExistBy("X00"));
    }

    @Test
    void riskFactorsWithTheirEpis() {
        sql("INSERT INTO AMBIENTE_TRABALHO_FATOR_RISCO (EMPRESA, AMBIENTE_TRABALHO, FATOR_RISCO, DESCRICAO) VALUES ('C3', 'A1', 'R1', 'Ruído')");
        // Two EPIs under the same risk factor; the service folds them into the single factor's EPI
        // list.
        sql("INSERT INTO AMBIENTE_TRABALHO_FR_EPI VALUES ('C3', 'A1', 'R1', 'Protetor auricular')");
        sql("INSERT INTO AMBIENTE_TRABALHO_FR_EPI VALUES ('C3', 'A1', 'R1', 'Abafador')");
        AmbienteTrabalhoService service = SipwebContainer.lookup(AmbienteTrabalhoServiceImpl.class);
        List<AmbienteTrabalhoFatorRisco> list = service.fatoresRiscoAndEpiByAmbiente(new AmbienteTrabalhoPK("C3", "A1"));
        assertEquals(1, list.size());
        assertEquals(2, list.get(0).getEpis().size());
        // An environment with no risk factors yields null, not an empty list.
        assertNull(service.fatoresRiscoAndEpiByAmbiente(new AmbienteTrabalhoPK("C3", "A2")));
    }

    @Test
    void perDiemsOfAWorkerInAPeriod() throws Exception {
        // The worker must exist: for an unknown registration the service throws instead of
        // returning an empty list.
        worker("C4", "40", "Davi", null);
        sql("INSERT INTO DIARIA (ID, EMPRESA, REGISTRO, DATA_INICIO, DATA_FIM, DESTINO, QUANTIDADE, VALOR) "
                + "VALUES (1, 'C4', '40', '2030-05-02', '2030-05-03', 'Capital', 2, 300)");
        // This per diem starts in July, outside the May window, and has only a start date, so it
        // must not be returned.
        sql("INSERT INTO DIARIA (ID, EMPRESA, REGISTRO, DATA_INICIO) VALUES (2, 'C4', '40', '2030-07-01')");
        DiariaService service = SipwebContainer.lookup(DiariaServiceImpl.class);
        List<DiariaWsVo> list = service.findByTrabalhadorAndPeriod(new TrabalhadorPK("C4", "40"),
                Date.valueOf("2030-05-01"), Date.valueOf("2030-05-31"));
        // Only the 2-3 May trip falls within 2030-05-01 to 2030-05-31.
        assertEquals(1, list.size());
        assertEquals("Capital", list.get(0).getDestino());
        // Registration 99 was never seeded, so the lookup raises BusinessException.
        assertThrows(BusinessException.class, () -> service.findByTrabalhadorAndPeriod(new TrabalhadorPK("C4", "99"),
                Date.valueOf("2030-05-01"), Date.valueOf("2030-05-31")));
    }
}
