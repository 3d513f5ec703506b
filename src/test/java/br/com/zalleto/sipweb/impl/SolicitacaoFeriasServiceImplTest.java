/*
 * Tests SolicitacaoFeriasService for vacation requests. The main test seeds entity BFE with an
 * acquisition period, a movement and a closed payment reference. It then saves a request with mail
 * on, approves it through the mailed hash, checks each refusal rule, lists, edits, records the RH
 * decision and removes the request. The other two tests read acquisition periods and their
 * movements. The Trabalhador field is shared by nova and the main test, which sets its key first;
 * JUnit makes a new instance per test, so the other tests never see it.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoFerias;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.SubdivisaoPK;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.TestDb;
import br.com.zalleto.sipweb.api.SolicitacaoFeriasService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import br.com.zalleto.sipweb.util.SipwebParamsHelper;
import br.com.zalleto.sipweb.vo.SolicitacaoFeriasPeriodoVo;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;

class SolicitacaoFeriasServiceImplTest {

    private final SolicitacaoFeriasService service = SipwebContainer.lookup(SolicitacaoFeriasServiceImpl.class);
    private final Trabalhador t = new Trabalhador();

    /**
     * Parameters passed to every save: limit days 0, mail on, payment into a closed reference
     * blocked, acquisition-period selection required, and setPermitirGozoFeriasInteiroOuMetade on.
     */
    static SipwebParamsHelper params() {
        SipwebParamsHelper p = new SipwebParamsHelper();
        p.setEnderecoServidorWeb("localhost:8080");
        p.setDiaLimiteSolicitacaoFerias((short) 0);
        p.setDiaLimiteSolicitacaoLicencaPremio((short) 0);
        p.setEnviarEmailSolicitacaoFerias(true);
        p.setBloquearPagamentoFeriasReferenciaEncerrada(true);
        p.setSelecionarPeriodoAquisitivoNaSolicitacaoDeFerias(true);
        p.setPermitirGozoFeriasInteiroOuMetade(true);
        return p;
    }

    /**
     * gozoFim is gozoInicio plus dias minus 1, so dias counts both ends: nova(30, 15, ...) runs
     * from day 30 to day 44. The payment year is next year, the same year as the REFERENCIA row,
     * and a null mes leaves the month unset.
     */
    private SipwebSolicitacaoFerias nova(int inicio, int dias, Integer periodo, String mes) {
        SipwebSolicitacaoFerias s = new SipwebSolicitacaoFerias();
        s.setTrabalhador(t);
        s.setGozoInicio(DateUtils.addDays(DateUtils.truncate(new Date(), java.util.Calendar.DATE), inicio));
        s.setGozoFim(DateUtils.addDays(s.getGozoInicio(), dias - 1));
        s.setDiasAbono((short) 0);
        s.setPeriodoAquisitivoCodigo(periodo);
        s.setPagamentoAno(String.valueOf(LocalDate.now().getYear() + 1));
        s.setPagamentoMes(mes);
        return s;
    }

    @Test
    void savesWithRulesAndManagerDecidesByEmail() throws Exception {
        t.setTrabalhadorPK(new TrabalhadorPK("BFE", "1"));
        t.setNome("Trabalhador 1");
        int porta = TestDb.freePort();
        SolicitacoesTestData.entidade("BFE", porta);
        SolicitacoesTestData.comResponsavel("BFE", "1", "50505050505");
        // Period 901 is overdue, unpaid and has 30 days left, so the 15- and 14-day saves below
        // are weighed against 30.
        sql("INSERT INTO FERIAS (EMPRESA, REGISTRO, ITEM, CODIGO, AQUISINI, AQUISFIM, VENCIDO, PAGO, DIASGOZORESTANTE) "
                + "VALUES ('BFE', '1', 1, 901, '2025-01-01', '2025-12-31', 'S', 'N', 30)");
        sql("INSERT INTO MOVTOFERIAS (EMPRESA, REGISTRO, ITEM, FERIAS, CODIGO_FERIAS, GOZOINI, GOZOFIM) VALUES ('BFE', '1', 1, 901, 901, '2026-01-05', '2026-01-19')");
        String ano = String.valueOf(LocalDate.now().getYear() + 1);
        // Closes the payment reference for month 03 of next year, the month one later save
        // targets.
        sql("INSERT INTO REFERENCIA (CODIGO, EMPRESA, ANO, MES, TIPO, ENCERRADO) VALUES (90201, 'BFE', ?, '03', '1', 'S')", ano);

        SolicitacoesTestData.Smtp smtp = new SolicitacoesTestData.Smtp(porta, "rh@pref.test", "rh", "secret");
        try {
            // Accepted: 15 days on period 901, paid in month 02, whose reference is not closed.
            SipwebSolicitacaoFerias s = service.salvarSolicitacao(nova(30, 15, 901, "02"), "/sipweb", params());
            // The mailed link carries the same hash that the saved entity holds.
            assertTrue(smtp.mensagens().get(0).contains("/sipweb/avaliacaoFerias.xhtml?hash=" + s.getHash()));
            assertEquals(SipwebSolicitacaoSituacao.APROVADA, service.aprovarSolicitacao(SolicitacoesTestData.hash(smtp.mensagens().get(0))).getSituacaoResponsavel());
            // Once the request is approved, rejecting it by the same hash throws.
            assertThrows(SolicitacaoSipwebException.class, () -> service.rejeitarSolicitacao(s.getHash()));
        } finally {
            smtp.stop();
        }
        // Same start and length as the approved request, so the repeated period is refused with
        // this message.
        assertEquals("Já existe uma solicitação com este período de gozo.",
                assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova(30, 15, 901, null), "/sipweb", params())).getMessage());
        // 14 days on a period with 30 remaining is refused, while 15 passed, with
        // setPermitirGozoFeriasInteiroOuMetade on.
        assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova(60, 14, 901, null), "/sipweb", params()));
        // Without an acquisition period the save is refused while
        // setSelecionarPeriodoAquisitivoNaSolicitacaoDeFerias is true.
        assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova(60, 15, null, null), "/sipweb", params()));
        // Month 03 of next year is the closed reference, so payment there is refused.
        assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova(60, 15, 901, "03"), "/sipweb", params()));

        List<SipwebSolicitacaoFerias> lista = service.getSolicitacoes(t);
        assertEquals(1, lista.size());
        Subdivisao s1 = new Subdivisao();
        s1.setSubdivisaoPK(new SubdivisaoPK("BFE", "S1"));
        assertEquals(1, service.getSolicitacoes(List.of(s1), null, null, SipwebSolicitacaoSituacao.APROVADA, null, null).size());
        // An edit that keeps its payment month is saved.
        SipwebParamsHelper semEmail = params();
        semEmail.setEnviarEmailSolicitacaoFerias(false);
        // Saving the listed request again with mail off returns it still PENDENTE for RH.
        assertEquals(SipwebSolicitacaoSituacao.PENDENTE, service.salvarSolicitacao(lista.get(0), "/sipweb", semEmail).getSituacaoRh());
        lista.get(0).setSituacaoRh(SipwebSolicitacaoSituacao.APROVADA);
        // salvarSolicitacaoResponsavel stores the RH status set on the object, which the reload
        // then confirms.
        service.salvarSolicitacaoResponsavel(lista.get(0));
        assertEquals(SipwebSolicitacaoSituacao.APROVADA, service.getSolicitacoes(t).get(0).getSituacaoRh());
        service.removerSolicitacao(lista.get(0));
        assertTrue(service.getSolicitacoes(t).isEmpty());
    }

    @Test
    void acquisitionPeriodsAndMovements() {
        // Entity BFP gets port 0 because no mail is sent here.
        SolicitacoesTestData.entidade("BFP", 0);
        SolicitacoesTestData.trabalhador("BFP", "1", "50505050506", null);
        // One unpaid period (902, 20 days left) with a movement, and one paid period (903, 0 days
        // left).
        sql("INSERT INTO FERIAS (EMPRESA, REGISTRO, ITEM, CODIGO, AQUISINI, AQUISFIM, VENCIDO, PAGO, DIASGOZORESTANTE) "
                + "VALUES ('BFP', '1', 1, 902, '2024-01-01', '2024-12-31', 'S', 'N', 20)");
        sql("INSERT INTO MOVTOFERIAS (EMPRESA, REGISTRO, ITEM, FERIAS, CODIGO_FERIAS, GOZOINI, GOZOFIM) VALUES ('BFP', '1', 1, 902, 902, '2025-01-05', '2025-01-14')");
        sql("INSERT INTO FERIAS (EMPRESA, REGISTRO, ITEM, CODIGO, AQUISINI, AQUISFIM, VENCIDO, PAGO, DIASGOZORESTANTE) "
                + "VALUES ('BFP', '1', 2, 903, '2023-01-01', '2023-12-31', 'S', 'S', 0)");
        // With true the paid period is included, giving both; with false only the unpaid 902
        // remains.
        assertEquals(2, service.getPeriodosAquisitivos("50505050506", true, "", false).size());
        List<SolicitacaoFeriasPeriodoVo> naoPagos = service.getPeriodosAquisitivos("50505050506", false, "", false);
        assertEquals(1, naoPagos.size());
        SolicitacaoFeriasPeriodoVo p = naoPagos.get(0);
        assertEquals(902, p.getCodigo());
        assertEquals(Short.valueOf((short) 20), p.getDiasgozorestante());
        assertTrue(p.getVencido());
        // The period's gozoFim equals the end of its MOVTOFERIAS movement.
        assertEquals(java.sql.Date.valueOf("2025-01-14"), p.getGozoFim());
        assertEquals(1, service.getMovimentosDeFerias(902).size());
    }

    @Test
    void movementsOfAPeriodComeBackByItsCode() {
        SolicitacoesTestData.entidade("BFM", 0);
        SolicitacoesTestData.trabalhador("BFM", "1", "50505050507", null);
        sql("INSERT INTO FERIAS (EMPRESA, REGISTRO, ITEM, CODIGO, AQUISINI, AQUISFIM, VENCIDO, PAGO, DIASGOZORESTANTE) "
                + "VALUES ('BFM', '1', 1, 904, '2024-01-01', '2024-12-31', 'S', 'N', 10)");
        // Both movements have FERIAS = 1 and CODIGO_FERIAS = 904. The lookup by period code 904
        // has to find both, so it matches CODIGO_FERIAS and not FERIAS.
        sql("INSERT INTO MOVTOFERIAS (EMPRESA, REGISTRO, ITEM, FERIAS, CODIGO_FERIAS, GOZOINI, GOZOFIM) VALUES ('BFM', '1', 1, 1, 904, '2025-01-05', '2025-01-14')");
        sql("INSERT INTO MOVTOFERIAS (EMPRESA, REGISTRO, ITEM, FERIAS, CODIGO_FERIAS, GOZOINI, GOZOFIM) VALUES ('BFM', '1', 2, 1, 904, '2025-07-01', '2025-07-10')");
        // The code is read from the period list and not hard-coded, so the list and the movement
        // lookup have to agree.
        int codigo = service.getPeriodosAquisitivos("50505050507", false, "", false).get(0).getCodigo();
        assertEquals(2, service.getMovimentosDeFerias(codigo).size());
    }
}
