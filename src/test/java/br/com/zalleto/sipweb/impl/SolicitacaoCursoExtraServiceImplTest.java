/*
 * Drives extra-course requests through SolicitacaoCursoExtraService. With mail enabled, saving
 * sends the manager a link whose hash later approves or rejects the request. Listings by worker
 * and by subdivision return the requests, and date checks refuse a bad period or a month closed by
 * the limit day. Each test seeds its own entity (BCE or BCF), but both write the single
 * SIPWEB_PARAMETROS row with ID 1000, which the after-each hook and a finally block set back.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoCursoExtra;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.SubdivisaoPK;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.TestDb;
import br.com.zalleto.sipweb.api.SolicitacaoCursoExtraService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SolicitacaoCursoExtraServiceImplTest {

    private final SolicitacaoCursoExtraService service = SipwebContainer.lookup(SolicitacaoCursoExtraServiceImpl.class);
    private final TrabalhadorPK pk = new TrabalhadorPK("BCE", "1");

    /**
     * Builds a request whose course starts and ends the given numbers of days from now. nova(5, 3)
     * ends before it starts and nova(-3, 3) starts in the past; both are refused below.
     */
    private SipwebSolicitacaoCursoExtra nova(int inicio, int fim) {
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(pk);
        t.setNome("Trabalhador 1");
        SipwebSolicitacaoCursoExtra s = new SipwebSolicitacaoCursoExtra();
        s.setTrabalhador(t);
        s.setNomeCurso("Gestão pública");
        s.setNomeInstituicao("Escola");
        s.setDataInicioCurso(DateUtils.addDays(new Date(), inicio));
        s.setDataTerminoCurso(DateUtils.addDays(new Date(), fim));
        return s;
    }

    /** The settings row of SolicitacoesTestData.entidade back to mails unset. */
    @AfterEach
    void restoreParams() {
        // Only the course-extra mail column is reset here; DIA_LIMITE_CURSO_EXTRA is restored by
        // its own test's finally block.
        sql("UPDATE SIPWEB_PARAMETROS SET EMAIL_SOLICITACAO_CURSO_EXTRA = NULL WHERE ID = 1000");
    }

    @Test
    void managerApprovesOrRejectsThroughTheEmailedLinks() throws Exception {
        // One free port is given both to the entity's mail settings and to the local SMTP server,
        // so sent messages reach that server.
        int porta = TestDb.freePort();
        SolicitacoesTestData.entidade("BCE", porta);
        // Gives worker BCE/1 the responsible person who is mailed the evaluation link.
        SolicitacoesTestData.comResponsavel("BCE", "1", "40404040404");
        sql("UPDATE SIPWEB_PARAMETROS SET EMAIL_SOLICITACAO_CURSO_EXTRA = 'S' WHERE ID = 1000");
        SolicitacoesTestData.Smtp smtp = new SolicitacoesTestData.Smtp(porta, "rh@pref.test", "rh", "secret");
        try {
            service.salvarSolicitacao(nova(1, 10), "/sipweb");
            service.salvarSolicitacao(nova(2, 10), "/sipweb");
            // Two saves yield two messages, in save order; the first carries the evaluation page
            // link with its hash.
            List<String> mails = smtp.mensagens();
            assertEquals(2, mails.size());
            assertTrue(mails.get(0).contains("http://localhost:8080/sipweb/avaliacaoCursoExtra.xhtml?hash="));
            assertEquals(SipwebSolicitacaoSituacao.APROVADA, service.aprovarSolicitacao(SolicitacoesTestData.hash(mails.get(0))).getSituacaoResponsavel());
            assertEquals(SipwebSolicitacaoSituacao.REJEITADA, service.rejeitarSolicitacao(SolicitacoesTestData.hash(mails.get(1))).getSituacaoResponsavel());
            // A request that was already approved cannot be rejected afterwards: the second
            // decision throws.
            assertThrows(SolicitacaoSipwebException.class, () -> service.rejeitarSolicitacao(SolicitacoesTestData.hash(mails.get(0))));
        } finally {
            smtp.stop();
        }
        // Both requests remain listed after the decisions, one approved and one rejected.
        assertEquals(2, service.getSolicitacoes(pk).size());
        Subdivisao s1 = new Subdivisao();
        s1.setSubdivisaoPK(new SubdivisaoPK("BCE", "S1"));
        // Filtering subdivision S1 by APROVADA returns only the approved request of the two.
        assertEquals(1, service.getSolicitacoes(List.of(s1), null, SipwebSolicitacaoSituacao.APROVADA, null, null).size());
        assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova(5, 3), "/sipweb"));
        assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova(-3, 3), "/sipweb"));
    }

    @Test
    void closedMonthIsNamedInTheRefusal() throws Exception {
        // Entity BCF gets port 0 because no mail is expected.
        SolicitacoesTestData.entidade("BCF", 0);
        SolicitacoesTestData.trabalhador("BCF", "1", "40404040405", null);
        // With limit day 1, a save made after that day is refused with a message that names the
        // month and the limit day.
        sql("UPDATE SIPWEB_PARAMETROS SET DIA_LIMITE_CURSO_EXTRA = 1 WHERE ID = 1000");
        try {
            SipwebSolicitacaoCursoExtra s = nova(0, 3);
            s.getTrabalhador().setTrabalhadorPK(new TrabalhadorPK("BCF", "1"));
            // In month 7, for example, the expected text reads "As solicitações para o mês 7 foram
            // encerradas no dia 1.".
            assertEquals("As solicitações para o mês " + java.time.LocalDate.now().getMonthValue() + " foram encerradas no dia 1.",
                    assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(s, "/sipweb")).getMessage());
            // The limit day itself still takes requests.
            sql("UPDATE SIPWEB_PARAMETROS SET DIA_LIMITE_CURSO_EXTRA = ? WHERE ID = 1000", java.time.LocalDate.now().getDayOfMonth());
            SipwebSolicitacaoCursoExtra noDia = nova(0, 3);
            noDia.getTrabalhador().setTrabalhadorPK(new TrabalhadorPK("BCF", "1"));
            assertEquals(SipwebSolicitacaoSituacao.PENDENTE, service.salvarSolicitacao(noDia, "/sipweb").getSituacaoRh());
        } finally {
            // Sets the limit back to 0, the value under which the other tests save.
            sql("UPDATE SIPWEB_PARAMETROS SET DIA_LIMITE_CURSO_EXTRA = 0 WHERE ID = 1000");
        }
    }
}
