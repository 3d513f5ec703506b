/*
 * Generates the TCE-MG 2017 monthly package and checks its content. Each test seeds a month with
 * TceMgTestData.mes, builds TceMgParameters and calls generate. A passing run returns a zip, which
 * unzip turns into a map from entry name to text; a failed check returns a PDF of inconsistencies
 * instead. CSV fields are separated by ';', records by CRLF, dates are ddMMyyyy and decimals go
 * through dec.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.tribunal.mg.TceMgTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.zalleto.sip.business.api.CadastroEntidadeService;
import br.com.zalleto.sip.business.impl.CadastroEntidadeServiceImpl;
import br.com.zalleto.sip.persistence.entity.MesNomeEnum;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2017.FileTceMg2017Service;
import br.com.zalleto.sipweb.impl.tribunal.mg.mg_2017.FileTceMg2017ServiceImpl;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import org.junit.jupiter.api.Test;

class FileTceMg2017ServiceImplTest {

    private final FileTceMg2017Service service = SipwebContainer.lookup(FileTceMg2017ServiceImpl.class);

    @Test
    void monthlyPackage() throws Exception {
        mes("H17", "2017", "03", 1701, 25);
        File zip = service.generate(parameters("H17", "2017", MesNomeEnum.MARCO));
        // The name carries month 03 and year 2017 after two fixed codes.
        assertEquals("FLPG_123_2_03_2017.zip", zip.getName());
        Map<String, String> f = unzip(zip);
        // The expected names are in alphabetical order, so the check depends on unzip returning
        // them in that order.
        assertEquals("[CONSID.csv, FLPGO.csv, IDE.csv, PESSOA.csv, RESPINF.csv, TEREM.csv]", f.keySet().toString());
        // The generation date in IDE is the day the test runs.
        assertEquals("00123;12345678000190;002;02;2017;03;" + new SimpleDateFormat("ddMMyyyy").format(new Date()) + "; ", f.get("IDE.csv"));
        assertEquals("10;1;71717171701;JOSE DA SILVA;M;10051980;1; ", f.get("PESSOA.csv"));
        assertEquals("10;12345678000190;" + dec(12500.5) + ";2;01032017; ;AJUSTAMENTO", f.get("TEREM.csv"));
        // In record 10 the 2500 equals the 3000 of record 11 minus the 500 of record 12.
        assertEquals("10;71717171701;11;C;M;A; ; ;PROFESSOR;CEF; ;1; ;SECRETARIA DE EDUCACAO;40;10032017; ;" + dec(3000) + ";C;" + dec(2500)
                + ";" + dec(500) + "\r\n11;71717171701;11;01; ;" + dec(3000) + "\r\n12;71717171701;11;99;" + dec(500), f.get("FLPGO.csv"));
        // The reporting period runs from the first to the last day of March.
        assertEquals("12312312312;01032017;31032017", f.get("RESPINF.csv"));
        assertEquals("99", f.get("CONSID.csv"));
    }

    @Test
    void initialLoadSendsTheCeilingOrganAndCeilingAsNew() throws Exception {
        mes("H31", "2017", "05", 1703, 25);
        TceMgParameters p = parameters("H31", "2017", MesNomeEnum.MAIO);
        p.setCargaInicial(true);
        Map<String, String> f = unzip(service.generate(p));
        // With cargaInicial set, PESSOA starts with an extra record 10;2 for the entity's
        // identifier and name, and TEREM has 1 instead of 2 in its fourth field.
        assertEquals("10;2;12345678000190;PREFEITURA H31; ; ;1; \r\n10;1;71717171703;JOSE DA SILVA;M;10051980;1; ", f.get("PESSOA.csv"));
        assertEquals("10;12345678000190;" + dec(15000.5) + ";1;01052017; ; ", f.get("TEREM.csv"));
    }

    @Test
    void workerChangedOnTheMonthsLastAfternoonIsInPessoa() throws Exception {
        mes("H32", "2017", "06", 1704, 25);
        trabalhador("H32", "2", 72, "72727272732", "2010-01-01", "C1");
        // A change at 14:00 on 30 June still counts as inside June.
        sql("UPDATE TRABALHADOR SET DATAHORA_ALTERACAO = '2017-06-30 14:00:00' WHERE EMPRESA = 'H32' AND REGISTRO = '2'");
        assertTrue(unzip(service.generate(parameters("H32", "2017", MesNomeEnum.JUNHO))).get("PESSOA.csv").contains("72727272732"));
    }

    @Test
    void exportRunsForTheEntityTheRegistryGives() throws Exception {
        mes("H33", "2017", "07", 1705, 25);
        TceMgParameters p = parameters("H33", "2017", MesNomeEnum.JULHO);
        // The entity comes from the registry service instead of the helper, and the zip name is
        // the same.
        p.setEntidade(SipwebContainer.<CadastroEntidadeService>lookup(CadastroEntidadeServiceImpl.class).getEntidadeMinByCodigo("H33"));
        assertEquals("FLPG_123_2_07_2017.zip", service.generate(p).getName());
    }

    @Test
    void failedCheckGivesInconsistencyPdf() throws Exception {
        mes("H18", "2017", "04", 1702, 25);
        // Deleting the responsible rows makes the check fail. The second argument prints the PDF
        // text if MSG_16 is missing.
        sql("DELETE FROM RESPONSAVEL WHERE EMPRESA = 'H18'");
        File pdf = service.generate(parameters("H18", "2017", MesNomeEnum.ABRIL));
        assertTrue(pdf.getName().startsWith("inconsistencias-tce-mg-") && pdf.getName().endsWith(".pdf"));
        assertTrue(pdfText(pdf).contains(MSG_16), pdfText(pdf));
    }

    @Test
    void lastExportRecordReadAndDeleted() {
        sql("INSERT INTO USUARIOS (CODIGO, LOGIN, NOME) VALUES (9717, 'h17', 'H17')");
        // Export history row 9999 belongs to user 9717.
        sql("INSERT INTO INTEGRACAO_TCEMG (ID, USUARIO) VALUES (9999, 9717)");
        assertEquals(9999, service.getUltimoHistoricoDeGeracao().getId());
        service.limparUltimoHistoricoDeGeracao();
        // After clearing, either nothing is left or an older row with a smaller id becomes the
        // last one.
        assertTrue(service.getUltimoHistoricoDeGeracao() == null || service.getUltimoHistoricoDeGeracao().getId() < 9999);
    }
}
