/*
 * Runs excused-absence requests through SolicitacaoFaltaAbonadaService in one long test whose
 * steps depend on each other. Two requests are decided through mailed hash links and the rejected
 * one is removed. Counts and quotas are then read, a request is launched straight into FALTAS, and
 * a January FALTAS row is added by SQL. The year's history is then listed and printed to a PDF.
 * The steps share entity BFA, worker BFA/1 and parameter row 1000, whose mail flag the after-each
 * hook clears.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoFaltaAbonada;
import br.com.zalleto.sip.persistence.entity.SipwebSolicitacaoSituacao;
import br.com.zalleto.sip.persistence.entity.Subdivisao;
import br.com.zalleto.sip.persistence.entity.SubdivisaoPK;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sip.persistence.vo.EntidadeMinVo;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.TestDb;
import br.com.zalleto.sipweb.api.SolicitacaoFaltaAbonadaService;
import br.com.zalleto.sipweb.exception.SolicitacaoSipwebException;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Excused-absence requests: decided by e-mail links, quotas, direct launch into FALTAS, yearly history and its PDF. */
class SolicitacaoFaltaAbonadaServiceImplTest {

    private final SolicitacaoFaltaAbonadaService service = SipwebContainer.lookup(SolicitacaoFaltaAbonadaServiceImpl.class);
    private final TrabalhadorPK pk = new TrabalhadorPK("BFA", "1");

    /**
     * Dates the request today plus dias, truncated to midnight so that equal calls give equal
     * dates. The worker has situacao "1" and 8 effective hours, set in memory only.
     */
    private SipwebSolicitacaoFaltaAbonada nova(int dias) {
        Trabalhador t = new Trabalhador();
        t.setTrabalhadorPK(pk);
        t.setNome("Trabalhador 1");
        t.setSituacao("1");
        t.setHorasEfetivas(8.0);
        SipwebSolicitacaoFaltaAbonada s = new SipwebSolicitacaoFaltaAbonada();
        s.setTrabalhador(t);
        s.setDataAbono(DateUtils.addDays(DateUtils.truncate(new Date(), java.util.Calendar.DATE), dias));
        s.setMotivo("Doação de sangue");
        return s;
    }

    /** The settings row of SolicitacoesTestData.entidade back to mails unset. */
    @AfterEach
    void restoreParams() {
        sql("UPDATE SIPWEB_PARAMETROS SET EMAIL_SOLICITACAO_FALTA_ABONADA = NULL WHERE ID = 1000");
    }

    @Test
    void requestsDecidedByEmailListsQuotasLaunchAndHistory() throws Exception {
        int porta = TestDb.freePort();
        SolicitacoesTestData.entidade("BFA", porta);
        SolicitacoesTestData.comResponsavel("BFA", "1", "90909090909");
        sql("UPDATE SIPWEB_PARAMETROS SET EMAIL_SOLICITACAO_FALTA_ABONADA = 'S' WHERE ID = 1000");
        // Event codes of the entity; the FALTAS row added later uses 'ABN'.
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, CLASSIFICACAO) VALUES ('BFA', 'ABN', 'Falta abonada', '23')");
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, CLASSIFICACAO) VALUES ('BFA', 'FAL', 'Falta', '07')");
        // Holiday with id 901, read back through getFeriados at the end.
        sql("UPDATE OR INSERT INTO FERIADOS (ID, DIA, MES, DESCRICAO) VALUES (901, 25, 12, 'Natal')");
        // Current year, used for the counts and to build the January FALTAS date.
        int ano = LocalDate.now().getYear();

        SolicitacoesTestData.Smtp smtp = new SolicitacoesTestData.Smtp(porta, "rh@pref.test", "rh", "secret");
        try {
            service.salvarSolicitacao(nova(2), "/sipweb");
            service.salvarSolicitacao(nova(3), "/sipweb");
            List<String> mails = smtp.mensagens();
            assertTrue(mails.get(0).contains("/sipweb/avaliacaoFaltaAbonada.xhtml?hash="));
            assertEquals(SipwebSolicitacaoSituacao.APROVADA, service.aprovarSolicitacao(SolicitacoesTestData.hash(mails.get(0))).getSituacaoResponsavel());
            SipwebSolicitacaoFaltaAbonada rejeitada = service.rejeitarSolicitacao(SolicitacoesTestData.hash(mails.get(1)));
            assertEquals(SipwebSolicitacaoSituacao.REJEITADA, rejeitada.getSituacaoRh());
            // The rejected request is deleted, so only the approved one stays listed.
            service.removerSolicitacao(rejeitada);
        } finally {
            smtp.stop();
        }
        // An abono date one day back is refused on this path, while salvarSolicitacaoAndFalta
        // below accepts a date ten days back.
        assertThrows(SolicitacaoSipwebException.class, () -> service.salvarSolicitacao(nova(-1), "/sipweb"));
        assertEquals(1, service.getSolicitacoes(pk).size());
        assertEquals(1, service.contarSolicitacoesPendentesPor(pk, ano));
        // A quota of 5 with one request left gives 4 remaining for the year and 4 for the month.
        assertEquals(4, service.getQtdSolicitacoesRestantesAno(5, pk, new Date()));
        assertEquals(4, service.getQtdSolicitacoesPendentesMes(5, pk, new Date()));
        Subdivisao s1 = new Subdivisao();
        s1.setSubdivisaoPK(new SubdivisaoPK("BFA", "S1"));
        assertEquals(1, service.getSolicitacoes(List.of(s1), null, null, SipwebSolicitacaoSituacao.APROVADA, null, null).size());

        // Sets the stored worker's hours to 8, matching the in-memory worker used for the direct
        // launch.
        sql("UPDATE TRABALHADOR SET HORAS_EFETIVAS = 8 WHERE EMPRESA = 'BFA'");
        SipwebSolicitacaoFaltaAbonada direta = nova(-10);
        // Stores the request and its absence in one call, with "XXX" passed as the second
        // argument.
        service.salvarSolicitacaoAndFalta(direta, "XXX");
        // A FALTAS row for 2 January under event ABN, written straight into the table, is then
        // returned by the year's history.
        sql("INSERT INTO FALTAS (EMPRESA, REGISTRO, EVENTO, DATA, ANO, MES, DIAS) VALUES ('BFA', '1', 'ABN', ?, ?, '01', 1)",
                java.sql.Date.valueOf(ano + "-01-02"), String.valueOf(ano));
        List<SipwebSolicitacaoFaltaAbonada> doAno = service.getSolicitacoes(pk, ano);
        assertEquals(2, doAno.size());
        assertEquals(java.sql.Date.valueOf(ano + "-01-02"), doAno.get(0).getDataAbono());
        // The remaining quota falls from 4 to 2 once the direct launch and the January row are
        // counted.
        assertEquals(2, service.getQtdSolicitacoesRestantesAno(5, pk, new Date()));

        // The cast holds only because the report is written to a ByteArrayOutputStream.
        ByteArrayOutputStream pdf = (ByteArrayOutputStream) service.getRelatorioHistoricoFaltaAbonada(
                new EntidadeMinVo("BFA", "Prefeitura BFA", null), nova(0).getTrabalhador(), ano, doAno);
        try (PDDocument d = PDDocument.load(pdf.toByteArray())) {
            String texto = new PDFTextStripper().getText(d);
            // The extracted text doubles as the failure message, so a miss shows what the PDF
            // held; the January date is printed day/month/year.
            assertTrue(texto.contains("Prefeitura BFA") && texto.contains("02/01/" + ano), texto);
        }
        // findFirst().get() throws if holiday 901 is not returned.
        assertEquals("Natal", service.getFeriados().stream().filter(f -> f.getId() == 901).findFirst().get().getDescricao());
    }
}
