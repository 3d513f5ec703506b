/*
 * Tests web time-clock punches. Each one looks the worker up by card number, checks the worker's
 * authorisation, stores the punch with an NSR and sends a confirmation by e-mail or SMS according
 * to the settings row. Local SMTP and SMS stubs capture what is sent so the message text can be
 * asserted. Further tests cover listing punches within a reference period, grouping recent punches
 * by worker or subdivision together with AFD punches, and the history PDF. Workers come from
 * PontoTestData.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.PontoTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.PontoWeb;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.SubdivisaoPK;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.ReferenciaMinVo;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.TestDb;
import br.com.zalleto.sipweb.api.PontoEletronicoService;
import br.com.zalleto.sipweb.exception.AuthorizationPontoWebException;
import br.com.zalleto.sipweb.exception.NumeroCartaoNotFoundExcepetion;
import br.com.zalleto.sipweb.stubs.SmsGatewayStub;
import br.com.zalleto.sipweb.vo.PontoOfTrabalhadorVo;
import br.com.zalleto.sipweb.vo.PontosOfTrabalhadorVo;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** Web time clock: punches by card with their confirmation, lists, recent punches by worker, history PDF. */
class PontoEletronicoServiceImplTest {

    private final PontoEletronicoService service = SipwebContainer.lookup(PontoEletronicoServiceImpl.class);

    /** A settings row below the others (getParams reads the lowest ID) saying how punches are confirmed; dropped after. */
    private static void confirmacao(String envio) {
        // This is a plain INSERT, so a leftover row with ID 0 would make it fail; every caller
        // deletes the row in a finally block.
        sql("INSERT INTO SIPWEB_PARAMETROS (ID, ENVIO_CONFIRMACAO_REP) VALUES (0, ?)", envio);
    }

    @Test
    void webPunchConfirmedByEmail() throws Exception {
        PontoTestData.trabalhador("D03", "301", "C301", "S");
        sql("UPDATE TRABALHADOR SET EMAIL = 'trab301@pref.gov.br' WHERE EMPRESA = 'D03' AND REGISTRO = '301'");
        // The entity's SMTP settings point at a local stub on a free port with authentication, and
        // the stub is given the sender, user and password it should accept.
        int porta = TestDb.freePort();
        sql("UPDATE OR INSERT INTO EMPRESA_SIPWEB (EMPRESA, EMAIL, SMTP, PORTA_SMTP, EMAIL_AUTENTICAVEL, EMAIL_USUARIO, EMAIL_SENHA) "
                + "VALUES ('D03', 'rh@pref.test', 'localhost', ?, 'S', 'rh', 'c2VjcmV0')", porta);
        SolicitacoesTestData.Smtp smtp = new SolicitacoesTestData.Smtp(porta, "rh@pref.test", "rh", "secret");
        confirmacao("EMAIL");
        try {
            // The punch should produce exactly one captured mail whose subject starts with the NSR
            // line and which names the worker and card.
            service.registrarPontoWeb(new Date(), "C301", 0, 0, "ip", 1, "WEB");
            String mail = smtp.mensagens().get(0);
            assertTrue(mail.startsWith("SIPWeb - Registro de ponto - NSR: ") && mail.contains("Trab 301") && mail.contains("C301"), mail);
        } finally {
            sql("DELETE FROM SIPWEB_PARAMETROS WHERE ID = 0");
            smtp.stop();
        }
    }

    @Test
    void webPunchConfirmedBySms() throws Exception {
        PontoTestData.trabalhador("D04", "401", "C401", "S");
        sql("UPDATE TRABALHADOR SET CELULAR = '31988887777' WHERE EMPRESA = 'D04' AND REGISTRO = '401'");
        // Port 0 lets the stub pick a free port, read back with getPort. The password column
        // receives the Base64 encoding of the plain secret given to the stub.
        SmsGatewayStub gateway = new SmsGatewayStub(0, "pref", "segredo");
        sql("UPDATE OR INSERT INTO EMPRESA_SIPWEB (EMPRESA, SMS_HOST, SMS_PORTA, SMS_USUARIO, SMS_SENHA) VALUES ('D04', 'http://localhost', ?, 'pref', ?)",
                gateway.getPort(), Base64.getEncoder().encodeToString("segredo".getBytes()));
        confirmacao("SMS");
        try {
            service.registrarPontoWeb(new Date(), "C401", 0, 0, "ip", 1, "WEB");
            // Each captured SMS is an array of phone number and message text.
            String[] sms = gateway.enviadas.get(0);
            assertEquals("31988887777", sms[0]);
            assertTrue(sms[1].startsWith("Registro de Ponto Eletrônico\nNSR: ") && sms[1].contains("Nome: Trab 401\nNúmero do Cartão: C401"), sms[1]);
        } finally {
            sql("DELETE FROM SIPWEB_PARAMETROS WHERE ID = 0");
            gateway.stop();
        }
    }

    @Test
    void webPunchByCardIsStoredAndListed() throws Exception {
        PontoTestData.trabalhador("D01", "101", "C101", "S");
        Date agora = new Date();
        service.registrarPontoWeb(agora, "C101", 1.5, 2.5, "10.0.0.1", 1, "WEB");
        // 40 × 86,400,000 ms = 3,456,000,000 ms exceeds the int range, so the L suffix is
        // required. The punch lands well outside the reference built next.
        service.registrarPontoWeb(new Date(agora.getTime() - 40 * 86_400_000L), "C101", 0, 0, "ip", 1, "WEB");

        // All four dates of the reference are the current instant, so only the punch made now
        // falls in the period.
        ReferenciaMinVo ref = new ReferenciaMinVo(1, "D01", null, null, agora, agora, agora, agora);
        List<PontoWeb> pontos = service.getRegistrosPontoWeb(new TrabalhadorPK("D01", "101"), ref);
        assertEquals(1, pontos.size());
        assertTrue(pontos.get(0).getNsr() > 0);
        assertTrue(service.getRegistrosPontosWeb().size() >= 2);
    }

    @Test
    void unknownCardAndUnauthorisedWorkerAreRefused() {
        // The order of the checks matters: an unknown card fails with the not-found exception
        // before any authorisation check, and a known card whose worker has "N" fails with the
        // authorisation exception.
        PontoTestData.trabalhador("D01", "102", "C102", "N");
        assertThrows(NumeroCartaoNotFoundExcepetion.class,
                () -> service.registrarPontoWeb(new Date(), "NAOEXISTE", 0, 0, "ip", 1, "WEB"));
        assertThrows(AuthorizationPontoWebException.class,
                () -> service.registrarPontoWeb(new Date(), "C102", 0, 0, "ip", 1, "WEB"));
    }

    @Test
    void recentPunchesGroupedByWorkerAndHistoryPdf() throws Exception {
        PontoTestData.trabalhador("D02", "201", "C201", "S");
        PontoTestData.trabalhador("D02", "202", "C202", "S");
        Date ontem = new Date(System.currentTimeMillis() - 86_400_000L);
        service.registrarPontoWeb(ontem, "C201", 0, 0, "ip", 1, "WEB");
        service.registrarPontoWeb(new Date(), "C202", 0, 0, "ip", 1, "WEB");
        // An AFD punch for worker 201 with NSR 2001 at the current time. DATA is today at
        // midnight, obtained by formatting and re-parsing through the date helper.
        sql("INSERT INTO PONTO_AFD_BATIDAS (NSR, EMPRESA, REGISTRO, DATAHORA, DATA) VALUES (2001, 'D02', '201', ?, ?)",
                new Date(), date(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new Date())));

        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(new TrabalhadorPK("D02", "201"));
        List<PontosOfTrabalhadorVo> grupos = service.findBatidasWithPontoEletronico(null, t, 3);
        // Worker 201 has the web punch from yesterday and the AFD punch, 2 in total.
        assertEquals(2, grupos.stream().mapToInt(g -> g.getBatidas().size()).sum());
        Subdivisao sub = new Subdivisao();
        sub.setSubdivisaoPK(new SubdivisaoPK("D02", "1"));
        grupos = service.findBatidasWithPontoEletronico(List.of(sub), null, 3);
        // Querying by subdivision "1" returns both workers in name order. 201's second punch is
        // the AFD one, so punches come ordered by time, yesterday's first.
        assertEquals(List.of("Trab 201", "Trab 202"), grupos.stream().map(PontosOfTrabalhadorVo::getNome).collect(Collectors.toList()));
        assertEquals(2001, grupos.get(0).getBatidas().get(1).getNsr());

        // The window runs from three days back to one day ahead and holds both of 201's punches,
        // the AFD one second.
        List<PontoOfTrabalhadorVo> historico = service.findBatidasOfTrabalhadorWithPontoEletronico("D02", "201",
                new Date(System.currentTimeMillis() - 3 * 86_400_000L), new Date(System.currentTimeMillis() + 86_400_000L));
        assertEquals(2, historico.size());
        assertEquals(2001, historico.get(1).getNsr());
        byte[] pdf = service.buildReportHistoricoOfBatida("D02", "201", new Date(), new Date(), historico);
        // ReportsTestData.text extracts the report text so the entity name, worker name and NSR
        // can be checked.
        String texto = ReportsTestData.text(pdf);
        assertTrue(texto.contains("Entidade D02") && texto.contains("Trab 201") && texto.contains("2001"), texto);
    }
}
