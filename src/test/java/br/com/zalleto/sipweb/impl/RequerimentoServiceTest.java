package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.impl.SolicitacoesTestData.call;
import static br.com.zalleto.sipweb.impl.SolicitacoesTestData.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import br.com.zalleto.sip.persistence.entity.SipWebRequerimento;
import br.com.zalleto.sip.persistence.entity.TrabalhadorPK;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/** RequerimentoService needs area A's JasperReportSipwebService to compile: skipped until both are in the build. */
class RequerimentoServiceTest {

    @Test
    void storesTemplatesAndFillsTheLetterAsPdf() throws Exception {
        Object service = SolicitacoesTestData.beanOuNull("br.com.zalleto.sipweb.impl.RequerimentoService");
        assumeTrue(service != null);
        SolicitacoesTestData.entidade("BRQ", 0);
        SolicitacoesTestData.trabalhador("BRQ", "1", "80808080808", null);
        sql("UPDATE EMPRESA SET CIDADE = 'Ouro Preto' WHERE CODIGO = 'BRQ'");
        sql("UPDATE OR INSERT INTO CARGOS (EMPRESA, CODIGO, NOME) VALUES ('BRQ', 'C1', 'Escriturário')");
        sql("UPDATE TRABALHADOR SET CARGOINICIAL = 'C1', RG = 'MG-123', DTADMISSAO = '2020-02-03', ENDERECO = 'Rua A', NUMERO = '10' WHERE EMPRESA = 'BRQ'");

        SipWebRequerimento r = new SipWebRequerimento();
        r.setDescricao("Declaração");
        r.setTextoPadrao("<p>Declaro que [NOME_TRABALHADOR], CPF [CPF], RG [RG], admitido em [ADMISSAO] no cargo [CARGO_INICIAL] "
                + "de [NOME_ENTIDADE], divisão [DIVISAO], reside em [ENDERECO]. [CIDADE_UF].</p>");
        assertTrue((Boolean) call(service, "save", r));
        assertEquals("Declaração", ((SipWebRequerimento) call(service, "findBy", r.getId())).getDescricao());
        assertEquals(1, ((List<?>) call(service, "findAll")).stream().filter(x -> ((SipWebRequerimento) x).getId().equals(r.getId())).count());

        ByteArrayOutputStream pdf = (ByteArrayOutputStream) call(service, "getRelatorioRequerimento", r, new TrabalhadorPK("BRQ", "1"));
        new File("editorText.css").delete();
        try (PDDocument d = PDDocument.load(pdf.toByteArray())) {
            String texto = new PDFTextStripper().getText(d).replaceAll("\\s+", "");
            assertTrue(texto.contains("DeclaroqueTrabalhador1,CPF808.080.808-08,RGMG-123,admitidoem03/02/2020nocargoEscriturário"
                    + "dePrefeituraBRQ,divisãoNÃOINFORMADO,resideemRuaA,10"), texto);
            assertTrue(texto.contains("OuroPreto-MinasGerais"), texto);
        }
        assertTrue((Boolean) call(service, "delete", r.getId()));
        assertNull(call(service, "findBy", r.getId()));
    }
}
