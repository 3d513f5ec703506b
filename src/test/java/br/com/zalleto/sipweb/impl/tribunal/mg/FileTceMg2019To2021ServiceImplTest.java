/*
 * Runs the same month scenario through the 2019, 2020 and 2021 generators and compares their
 * outputs. The outputs differ mainly in TEREM's lead fields and in how many blank columns FLPGO
 * carries. assertCommon holds the expectations every year shares, built from the year and from the
 * CPF that mes derives from the reference code. A second group checks that all three years return
 * an inconsistency PDF when the same checks fail, and that the 2019 non-existence declaration
 * writes 99. Each scenario uses its own entity code, so seeded rows never meet.
 */
package br.com.zalleto.sipweb.impl.tribunal.mg;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.tribunal.mg.TceMgTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.zalleto.sip.persistence.entity.MesNomeEnum;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.FileTceMg2019Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2020.FileTceMg2020Service;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2021.FileTceMg2021Service;
import br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019.FileTceMg2019ServiceImpl;
import br.com.zalleto.sipweb.impl.tribunal.mg.mg_2020.FileTceMg2020ServiceImpl;
import br.com.zalleto.sipweb.impl.tribunal.mg.mg_2021.FileTceMg2021ServiceImpl;
import br.com.zalleto.sipweb.api.tribunal.mg.mg_2019.InexistenciaTceMg2019Service;
import br.com.zalleto.sipweb.impl.tribunal.mg.mg_2019.InexistenciaTceMg2019ServiceImpl;
import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.junit.jupiter.api.Test;

class FileTceMg2019To2021ServiceImplTest {

    /**
     * The detail lines every year's FLPGO ends with: rubric 9201 of 500 and rubric 1000 of 3000,
     * both for TCE registro 501.
     */
    private static final String DETAILS = "\r\n12;M;501;9201; ;" + dec(500) + "\r\n11;M;501;1000; ;" + dec(3000);

    /**
     * ano must be the four-digit year, and the leave's id is expected to equal its last two digits
     * plus 01, which each test keeps by passing reference codes such as 1901.
     */
    private static void assertCommon(Map<String, String> f, String ano, String cpf, String terem) {
        assertEquals("[AFAST.csv, CONSID.csv, FLPGO.csv, IDE.csv, PESSOA.csv, RESPINF.csv, TEREM.csv, VIAP.csv]", f.keySet().toString());
        assertEquals("00123;12345678000190;002;02;" + ano + ";03;" + new SimpleDateFormat("ddMMyyyy").format(new Date()) + "; ", f.get("IDE.csv"));
        assertEquals("10;1;" + cpf + ";JOSE DA SILVA;M;10051980;1; ", f.get("PESSOA.csv"));
        assertEquals("10;" + cpf + ";71;501", f.get("VIAP.csv"));
        // For 2019, ano.substring(2) is 19, giving 1901, the id passed to afastamento; the 5th and
        // the 20th follow as ddMMyyyy.
        assertEquals("10;501;" + ano.substring(2) + "01;0503" + ano + ";2003" + ano + ";07; \r\n", f.get("AFAST.csv"));
        assertEquals(terem, f.get("TEREM.csv"));
        assertEquals("12312312312;0103" + ano + ";3103" + ano, f.get("RESPINF.csv"));
        assertEquals("99", f.get("CONSID.csv"));
    }

    @Test
    void package2019() throws Exception {
        mes("H19", "2019", "03", 1901, 1);
        afastamento("H19", "2019", "03", 1901);
        // The cast lets generate be called through the year's API type while the container is
        // looked up by its implementation class.
        File zip = ((FileTceMg2019Service) SipwebContainer.lookup(FileTceMg2019ServiceImpl.class)).generate(parameters("H19", "2019", MesNomeEnum.MARCO));
        Map<String, String> f = unzip(zip);
        assertEquals("FLPG_123_2_03_2019.zip", zip.getName());
        // Compared with 2018, TEREM gains a 1 after the CNPJ, and the day before the month is
        // 28022019.
        assertCommon(f, "2019", "71717171901", "10;12345678000190;1;" + dec(12500.5) + ";2;01032019;45;01032017;28022019;AJUSTAMENTO");
        assertEquals("10;501;C;M; ;A; ; ; ; ; ;PROFESSOR;231205;CEF; ; ;1; ; ;SECRETARIA DE EDUCACAO;S;40,00;10032019; ; ; ;" + dec(3000)
                + ";" + dec(500) + ";" + dec(2500) + ";C" + DETAILS, f.get("FLPGO.csv"));
    }

    @Test
    void package2020() throws Exception {
        mes("H20", "2020", "03", 2001, 1);
        afastamento("H20", "2020", "03", 2001);
        File zip = ((FileTceMg2020Service) SipwebContainer.lookup(FileTceMg2020ServiceImpl.class)).generate(parameters("H20", "2020", MesNomeEnum.MARCO));
        Map<String, String> f = unzip(zip);
        // The 2020 TEREM line starts with 20 rather than 10, and the day before March is 29022020
        // because 2020 is a leap year.
        assertCommon(f, "2020", "71717172001", "20;12345678000190;1;" + dec(12500.5) + ";2;01032020;45;01032017;29022020;AJUSTAMENTO");
        assertEquals("10;501;C;M; ;A; ; ; ; ; ; ; ; ;PROFESSOR;231205;CEF; ; ;1; ; ;SECRETARIA DE EDUCACAO;S;40,00;10032020; ; ; ;"
                + dec(3000) + ";" + dec(500) + ";" + dec(2500) + ";C" + DETAILS, f.get("FLPGO.csv"));
    }

    @Test
    void package2021() throws Exception {
        mes("H21", "2021", "03", 2101, 1);
        afastamento("H21", "2021", "03", 2101);
        // Dismissing the worker on the 25th and adding a type 3 reference paying 800 produces a
        // second FLPGO record for the severance.
        sql("UPDATE TRABALHADOR SET DTDEMISSAO = '2021-03-25', SITUACAO = '3' WHERE EMPRESA = 'H21'");
        sql("INSERT INTO REFERENCIA (CODIGO, EMPRESA, ANO, MES, TIPO, SITUACAO) VALUES (2102, 'H21', '2021', '03', '3', '0')");
        sql("INSERT INTO BASES (EMPRESA, REGISTRO, REFERENCIA, CARGO, DIVISAO, TIPO_CARGO_ATUAL, TOTAL_PROVENTOS, TOTAL_DESCONTOS)"
                + " VALUES ('H21', '1', 2102, 'C1', 'D1', '1', 800, 0)");
        // Movement code 21023 follows the ref * 10 + n pattern of mes without clashing with 21011
        // and 21012.
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, EVENTO, VALOR, CLASSIFICACAO) VALUES (21023, 'H21', '1', 2102, 'E1', 800, '00')");
        File zip = ((FileTceMg2021Service) SipwebContainer.lookup(FileTceMg2021ServiceImpl.class)).generate(parameters("H21", "2021", MesNomeEnum.MARCO));
        Map<String, String> f = unzip(zip);
        assertCommon(f, "2021", "71717172101", "20;12345678000190;1;" + dec(12500.5) + ";2;01032021;45;01032017;28022021;AJUSTAMENTO");
        // In 2021 the monthly line switches from A to O, leaves the cargo, CBO and division fields
        // blank, and carries the dismissal date 25032021; the E record then reports 800, 0 and 800
        // with its own rubric 1000 line.
        assertEquals("10;501;C;M; ;O; ; ; ; ; ; ; ; ; ; ; ; ; ; ; ; ; ;S; ;10032021; ;25032021; ;" + dec(3000) + ";" + dec(500) + ";" + dec(2500)
                + ";C" + DETAILS + "\r\n10;501;C;E;Desligamento;O;Rescisao; ; ; ; ; ; ; ; ; ; ; ; ; ; ; ; ;S; ; ; ;25032021; ;" + dec(800) + ";"
                + dec(0) + ";" + dec(800) + ";C\r\n11;E;501;1000; ;" + dec(800), f.get("FLPGO.csv"));
    }

    @Test
    void failedCheckGivesInconsistencyPdf() throws Exception {
        mes("H22", "2020", "04", 2002, 1);
        sql("DELETE FROM RESPONSAVEL WHERE EMPRESA = 'H22'");
        sql("UPDATE CARGOS SET NATUREZA = NULL WHERE EMPRESA = 'H22'");
        // With the checks failing, generate returns the PDF file instead of the zip, named with
        // the inconsistencias-tce-mg- prefix.
        File pdf = ((FileTceMg2020Service) SipwebContainer.lookup(FileTceMg2020ServiceImpl.class)).generate(parameters("H22", "2020", MesNomeEnum.ABRIL));
        assertTrue(pdf.getName().startsWith("inconsistencias-tce-mg-") && pdf.getName().endsWith(".pdf"));
        // pdfText reads the file again on each call, and both messages must be present in the same
        // report.
        assertTrue(pdfText(pdf).contains(MSG_16) && pdfText(pdf).contains(MSG_10), pdfText(pdf));
        // H23 and H24 get fresh months for 2019 and 2021, so the same failures can be checked
        // against those generators.
        mes("H23", "2019", "04", 1902, 1);
        mes("H24", "2021", "04", 2103, 1);
        sql("DELETE FROM RESPONSAVEL WHERE EMPRESA IN ('H23', 'H24')");
        sql("UPDATE CARGOS SET NATUREZA = NULL WHERE EMPRESA IN ('H23', 'H24')");
        String t19 = pdfText(((FileTceMg2019Service) SipwebContainer.lookup(FileTceMg2019ServiceImpl.class)).generate(parameters("H23", "2019", MesNomeEnum.ABRIL)));
        String t21 = pdfText(((FileTceMg2021Service) SipwebContainer.lookup(FileTceMg2021ServiceImpl.class)).generate(parameters("H24", "2021", MesNomeEnum.ABRIL)));
        assertTrue(t19.contains(MSG_16) && t19.contains(MSG_10), t19);
        assertTrue(t21.contains(MSG_16) && t21.contains(MSG_10), t21);
    }

    @Test
    void declaracaoInexistencia2019Writes99() throws Exception {
        StringWriter out = new StringWriter();
        ((InexistenciaTceMg2019Service) SipwebContainer.lookup(InexistenciaTceMg2019ServiceImpl.class))
                .writeDeclaracaoDeInexistencia(new CSVPrinter(out, CSVFormat.DEFAULT));
        // The printer uses the default CSV format, and the declaration is a single 99 field with
        // no record end written after it.
        assertEquals("99", out.toString());
    }
}
