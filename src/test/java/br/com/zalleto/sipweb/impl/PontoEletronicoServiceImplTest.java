package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.impl.PontoTestData.date;
import static br.com.zalleto.sipweb.impl.PontoTestData.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.PontoWeb;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.ReferenciaMinVo;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.PontoEletronicoService;
import br.com.zalleto.sipweb.exception.AuthorizationPontoWebException;
import br.com.zalleto.sipweb.exception.NumeroCartaoNotFoundExcepetion;
import br.com.zalleto.sipweb.vo.PontoOfTrabalhadorVo;
import br.com.zalleto.sipweb.vo.PontosOfTrabalhadorVo;
import java.util.Date;
import java.util.List;
import javax.naming.NamingException;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** The bean is built once area B's SmsUtils is in the build; until then these tests are skipped. */
class PontoEletronicoServiceImplTest {

    private static PontoEletronicoService service() {
        try {
            return (PontoEletronicoService) SipwebContainer.get().getContext().lookup("java:global/sipweb/PontoEletronicoServiceImpl");
        } catch (NamingException e) {
            Assumptions.abort("PontoEletronicoServiceImpl is not in the build yet");
            return null;
        }
    }

    @Test
    void webPunchByCardIsStoredAndListed() throws Exception {
        PontoEletronicoService service = service();
        PontoTestData.trabalhador("D01", "101", "C101", "S");
        Date agora = new Date();
        service.registrarPontoWeb(agora, "C101", 1.5, 2.5, "10.0.0.1", 1, "WEB");

        ReferenciaMinVo ref = new ReferenciaMinVo(1, "D01", null, null, agora, agora, agora, agora);
        List<PontoWeb> pontos = service.getRegistrosPontoWeb(new TrabalhadorPK("D01", "101"), ref);
        assertEquals(1, pontos.size());
        assertTrue(pontos.get(0).getNsr() > 0);
        assertTrue(service.getRegistrosPontosWeb().size() >= 1);
    }

    @Test
    void unknownCardAndUnauthorisedWorkerAreRefused() {
        PontoEletronicoService service = service();
        PontoTestData.trabalhador("D01", "102", "C102", "N");
        assertThrows(NumeroCartaoNotFoundExcepetion.class,
                () -> service.registrarPontoWeb(new Date(), "NAOEXISTE", 0, 0, "ip", 1, "WEB"));
        assertThrows(AuthorizationPontoWebException.class,
                () -> service.registrarPontoWeb(new Date(), "C102", 0, 0, "ip", 1, "WEB"));
    }

    @Test
    void recentPunchesGroupedByWorkerAndHistoryPdf() throws Exception {
        PontoEletronicoService service = service();
        PontoTestData.trabalhador("D02", "201", "C201", "S");
        PontoTestData.trabalhador("D02", "202", "C202", "S");
        Date ontem = new Date(System.currentTimeMillis() - 86_400_000L);
        service.registrarPontoWeb(ontem, "C201", 0, 0, "ip", 1, "WEB");
        service.registrarPontoWeb(new Date(), "C202", 0, 0, "ip", 1, "WEB");
        exec("INSERT INTO PONTO_AFD_BATIDAS (NSR, EMPRESA, REGISTRO, DATAHORA, DATA) VALUES (2001, 'D02', '201', ?, ?)",
                new Date(), date(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new Date())));

        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(new TrabalhadorPK("D02", "201"));
        List<PontosOfTrabalhadorVo> grupos = service.findBatidasWithPontoEletronico(null, t, 3);
        assertEquals(2, grupos.stream().mapToInt(g -> g.getBatidas().size()).sum());

        List<PontoOfTrabalhadorVo> historico = service.findBatidasOfTrabalhadorWithPontoEletronico("D02", "201",
                new Date(System.currentTimeMillis() - 3 * 86_400_000L), new Date(System.currentTimeMillis() + 86_400_000L));
        assertEquals(2, historico.size());
        assertEquals(2001, historico.get(1).getNsr());
        byte[] pdf = service.buildReportHistoricoOfBatida("D02", "201", new Date(), new Date(), historico);
        assertEquals("%PDF", new String(pdf, 0, 4));
    }
}
