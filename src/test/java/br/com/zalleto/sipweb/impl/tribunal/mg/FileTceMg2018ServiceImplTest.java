/*
 * Checks the 2018 TCE-MG package generator end to end. Each test seeds an entity and a month
 * through TceMgTestData, runs generate with parameters for that entity and month, and reads back
 * the result. That result is the zip's CSV entries, or the text of the inconsistency PDF when
 * validation fails. Each test uses its own entity code (H28, H30, H34, H35, H29) and its own
 * reference code, so the rows they insert into the shared test database do not collide. Expected
 * numbers are built with dec, so they follow the same default-locale formatting as the generator.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.tribunal.mg.TceMgTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.zalleto.sip.persistence.entity.MesNomeEnum;
import br.com.zalleto.sip.persistence.vo.TceMgParameters;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2018.FileTceMg2018Service;
import br.com.zalleto.sipweb.impl.tribunal.mg.mg_2018.FileTceMg2018ServiceImpl;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Pattern;
import java.util.Map;
import org.junit.jupiter.api.Test;

class FileTceMg2018ServiceImplTest {

    /**
     * Looked up from the container by its implementation class and reused by every test in the
     * class.
     */
    private final FileTceMg2018Service service = SipwebContainer.lookup(FileTceMg2018ServiceImpl.class);

    @Test
    void monthlyPackage() throws Exception {
        // Reference 1801 makes the worker's CPF 71717171801, and 1801 is also passed as the
        // leave's id, which AFAST.csv repeats as its third field.
        mes("H28", "2018", "03", 1801, 1);
        afastamento("H28", "2018", "03", 1801);
        File zip = service.generate(parameters("H28", "2018", MesNomeEnum.MARCO));
        Map<String, String> f = unzip(zip);
        // The name joins the entity's identifier code 123, organ code 2, the month and the year,
        // all seeded by entidade.
        assertEquals("FLPG_123_2_03_2018.zip", zip.getName());
        // unzip returns a TreeMap, so the entry names print in alphabetical order.
        assertEquals("[AFAST.csv, CONSID.csv, FLPGO.csv, IDE.csv, PESSOA.csv, RESPINF.csv, TEREM.csv, VIAP.csv]", f.keySet().toString());
        assertEquals("10;71717171801;71;501", f.get("VIAP.csv"));
        assertEquals("10;501;1801;05032018;20032018;07; \r\n", f.get("AFAST.csv"));
        // 12500.5 comes from the logged change to BASEPREFEITO; 01032017 is the law date
        // 2017-03-01, and 45 is the number taken from 45/2017.
        assertEquals("10;12345678000190;" + dec(12500.5) + ";2;01032018;45;01032017;28022018;AJUSTAMENTO", f.get("TEREM.csv"));
        // The totals 3000 and 500 and their difference 2500 come from BASES; the 12 and 11 lines
        // are rubric 9201 of 500 and rubric 1000 of 3000 from the two movements.
        assertEquals("10;501;C;M; ;A; ; ;PROFESSOR;231205;CEF; ; ;1; ; ;SECRETARIA DE EDUCACAO;40,00;10032018; ; ; ;" + dec(3000) + ";"
                + dec(500) + ";" + dec(2500) + ";C\r\n12;M;501;9201; ;" + dec(500) + "\r\n11;M;501;1000; ;" + dec(3000), f.get("FLPGO.csv"));
        assertEquals("10;1;71717171801;JOSE DA SILVA;M;10051980;1; ", f.get("PESSOA.csv"));
        // IDE carries the generation date, so the expectation formats today's date the same way.
        assertEquals("00123;12345678000190;002;02;2018;03;" + new SimpleDateFormat("ddMMyyyy").format(new Date()) + "; ", f.get("IDE.csv"));
        assertEquals("12312312312;01032018;31032018", f.get("RESPINF.csv"));
        assertEquals("99", f.get("CONSID.csv"));
    }

    @Test
    void initialLoadSendsEveryWorkerAndTheCeilingAsNew() throws Exception {
        mes("H30", "2018", "05", 1803, 1);
        trabalhador("H30", "2", 72, "72727272727", "2010-01-01", "C1");
        TceMgParameters p = parameters("H30", "2018", MesNomeEnum.MAIO);
        // With cargaInicial set, every worker of the entity is sent, not only those admitted or
        // changed in the month.
        p.setCargaInicial(true);
        Map<String, String> f = unzip(service.generate(p));
        String[] pessoa = f.get("PESSOA.csv").split("\r\n");
        // The first PESSOA line is the entity itself, with its CNPJ digits and name; workers
        // follow in no fixed order, hence the set comparison.
        assertEquals("10;2;12345678000190;PREFEITURA H30; ; ;1; ", pessoa[0]);
        assertEquals(new HashSet<>(Arrays.asList("10;1;72727272727;JOSE 2;M;10051980;1; ", "10;1;71717171803;JOSE DA SILVA;M;10051980;1; ")),
                new HashSet<>(Arrays.asList(pessoa).subList(1, pessoa.length)));
        assertEquals(new HashSet<>(Arrays.asList("10;72727272727;72;2", "10;71717171803;71;501")),
                new HashSet<>(Arrays.asList(f.get("VIAP.csv").split("\r\n"))));
        // On an initial load the ceiling is the entity's BASEPREFEITO of 15000.5, not the logged
        // 12500.5, and the closing date fields stay blank.
        assertEquals("10;12345678000190;" + dec(15000.5) + ";1;01052018;45;01032017; ; ", f.get("TEREM.csv"));
    }

    @Test
    void workerChangedOnTheMonthsLastAfternoonIsInPessoa() throws Exception {
        mes("H34", "2018", "06", 1804, 1);
        trabalhador("H34", "2", 72, "72727272734", "2010-01-01", "C1");
        // A change stamped in the afternoon of 30 June must still fall in June, so the month's end
        // bound has to cover that whole day.
        sql("UPDATE TRABALHADOR SET DATAHORA_ALTERACAO = '2018-06-30 14:00:00' WHERE EMPRESA = 'H34' AND REGISTRO = '2'");
        assertTrue(unzip(service.generate(parameters("H34", "2018", MesNomeEnum.JUNHO))).get("PESSOA.csv").contains("72727272734"));
    }

    @Test
    void weeklyHoursUnderTenPaddedOnTheLeft() throws Exception {
        mes("H35", "2018", "07", 1805, 1);
        // HORAS_SEMANAL 8 must be written with two digits before the comma, as 08,00.
        sql("UPDATE TRABALHADOR SET HORAS_SEMANAL = 8 WHERE EMPRESA = 'H35'");
        String flpgo = unzip(service.generate(parameters("H35", "2018", MesNomeEnum.JULHO))).get("FLPGO.csv");
        assertTrue(flpgo.contains(";SECRETARIA DE EDUCACAO;08,00;"), flpgo);
    }

    @Test
    void failedChecksGiveInconsistencyPdfWithEachTextOnce() throws Exception {
        mes("H29", "2018", "04", 1802, 1);
        // Removing the responsible person and the cargo's nature makes two checks fail, so
        // generate returns a PDF rather than a zip.
        sql("DELETE FROM RESPONSAVEL WHERE EMPRESA = 'H29'");
        sql("UPDATE CARGOS SET NATUREZA = NULL WHERE EMPRESA = 'H29'");
        String text = pdfText(service.generate(parameters("H29", "2018", MesNomeEnum.ABRIL)));
        assertTrue(text.contains(MSG_16), text);
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of occurrences; Pattern.quote is needed because the message holds brackets and
        // parentheses.
        assertEquals(1, text.split(Pattern.quote(MSG_10), -1).length - 1, text);
    }
}
