/*
 * Covers the TCM-GO files that need little seeding: system information, municipality
 * identification and payroll commitments (EFP). The EFP test registers a local SCPI stub in
 * SCPI_WS_CONFIG and reads commitments from it. After stopping the stub it expects the file copied
 * from a bundled resource. Files are read as ISO-8859-1 through TcmgoTestData.ler.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.tcetcm.go.TcmgoTestData.ler;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;
import br.com.zalleto.sipweb.SipwebContainer;
import br.com.zalleto.sipweb.TestDb;
import br.com.zalleto.sipweb.stubs.ScpiServiceStub;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArquivosSimplesTest {

    private final TcmgoReferencia ref = new TcmgoReferencia(2024, 3, false);

    @Test
    void writesSystemInformationFile(@TempDir Path dir) throws Exception {
        SipwebContainer.<ArquivoInformacoesSistemaService>lookup(ArquivoInformacoesSistemaService.class).gerar(ref, dir);
        String f = ler(dir, "INF0324.txt");
        TcmgoFormatter fm = new TcmgoFormatter();
        // The reference turns into 202403 (yyyyMM) in the second field.
        assertTrue(f.startsWith("10" + fm.text("SIPWEB", 60) + fm.text("202403", 60)));
        // endsWith on the closing line means the file has no line break after it.
        assertTrue(f.endsWith("99000001"));
    }

    @Test
    void writesMunicipalityIdentificationFile(@TempDir Path dir) throws Exception {
        TcmgoTestData.entidade("F12", "74");
        SipwebContainer.<ArquivoIdentificacaoMunicipioService>lookup(ArquivoIdentificacaoMunicipioService.class)
                .gerar(ref, dir, new OrgaoTcmgo("74", "F12"));
        TcmgoFormatter f = new TcmgoFormatter();
        // The municipality code and type 02 come from TcmgoTestData.entidade, órgão 74 from the
        // OrgaoTcmgo, and the line number is 000001.
        assertTrue(ler(dir, "IDE0324.txt").startsWith("10" + f.text("5208707", 60) + f.text("74", 60) + f.text("02", 60) + "000001"));
    }

    @Test
    void copiesPayrollCommitmentsFile(@TempDir Path dir) throws Exception {
        TcmgoTestData.entidade001();
        // No SCPI address is configured here, so the file is expected to be copied. Its first line
        // is 60 characters long and starts with 102001.
        SipwebContainer.<ArquivoEmpenhoFolhaService>lookup(ArquivoEmpenhoFolhaService.class).gerar(ref, "001", dir, new TcmgoFormatter());
        String efp = ler(dir, "EFP0324.txt");
        assertTrue(efp.startsWith("102001"));
        assertEquals(60, efp.split("\n")[0].length());
        // The run must not leave an RPPS document in the output directory.
        assertFalse(Files.exists(dir.resolve("RPPS037410.doc")));
    }

    @Test
    void writesPayrollCommitmentsFromScpiAndCopiesWhenDown(@TempDir Path dir) throws Exception {
        TcmgoTestData.entidade001();
        // The stub listens on a free port. %s in the H2 URL is filled with the database name the
        // sql calls pass, here 2024.
        ScpiServiceStub scpi = new ScpiServiceStub(TestDb.freePort(), "jdbc:h2:mem:scpi%s;DB_CLOSE_DELAY=-1");
        sql("INSERT INTO SCPI_WS_CONFIG (ID, TIPO, ENDERECO) VALUES (GEN_ID(GEN_SCPI_WS_CONFIG, 1), 1, ?)", "http://localhost:" + scpi.getPort() + "/scpi");
        try {
            // One budget allocation (desdis 10) ties company 1 and unit 5 to the classification
            // fields. Rows 12 and 13 of despes are March commitments; row 14 is from February.
            scpi.sql("2024", "INSERT INTO tabempresa VALUES (1, '07')");
            scpi.sql("2024", "INSERT INTO tabunidade VALUES (5, '02')");
            scpi.sql("2024", "INSERT INTO desdis VALUES (10, 1, 5, '0004', '04', '122', '2001', 'N')");
            scpi.sql("2024", "INSERT INTO despes VALUES (13, 10, '3', '1', '90', '13', '02', DATE '2024-03-29', 250, '03/2024', 'F12', 1, NULL),"
                    + " (12, 10, '3', '1', '90', '11', '01', DATE '2024-03-28', 1234.56, '03/2024', 'F12', 1, NULL),"
                    + " (14, 10, '3', '1', '90', '11', '01', DATE '2024-02-28', 99, '02/2024', 'F12', 1, NULL)");
            ArquivoEmpenhoFolhaService s = SipwebContainer.lookup(ArquivoEmpenhoFolhaService.class);
            s.gerar(ref, "F12", dir, new TcmgoFormatter());
            // Row 12 (1234.56 on 28/03, shown as 000000012345 6) comes before row 13 even though
            // it was inserted after it, and row 14 is left out. The closing line is 99, 52 spaces
            // and line number 000003, so it is 60 wide like the records.
            assertArrayEquals(new String[]{"100004070204122200131901101000012280320240000000123456000001",
                "100004070204122200131901302000013290320240000000025000000002", "99" + " ".repeat(52) + "000003"}, ler(dir, "EFP0324.txt").split("\\R"));
            // With the stub stopped, the same call must produce the bundled efp0117.txt character
            // for character.
            scpi.stop();
            s.gerar(ref, "F12", dir, new TcmgoFormatter());
            assertEquals(new String(getClass().getResourceAsStream("/tcmgo/efp0117.txt").readAllBytes(), StandardCharsets.ISO_8859_1), ler(dir, "EFP0324.txt"));
        } finally {
            scpi.stop();
            sql("DELETE FROM SCPI_WS_CONFIG WHERE TIPO = 1");
        }
    }
}
