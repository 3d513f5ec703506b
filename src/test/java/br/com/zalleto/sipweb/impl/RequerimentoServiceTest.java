/*
 * Runs the letter-template service from the container through its whole life cycle: save, lookup
 * by id, listing, filling one template for a seeded worker as a PDF, and deletion. The entity and
 * the worker come from SolicitacoesTestData and then get the extra fields the placeholders need.
 * The PDF text is checked with all whitespace removed, so it can be compared regardless of how the
 * layout breaks lines.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.SipWebRequerimento;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import br.com.zalleto.sipweb.SipwebContainer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/** Template letters: stored, listed, filled for a worker as PDF, deleted. */
class RequerimentoServiceTest {

    @Test
    void storesTemplatesAndFillsTheLetterAsPdf() throws Exception {
        RequerimentoService service = SipwebContainer.lookup(RequerimentoService.class);
        SolicitacoesTestData.entidade("BRQ", 0);
        SolicitacoesTestData.trabalhador("BRQ", "1", "80808080808", null);
        // The city set here is what [CIDADE_UF] prints, followed by the entity's state.
        sql("UPDATE EMPRESA SET CIDADE = 'Ouro Preto' WHERE CODIGO = 'BRQ'");
        sql("UPDATE OR INSERT INTO CARGOS (EMPRESA, CODIGO, NOME) VALUES ('BRQ', 'C1', 'Escriturário')");
        // Fills the fields the placeholders read: initial role, RG, admission date and address.
        sql("UPDATE TRABALHADOR SET CARGOINICIAL = 'C1', RG = 'MG-123', DTADMISSAO = '2020-02-03', ENDERECO = 'Rua A', NUMERO = '10' WHERE EMPRESA = 'BRQ'");

        SipWebRequerimento r = new SipWebRequerimento();
        r.setDescricao("Declaração");
        // Bracketed markers are replaced with the worker's and the entity's data; for example, CPF
        // 80808080808 comes out as 808.080.808-08 and admission 2020-02-03 as 03/02/2020.
        r.setTextoPadrao("<p>Declaro que [NOME_TRABALHADOR], CPF [CPF], RG [RG], admitido em [ADMISSAO] no cargo [CARGO_INICIAL] "
                + "de [NOME_ENTIDADE], divisão [DIVISAO], reside em [ENDERECO]. [CIDADE_UF].</p>");
        assertTrue(service.save(r));
        assertEquals("Declaração", service.findBy(r.getId()).getDescricao());
        // findAll may return templates saved by other tests, so only the one with this id is
        // counted.
        assertEquals(1, service.findAll().stream().filter(x -> x.getId().equals(r.getId())).count());

        ByteArrayOutputStream pdf = (ByteArrayOutputStream) service.getRelatorioRequerimento(r, new TrabalhadorPK("BRQ", "1"));
        // Rendering leaves editorText.css in the working directory; the test checks it is not
        // empty and then deletes it.
        assertTrue(new File("editorText.css").length() > 0);
        new File("editorText.css").delete();
        try (PDDocument d = PDDocument.load(pdf.toByteArray())) {
            String texto = new PDFTextStripper().getText(d).replaceAll("\\s+", "");
            // The division is expected as "NÃO INFORMADO", because this test gives the worker no
            // division.
            assertTrue(texto.contains("DeclaroqueTrabalhador1,CPF808.080.808-08,RGMG-123,admitidoem03/02/2020nocargoEscriturário"
                    + "dePrefeituraBRQ,divisãoNÃOINFORMADO,resideemRuaA,10"), texto);
            assertTrue(texto.contains("OuroPreto-MG"), texto);
        }
        assertTrue(service.delete(r.getId()));
        // Once deleted, findBy returns null and does not throw.
        assertNull(service.findBy(r.getId()));
    }
}
