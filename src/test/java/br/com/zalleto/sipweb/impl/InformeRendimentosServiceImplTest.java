/*
 * Checks the income-statement service, which finds stored PDFs by CPF across employers. Three
 * DIRFWEB rows for one CPF are seeded with small generated PDFs: two employers in 2024 and one in
 * 2023. The service must list the years newest first, return a single stored PDF for a one-row
 * year, and merge the PDFs of a shared year into one document.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.ReportsTestData.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.persistence.entity.DocumentosPessoais;
import br.com.zalleto.sip.persistence.entity.Trabalhador;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.InformeRendimentosService;
import java.io.ByteArrayOutputStream;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;

class InformeRendimentosServiceImplTest {

    /**
     * Builds a one-page PDF with PDFBox that shows the given text in Helvetica 12 near the top
     * left. The text may use only characters the standard Helvetica encoding can show, or showText
     * fails. Both the document and the byte stream are closed by try-with-resources after the
     * bytes are taken.
     */
    private static byte[] pdf(String texto) throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA, 12);
                cs.newLineAtOffset(50, 700);
                cs.showText(texto);
                cs.endText();
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    @Test
    void yearsAndStoredOrMergedPdf() throws Exception {
        sql("INSERT INTO DIRFWEB (EMPRESA, CPF, EXERCICIO, PDF) VALUES ('I01', '98765432100', '2023', ?)", pdf("Informe I01 2023"));
        sql("INSERT INTO DIRFWEB (EMPRESA, CPF, EXERCICIO, PDF) VALUES ('I01', '98765432100', '2024', ?)", pdf("Informe I01 2024"));
        sql("INSERT INTO DIRFWEB (EMPRESA, CPF, EXERCICIO, PDF) VALUES ('I02', '98765432100', '2024', ?)", pdf("Informe I02 2024"));
        Trabalhador t = new Trabalhador();
        // Only the CPF is set on the worker, and that is enough for the service to find statements
        // from both employers.
        t.setDocumentosPessoais(new DocumentosPessoais());
        t.getDocumentosPessoais().setCpf("98765432100");
        InformeRendimentosService service = SipwebContainer.lookup(InformeRendimentosServiceImpl.class);

        // Years come back distinct and descending, though 2024 is stored for two employers.
        assertEquals(List.of("2024", "2023"), service.getExercicios(t));
        assertTrue(text(service.getPDF(t, "2023")).contains("Informe I01 2023"));
        // Two 2024 rows exist, so the returned PDF holds the text of both.
        String merged = text(service.getPDF(t, "2024"));
        assertTrue(merged.contains("Informe I01 2024") && merged.contains("Informe I02 2024"), merged);
    }
}
