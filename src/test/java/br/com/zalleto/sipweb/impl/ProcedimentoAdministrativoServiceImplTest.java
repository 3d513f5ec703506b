/*
 * Tests the administrative procedure service. It runs from its catalogues of natures and movement
 * types through procedures with opinion documents, involved workers and movements carrying
 * documents, down to deletion. PDFs are attached as tiny byte arrays in DocumentoDigitalPDF, and
 * row counts in DOCUMENTO_DIGITAL_PDF show that deleting a procedure or dropping a document also
 * removes the stored PDF. Workers are seeded with PericiaAdminTestData.worker.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.PericiaAdminTestData.worker;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.business.util.exception.BusinessException;
import br.com.zalleto.sip.persistence.entity.DocumentoDigitalPDF;
import br.com.zalleto.sip.persistence.entity.DocumentoMovimentoProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.DocumentoParecerProcedimentoAdiministrativo;
import br.com.zalleto.sip.persistence.entity.EnvolvidoProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.EnvolvidoProcedimentoAdministrativoPK;
import br.com.zalleto.sip.persistence.entity.MovimentoProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.NaturezaProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.ProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.TipoMovimentoProcedimentoAdministrativo;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.TestDb;
import br.com.zalleto.sipweb.api.ProcedimentoAdministrativoService;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ProcedimentoAdministrativoServiceImplTest {

    private final ProcedimentoAdministrativoService service = SipwebContainer.lookup(ProcedimentoAdministrativoServiceImpl.class);

    /**
     * Attaches a 4-byte PDF body and a file name to either document kind. Anything that is not an
     * opinion document is cast to a movement document, so another type throws ClassCastException.
     */
    private static <T extends Object> T pdf(T doc, String nome) {
        DocumentoDigitalPDF pdf = new DocumentoDigitalPDF();
        pdf.setPdf(new byte[] {'%', 'P', 'D', 'F'});
        if (doc instanceof DocumentoParecerProcedimentoAdiministrativo) {
            ((DocumentoParecerProcedimentoAdiministrativo) doc).setDocumentoDigitalPdf(pdf);
            ((DocumentoParecerProcedimentoAdiministrativo) doc).setNomeArquivo(nome);
        } else {
            ((DocumentoMovimentoProcedimentoAdministrativo) doc).setDocumentoDigitalPdf(pdf);
            ((DocumentoMovimentoProcedimentoAdministrativo) doc).setNomeArquivo(nome);
        }
        return doc;
    }

    @Test
    void proceduresFromNaturesToMovements() throws Exception {
        worker("C5", "50", "Eva", null);
        worker("C5", "51", "Fabio", null);
        // These are plain INSERTs with fixed codes, so running this test twice on the same
        // database collides on these keys.
        sql("INSERT INTO TIPO_LEGAL (CODIGO, NOME) VALUES (1, 'Portaria')");
        sql("INSERT INTO COMISSAO (CODIGO, NOME, EMPRESA, REGISTRO_RESPONSAVEL) VALUES (1, 'Disciplinar', 'C5', '50')");

        NaturezaProcedimentoAdministrativo natureza = new NaturezaProcedimentoAdministrativo();
        natureza.setEntidadeId("C5");
        natureza.setNome("Sindicância");
        service.salvarNatureza(natureza);
        assertEquals(1, service.getNaturezas("C5", "indic").size());
        TipoMovimentoProcedimentoAdministrativo tipo = new TipoMovimentoProcedimentoAdministrativo();
        tipo.setNome("Oitiva");
        service.salvarTipoMovimentacao(tipo);
        assertEquals(1, service.getTiposMovimentos("Oit").size());

        ProcedimentoAdministrativo p = new ProcedimentoAdministrativo();
        p.setNumeroDocumento("7/2030");
        p.setDataDocumento(Date.valueOf("2030-02-01"));
        p.setNaturezaId(natureza.getCodigo());
        p.setTipoLegalId(1);
        p.setComissaoCodigo(1);
        p.setDocumentosParecer(new ArrayList<>(List.of(pdf(new DocumentoParecerProcedimentoAdiministrativo(), "parecer.pdf"))));
        // The returned instance is kept because the tests read the procedure's id from it.
        p = service.salvarProcedimentoAdministrativo(p);
        assertEquals("7/2030", service.getProcedimento(p.getId()).getNumeroDocumento());
        // Worker 50 is tied to the procedure only as the responsible of committee 1, yet the
        // search finds it, with its opinion document's file name. Worker 51, not yet involved,
        // gets nothing.
        List<ProcedimentoAdministrativo> found = service.getProcedimentos(new TrabalhadorPK("C5", "50"), natureza.getCodigo(), 1, "7/2030", null, null, 0);
        assertEquals("parecer.pdf", found.get(0).getDocumentosParecer().get(0).getNomeArquivo());
        assertEquals(0, service.getProcedimentos(new TrabalhadorPK("C5", "51"), 0, 0, null, null, null, 0).size());

        EnvolvidoProcedimentoAdministrativo envolvido = new EnvolvidoProcedimentoAdministrativo();
        envolvido.setEnvolvidoProcedimentoAdministrativoPK(new EnvolvidoProcedimentoAdministrativoPK("C5", "51", p.getId()));
        service.salvarEnvolvidos(p.getId(), List.of(envolvido));
        assertEquals("Fabio", service.getEnvolvidos(p.getId()).get(0).getTrabalhador().getNome());
        // Saving an empty list removes every involved worker, so each call replaces the whole set.
        service.salvarEnvolvidos(p.getId(), List.of());
        assertTrue(service.getEnvolvidos(p.getId()).isEmpty());

        MovimentoProcedimentoAdministrativo m = new MovimentoProcedimentoAdministrativo();
        m.setProcAdmId(p.getId());
        m.setTipoMovimentoId(tipo.getCodigo());
        m.setDataHora(Date.valueOf("2030-02-10"));
        m.setTexto("Oitiva da testemunha");
        m.setDocMovProcAdms(List.of(pdf(new DocumentoMovimentoProcedimentoAdministrativo(), "ata.pdf")));
        service.salvarMovimentos(List.of(m));
        // The movement is found by its procedure, its type and a fragment of its text.
        assertEquals(1, service.getMovimentos(p.getId(), null, null, tipo.getCodigo(), "testemunha").size());
        assertEquals(1, service.getDocumentosMovimentos(m.getId()).size());
        assertEquals("Oitiva", service.getMovimentos(p.getId()).get(0).getTipoMovimento().getNome());

        // Deleting the procedure drops two stored PDFs, the opinion's and the movement's, and
        // leaves the movement with no documents.
        long pdfs = TestDb.count("SELECT COUNT(*) FROM DOCUMENTO_DIGITAL_PDF");
        service.excluirProcedimentoAdministrativo(p);
        assertEquals(pdfs - 2, TestDb.count("SELECT COUNT(*) FROM DOCUMENTO_DIGITAL_PDF"));
        // The id is copied into a local because p is reassigned above and so cannot be used inside
        // the lambda.
        int id = p.getId();
        BusinessException e = assertThrows(BusinessException.class, () -> service.getProcedimento(id));
        assertEquals("Não foi possível encontrar o procedimento administrativo.", e.getMessage());
        assertTrue(service.getDocumentosMovimentos(m.getId()).isEmpty());
    }

    @Test
    void cataloguesListedAndDeleted() {
        NaturezaProcedimentoAdministrativo natureza = new NaturezaProcedimentoAdministrativo();
        natureza.setEntidadeId("C9");
        natureza.setNome("Processo disciplinar");
        service.salvarNatureza(natureza);
        assertEquals("Processo disciplinar", service.getNaturezas("C9").get(0).getNome());
        service.excluirNatureza(natureza);
        assertTrue(service.getNaturezas("C9").isEmpty());

        TipoMovimentoProcedimentoAdministrativo tipo = new TipoMovimentoProcedimentoAdministrativo();
        tipo.setNome("Citação");
        service.salvarTipoMovimentacao(tipo);
        // Codes are compared with equals because getCodigo returns an object, not a primitive.
        assertTrue(service.getTiposMovimentos().stream().anyMatch(t -> t.getCodigo().equals(tipo.getCodigo())));
        service.excluirTipoMovimentacao(tipo);
        assertTrue(service.getTiposMovimentos().stream().noneMatch(t -> t.getCodigo().equals(tipo.getCodigo())));
    }

    @Test
    void movementDroppingItsDocumentDeletesThePdfAndIsRemoved() throws Exception {
        MovimentoProcedimentoAdministrativo m = new MovimentoProcedimentoAdministrativo();
        // The movement refers to procedure id 9050, which this test never creates.
        m.setProcAdmId(9050);
        m.setTexto("Citação do acusado");
        m.setDocMovProcAdms(List.of(pdf(new DocumentoMovimentoProcedimentoAdministrativo(), "citacao.pdf")));
        service.salvarMovimento(m);
        // The stored PDF's id is read from the document's key after saving, to check the row
        // directly.
        int pdfId = m.getDocMovProcAdms().get(0).getDocumentoMovimentoProcedimentoAdministrativoPK().getIdPdf();
        assertEquals(1, TestDb.count("SELECT COUNT(*) FROM DOCUMENTO_DIGITAL_PDF WHERE ID = ?", pdfId));

        // Saving again with no documents removes the link and also deletes the PDF row itself.
        m.setDocMovProcAdms(List.of());
        service.salvarMovimento(m);
        assertTrue(service.getDocumentosMovimentos(m.getId()).isEmpty());
        assertEquals(0, TestDb.count("SELECT COUNT(*) FROM DOCUMENTO_DIGITAL_PDF WHERE ID = ?", pdfId));

        service.removerMovimento(m);
        // Passing 0 as the type and nulls as the other filters lists every movement of the
        // procedure, none after removal.
        assertTrue(service.getMovimentos(9050, null, null, 0, null).isEmpty());
    }

    @Test
    void moreThanTenInvolvedAreSyncedAgain() throws Exception {
        sql("UPDATE OR INSERT INTO COMISSAO (CODIGO, NOME) VALUES (2, 'Sindicância')");
        ProcedimentoAdministrativo p = new ProcedimentoAdministrativo();
        p.setComissaoCodigo(2);
        p = service.salvarProcedimentoAdministrativo(p);
        List<EnvolvidoProcedimentoAdministrativo> envolvidos = new ArrayList<>();
        // This creates 12 workers with registros "60" to "611", each involved in the procedure.
        for (int i = 0; i < 12; i++) {
            worker("C5", "6" + i, "Pessoa " + i, null);
            EnvolvidoProcedimentoAdministrativo e = new EnvolvidoProcedimentoAdministrativo();
            e.setEnvolvidoProcedimentoAdministrativoPK(new EnvolvidoProcedimentoAdministrativoPK("C5", "6" + i, p.getId()));
            envolvidos.add(e);
        }
        service.salvarEnvolvidos(p.getId(), envolvidos);
        // Re-saving with only the first of the 12 must leave exactly one involved worker.
        service.salvarEnvolvidos(p.getId(), envolvidos.subList(0, 1));
        assertEquals(1, service.getEnvolvidos(p.getId()).size());
    }
}
