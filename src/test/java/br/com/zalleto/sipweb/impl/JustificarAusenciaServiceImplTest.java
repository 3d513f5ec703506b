/*
 * Runs the absence-justification flow against a local mail server. A worker with a responsible
 * files a request, and the responsible is mailed a link carrying a hash. That hash approves the
 * request, which is then rejected and finally removed. SipwebParamsHelper drives the behaviour,
 * and its day limit is changed during the test. Worker 2, seeded without the responsible setup,
 * cannot file at all.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.JustificarAusencia;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.TipoJustificativaAusencia;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.TestDb;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import br.com.zalleto.sipweb.util.SipwebParamsHelper;
import java.util.Date;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;

class JustificarAusenciaServiceImplTest {

    private final JustificarAusenciaServiceImpl service = SipwebContainer.lookup(JustificarAusenciaServiceImpl.class);

    /**
     * Builds a request for employer BJA that starts 24 hours from now and ends 4 hours later, so
     * it clears a day limit of 0. Type 1 matches the row the test inserts.
     */
    private JustificarAusencia nova(String registro) {
        JustificarAusencia j = new JustificarAusencia();
        j.setEntidadeTrabalhadorCodigo("BJA");
        j.setRegistroTrabalhador(registro);
        j.setPeriodoInicio(DateUtils.addHours(new Date(), 24));
        j.setPeriodoTermino(DateUtils.addHours(new Date(), 28));
        TipoJustificativaAusencia tipo = new TipoJustificativaAusencia();
        tipo.setCodigo(1);
        tipo.setNome("Consulta médica");
        j.setTipo(tipo);
        return j;
    }

    @Test
    void justifiesAndManagerApprovesOrRejects() throws Exception {
        // A free port is picked, and the same port is given to the entity's mail settings and to
        // the SMTP test server so the two agree.
        int porta = TestDb.freePort();
        SolicitacoesTestData.entidade("BJA", porta);
        SolicitacoesTestData.comResponsavel("BJA", "1", "70707070707");
        SolicitacoesTestData.trabalhador("BJA", "2", "70707070708", null);
        sql("UPDATE OR INSERT INTO TIPO_JUSTIFICATIVA_AUSENCIA (CODIGO, NOME) VALUES (1, 'Consulta médica')");
        SipwebParamsHelper params = new SipwebParamsHelper();
        params.setEnderecoServidorWeb("localhost:8080");
        // A day limit of 0 lets a request that starts tomorrow through, and the email flag makes
        // salvarSolicitacao send the evaluation link.
        params.setDiaLimiteSolicitacaoJustificativaAusencia((short) 0);
        params.setEnviarEmailParaResponsavelAoJustificarAusencia(true);
        SolicitacoesTestData.Smtp smtp = new SolicitacoesTestData.Smtp(porta, "rh@pref.test", "rh", "secret");
        try {
            JustificarAusencia j = service.salvarSolicitacao(nova("1"), "/sipweb", params);
            // The mail holds the given context path followed by the evaluation page and a hash
            // query parameter, which SolicitacoesTestData.hash extracts for approval. Matching
            // only "Consulta m" avoids depending on how the accented character is encoded in the
            // mail.
            String mail = smtp.mensagens().get(0);
            assertTrue(mail.contains("/sipweb/avaliacaoJustificativaAusencia.xhtml?hash=") && mail.contains("Consulta m"));
            service.aprovarJustificativa(SolicitacoesTestData.hash(mail));
            Trabalhador t = new Trabalhador();
            t.setTrabalhadorPK(new TrabalhadorPK("BJA", "1"));
            assertEquals(SipwebSolicitacaoSituacao.APROVADA, service.getSolicitacoes(t).get(0).getSituacaoResponsavel());
            // Rejection uses the hash kept on the saved request, the same one that was mailed, and
            // moves the responsible's status on that request from APROVADA to REJEITADA.
            service.rejeitarSolicitacao(j.getHash());
            assertEquals(SipwebSolicitacaoSituacao.REJEITADA, service.getSolicitacoes(t).get(0).getSituacaoResponsavel());
            service.removerSolicitacao(j);
            assertTrue(service.getSolicitacoes(t).isEmpty());

            // With a one-day limit, a request that starts now is refused with
            // SolicitacaoSipwebException and no second mail is sent. The limit is then put back to
            // 0 for the last check.
            params.setDiaLimiteSolicitacaoJustificativaAusencia((short) 1);
            JustificarAusencia fechada = nova("1");
            fechada.setPeriodoInicio(new Date());
            assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(fechada, "/sipweb", params));
            assertEquals(1, smtp.mensagens().size());
            params.setDiaLimiteSolicitacaoJustificativaAusencia((short) 0);
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            smtp.stop();
        }
        // Worker 2 is refused even with the limit back at 0.
        assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova("2"), "/sipweb", params));
    }
}
