/*
 * Runs the premium-leave request service end to end against the test database. Each test seeds its
 * own entity code (BLP, BLR or BLQ) through SolicitacoesTestData and then calls the service. The
 * mail test starts a GreenMail server on the entity's SMTP port. It reads the evaluation link from
 * the message and uses that link's hash to reject, and then to try to approve, the request. The
 * service instance and the worker key pk are shared by the nova helper and the queries. The
 * after-each hook clears the mail flag on settings row 1000, which the mail test switches on and
 * off.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.LicencaPremioPK;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoLicencaPremio;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.entity.Unidade;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.TestDb;
import br.com.zalleto.sipweb.api.SolicitacaoLicencaPremioService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import br.com.zalleto.sipweb.util.SipwebParamsHelper;
import br.com.zalleto.sipweb.vo.SolicitacaoLicencaPremioPeriodoVo;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SolicitacaoLicencaPremioServiceImplTest {

    private final SolicitacaoLicencaPremioService service = SipwebContainer.lookup(SolicitacaoLicencaPremioServiceImpl.class);
    private final TrabalhadorPK pk = new TrabalhadorPK("BLP", "1");

    /**
     * Builds an unsaved request for worker pk. Enjoyment starts inicio days after today's midnight
     * and ends fim - inicio days after that start. For example, nova(10, 39) starts in 10 days and
     * ends on day 39, a span of 29 days. Truncating to the date makes two calls with the same
     * numbers give equal dates, which the duplicate-period check below needs. nova(10, 5) gives an
     * end five days before the start.
     */
    private SipwebSolicitacaoLicencaPremio nova(int inicio, int fim) {
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(pk);
        t.setNome("Trabalhador 1");
        SipwebSolicitacaoLicencaPremio s = new SipwebSolicitacaoLicencaPremio();
        s.setTrabalhador(t);
        s.setGozoInicio(DateUtils.addDays(DateUtils.truncate(new Date(), java.util.Calendar.DATE), inicio));
        s.setGozoFim(DateUtils.addDays(s.getGozoInicio(), fim - inicio));
        s.setPeriodoAquisitivoId(1);
        return s;
    }

    /** The settings row of SolicitacoesTestData.entidade back to mails unset. */
    @AfterEach
    void restoreParams() {
        // Settings row 1000 is shared by every test that calls entidade, so leaving the flag at
        // 'S' would make later saves try to send mail.
        sql("UPDATE SIPWEB_PARAMETROS SET EMAIL_SOLICITACAO_FERIAS = NULL WHERE ID = 1000");
    }

    @Test
    void savesAndManagerRejectsByEmail() throws Exception {
        // The same port goes into the entity's mail account and into the GreenMail server, so the
        // service's mail reaches the test server.
        int porta = TestDb.freePort();
        SolicitacoesTestData.entidade("BLP", porta);
        SolicitacoesTestData.comResponsavel("BLP", "1", "60606060606");
        // With the flag at 'S', saving a request mails the worker's manager, who comes from
        // subdivision S1 seeded just above.
        sql("UPDATE SIPWEB_PARAMETROS SET EMAIL_SOLICITACAO_FERIAS = 'S' WHERE ID = 1000");
        sql("UPDATE OR INSERT INTO UNIDADE (CODIGO, NOMEUNIDADE) VALUES ('U1', 'Unidade 1')");
        // Putting the worker in unit U1 is what lets the unit-filtered query further down find the
        // request.
        sql("UPDATE TRABALHADOR SET DEPDESPESA = 'U1' WHERE EMPRESA = 'BLP' AND REGISTRO = '1'");
        // The server must be running before the save; the finally block stops it even when an
        // assertion fails, which frees the port.
        SolicitacoesTestData.Smtp smtp = new SolicitacoesTestData.Smtp(porta, "rh@pref.test", "rh", "secret");
        try {
            // The first received message must carry the evaluation page under the given context
            // path, followed by its hash.
            service.salvarSolicitacao(nova(10, 39), "/sipweb", SolicitacaoFeriasServiceImplTest.params());
            String mail = smtp.mensagens().get(0);
            assertTrue(mail.contains("/sipweb/avaliacaoLicencaPremio.xhtml?hash="));
            // Rejecting through the mailed hash sets the manager's situation to REJEITADA.
            // Approving the same hash afterwards throws, so a decided request cannot be decided
            // again.
            assertEquals(SipwebSolicitacaoSituacao.REJEITADA, service.rejeitarSolicitacao(SolicitacoesTestData.hash(mail)).getSituacaoResponsavel());
            assertThrows(SolicitacaoSipwebException.class, () -> service.aprovarSolicitacao(SolicitacoesTestData.hash(mail)));
        } finally {
            smtp.stop();
        }
        // Mail is turned off because the SMTP server is already stopped, and the saves that follow
        // must not depend on it.
        sql("UPDATE SIPWEB_PARAMETROS SET EMAIL_SOLICITACAO_FERIAS = 'N' WHERE ID = 1000");
        // These are the same dates as the request already stored, so the save is refused with the
        // duplicate-period message.
        assertEquals("Já existe uma solicitação com este período de gozo.", assertThrows(SolicitacaoSipwebException.class,
                () -> service.salvarSolicitacao(nova(10, 39), "/sipweb", SolicitacaoFeriasServiceImplTest.params())).getMessage());
        // The end falls five days before the start; only the exception type is checked here, not
        // its message.
        assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova(10, 5), "/sipweb", SolicitacaoFeriasServiceImplTest.params()));

        List<SipwebSolicitacaoLicencaPremio> lista = service.getSolicitacoes(pk);
        assertEquals(1, lista.size());
        Unidade u = new Unidade();
        u.setCodigo("U1");
        // The query filters by unit U1 and situation REJEITADA, with the remaining filters null,
        // and finds the one stored request.
        assertEquals(1, service.getSolicitacoes(null, List.of(u), null, SipwebSolicitacaoSituacao.REJEITADA, null, null).size());
        // An edit that keeps its dates is saved.
        assertEquals(SipwebSolicitacaoSituacao.PENDENTE, service.salvarSolicitacao(lista.get(0), "/sipweb", SolicitacaoFeriasServiceImplTest.params()).getSituacaoResponsavel());
        lista.get(0).setSituacaoRh(SipwebSolicitacaoSituacao.APROVADA);
        // The RH situation set on the entity is persisted through salvarSolicitacaoResponsavel and
        // read back from a fresh query.
        service.salvarSolicitacaoResponsavel(lista.get(0));
        assertEquals(SipwebSolicitacaoSituacao.APROVADA, service.getSolicitacoes(pk).get(0).getSituacaoRh());
        service.removerSolicitacao(lista.get(0));
        assertTrue(service.getSolicitacoes(pk).isEmpty());
    }

    @Test
    void defaultDayLimitFitsAShortPaymentMonth() throws Exception {
        // Port 0 and no mail flag: the after-each hook has left the flag unset, so this save sends
        // nothing.
        SolicitacoesTestData.entidade("BLR", 0);
        SolicitacoesTestData.trabalhador("BLR", "1", "60606060608", null);
        SipwebSolicitacaoLicencaPremio s = nova(40, 69);
        s.getTrabalhador().setTrabalhadorPK(new TrabalhadorPK("BLR", "1"));
        // February of next year is the shortest payment month, and a future year keeps the date
        // ahead of today.
        s.setPagamentoAno(String.valueOf(java.time.LocalDate.now().getYear() + 1));
        s.setPagamentoMes("02");
        // The helper carries only the web server address and no day limit, so the save runs on the
        // service's default limit, which must still fit February.
        SipwebParamsHelper semLimite = new SipwebParamsHelper();
        semLimite.setEnderecoServidorWeb("localhost:8080");
        assertEquals(SipwebSolicitacaoSituacao.PENDENTE, service.salvarSolicitacao(s, "/sipweb", semLimite).getSituacaoRh());
    }

    @Test
    void periodsAndMovements() {
        SolicitacoesTestData.entidade("BLQ", 0);
        SolicitacoesTestData.trabalhador("BLQ", "1", "60606060607", null);
        // Acquisition period item 1 has 60 remaining days; the movement refers to it through
        // ITEMLICENCAPREMIO = 1.
        sql("INSERT INTO LICENCAPREMIO (EMPRESA, REGISTRO, ITEM, AQUISINI, AQUISFIM, DIASGOZORESTANTE) VALUES ('BLQ', '1', 1, '2020-01-01', '2024-12-31', 60)");
        sql("INSERT INTO MOVTOLICPREMIO (EMPRESA, REGISTRO, ITEM, ITEMLICENCAPREMIO, GOZOINI, GOZOFIM) VALUES ('BLQ', '1', 1, 1, '2025-03-01', '2025-03-30')");
        // Periods are found by the worker's CPF, while movements are found by the period key
        // (entity, registro, item).
        SolicitacaoLicencaPremioPeriodoVo p = service.getPeriodosAquisitivos("60606060607").get(0);
        assertEquals(Short.valueOf((short) 60), p.getDiasGozoRestante());
        assertEquals(1, service.getMovimentosDeLicencasPremios(new LicencaPremioPK("BLQ", "1", 1)).size());
    }
}
