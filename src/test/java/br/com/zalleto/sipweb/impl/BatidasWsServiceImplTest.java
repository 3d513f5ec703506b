/*
 * Exercises the punch web service against the test database. Punches are saved either by worker
 * registration or by card number. They are then read back by NSR, as the latest punches of a
 * worker, and by card over a date range. Each test seeds its own worker with a distinct
 * registration under entity D05, so tests do not see each other's punches. The refusal tests also
 * count PONTO_WEB rows to show that a refused punch leaves nothing stored.
 */
package br.com.zalleto.sipweb.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.TestDb;
import br.com.zalleto.sipweb.api.BatidasWsService;
import br.com.zalleto.sipweb.vo.ws.BatidaExternaWsVo;
import br.com.zalleto.sipweb.vo.ws.BatidaWsVo;
import java.text.ParseException;
import java.util.List;
import org.junit.jupiter.api.Test;

class BatidasWsServiceImplTest {

    private final BatidasWsService service = SipwebContainer.lookup(BatidasWsServiceImpl.class);

    /**
     * Builds a web punch for the given registration. dataReferencia is the first ten characters of
     * dataHora, so "10-03-2026 08:00" gives "10-03-2026".
     */
    private BatidaWsVo batida(String registro, String dataHora) {
        return BatidaWsVo.builder().entidadeCodigo("D05").registro(registro).dataHora(dataHora)
                .dataReferencia(dataHora.substring(0, 10)).tipoBatida(1).ip("10.0.0.1").latitude(1.5).longitude(2.5)
                .tipoColetor(BatidaWsVo.TipoColetor.WEB).build();
    }

    @Test
    void savesAndReadsPunchesOfTheWebService() throws Exception {
        PontoTestData.trabalhador("D05", "501", "C501", "S");
        // save returns the NSR of the stored punch, which is used below to read that punch back.
        int nsr = service.save(batida("501", "10-03-2026 08:00"));
        service.save(batida("501", "10-03-2026 12:00"));

        assertEquals("10-03-2026 08:00", service.findBy(nsr).getDataHora());
        // With a limit of 1 the 12:00 punch comes back rather than the 08:00 one, so the newest
        // punch is listed first.
        List<BatidaWsVo> ultimas = service.findLastsBy(new TrabalhadorPK("D05", "501"), 1);
        assertEquals("10-03-2026 12:00", ultimas.get(0).getDataHora());
        List<BatidaExternaWsVo> porCartao = service.findBatidasOfTrabalhadorByPeriodo("C501",
                PontoTestData.date("01/03/2026"), PontoTestData.date("31/03/2026"));
        assertEquals(2, porCartao.size());
        assertEquals("C501", porCartao.get(0).getNumeroCartao());
    }

    @Test
    void savesPunchByCardForItsWorkerAndRefusesUnknownCardWorkerOrNsr() throws Exception {
        PontoTestData.trabalhador("D05", "503", "C503", "S");
        BatidaExternaWsVo externa = new BatidaExternaWsVo();
        externa.setNumeroCartao("C503");
        externa.setDataHora("11-03-2026 07:55");
        externa.setDataReferencia("11-03-2026");
        externa.setTipoBatida(1);
        int nsr = service.savePorCartaoPonto(externa);
        assertEquals("11-03-2026 07:55", service.findBy(nsr).getDataHora());
        assertEquals(1, service.findBatidasOfTrabalhadorByPeriodo("C503",
                PontoTestData.date("01/03/2026"), PontoTestData.date("31/03/2026")).size());

        // Card C599 belongs to no seeded worker, and registration 599 below is likewise unknown.
        externa.setNumeroCartao("C599");
        assertThrows(BusinessException.class, () -> service.savePorCartaoPonto(externa));
        assertThrows(BusinessException.class, () -> service.save(batida("599", "10-03-2026 08:00")));
        // An NSR with no punch surfaces as ClassNotFoundException, not as BusinessException.
        assertThrows(ClassNotFoundException.class, () -> service.findBy(-1));
    }

    @Test
    void refusesPunchWithBlankDateAndStoresNothing() {
        PontoTestData.trabalhador("D05", "504", "C504", "S");
        BatidaWsVo semData = batida("504", "10-03-2026 08:00");
        // A date of a single space is treated as missing, not as a malformed date, and gets the
        // required-data message.
        semData.setDataHora(" ");
        assertEquals("Dados obrigatórios ausentes no request informado.",
                assertThrows(BusinessException.class, () -> service.save(semData)).getMessage());
        assertEquals(0, TestDb.count("SELECT COUNT(*) FROM PONTO_WEB WHERE REGISTRO = '504'"));
    }

    @Test
    void refusesPunchWithImpossibleDateAndStoresNothing() {
        PontoTestData.trabalhador("D05", "505", "C505", "S");
        // An impossible calendar date fails with ParseException instead of being accepted, and the
        // count then shows no row was written.
        assertThrows(ParseException.class, () -> service.save(batida("505", "31-02-2026 08:00")));
        assertEquals(0, TestDb.count("SELECT COUNT(*) FROM PONTO_WEB WHERE REGISTRO = '505'"));
    }
}
