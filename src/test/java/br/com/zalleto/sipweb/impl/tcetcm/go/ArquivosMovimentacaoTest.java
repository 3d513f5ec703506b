/*
 * Each test seeds one entity with TcmgoTestData and plain SQL, looks up one TCM-GO file service in
 * the container, lets it write into a JUnit temporary directory and reads the result back as
 * CRLF-separated lines. Expected records are built with a TcmgoFormatter, so the assertions follow
 * whatever padding it produces and check which values land in which field and in what order. All
 * runs use reference March 2024, so every file name ends in 0324. Each test has its own entity
 * code and id range, which keeps its rows out of the others' results.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.tcetcm.go.TcmgoTestData.linhas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;
import br.com.zalleto.sipweb.SipwebContainer;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Register key changes, leaves and dismissals files. */
class ArquivosMovimentacaoTest {

    private final TcmgoFormatter f = new TcmgoFormatter();
    /**
     * Year 2024, month 3 and a false third argument; the first test passes true in that slot to
     * get an initial-load run.
     */
    private final TcmgoReferencia ref = new TcmgoReferencia(2024, 3, false);

    @Test
    void writesCargoChangesOfEffectiveStaffButNotOnInitialLoad(@TempDir Path dir) throws Exception {
        // Worker 1 now holds ANALISTA and starts as AUX under document D10; the history adds a
        // first AUX entry by D20 and a change from AUX to ANALISTA by D30, dated inside the
        // reference month.
        TcmgoTestData.entidade("F40", "83");
        TcmgoTestData.unidade("F40", "01", "04");
        TcmgoTestData.trabalhador("F40", "1", "40000000001", "01", "ANALISTA", "2015-01-01");
        sql("UPDATE TRABALHADOR SET CARGOINICIAL = 'AUX', LEGADM_NUMERO = 'D10' WHERE EMPRESA = 'F40'");
        sql("INSERT INTO HISTORICO_CARGO (ID, EMPRESA, REGISTRO, CARGO, NUMERO_DOCUMENTO, DTDOCUMENTO) VALUES (874001, 'F40', '1', 'AUX', 'D20', '2020-01-01')");
        sql("INSERT INTO HISTORICO_CARGO (ID, EMPRESA, REGISTRO, CARGO, CARGO_ANTERIOR, NUMERO_DOCUMENTO, DTDOCUMENTO) "
                + "VALUES (874002, 'F40', '1', 'ANALISTA', 'AUX', 'D30', '2024-03-10')");
        ArquivoAlteracaoChavesCadService service = SipwebContainer.lookup(ArquivoAlteracaoChavesCadService.class);

        service.gerar(ref, dir, new OrgaoTcmgo("83", "F40"));
        String[] l = linhas(dir, "ACC0324.txt");
        // One change record plus the closing line.
        assertEquals(2, l.length);
        // The record starts with type 10, órgão 83, unit 04 and the CPF. It goes on with D20 from
        // the first history row, D10 from TRABALHADOR, an empty field, AUX twice, ANALISTA, D30
        // and the change date as ddMMyyyy. startsWith leaves any later fields unchecked.
        assertTrue(l[0].startsWith("10" + f.text("83", 60) + f.text("04", 60) + f.text("40000000001", 60) + f.text("20", 60) + f.text("D20", 60)
                + f.text("D10", 60) + f.text("", 60) + f.text("AUX", 60) + f.text("AUX", 60) + f.text("ANALISTA", 60) + f.text("D30", 60) + "10032024"));

        // The same data with the initial-load flag yields only the closing line, so no change
        // record is written on initial load.
        service.gerar(new TcmgoReferencia(2024, 3, true), dir, new OrgaoTcmgo("83", "F40"));
        assertEquals("99000000", linhas(dir, "ACC0324.txt")[0]);
    }

    @Test
    void writesLeavesInThePeriod(@TempDir Path dir) throws Exception {
        TcmgoTestData.entidade("F41", "84");
        TcmgoTestData.unidade("F41", "01", "05");
        TcmgoTestData.trabalhador("F41", "1", "41000000001", "01", "MEDICO", "2015-01-01");
        TcmgoTestData.trabalhador("F41", "2", "41000000002", "01", "MEDICO", "2015-01-01");
        // SEFIP code 15 maps to TCM-GO code 7 of type AFASTAMENTO, and code 16 maps to 9 of type
        // EXONERACAO.
        sql("INSERT INTO SITUACAO_AFASTAMENTO_TCMGO (ID, COD_TCMGO, TIPO) VALUES (874101, 7, 'AFASTAMENTO')");
        sql("INSERT INTO SITUACAO_AFASTAMENTO_TCMGO (ID, COD_TCMGO, TIPO) VALUES (874102, 9, 'EXONERACAO')");
        sql("INSERT INTO SEFIP_REDUZIDO (EMPRESA, CODIGO, NOME, SITUACAO_TCMGO) VALUES ('F41', 15, 'Licenca saude', 874101)");
        sql("INSERT INTO SEFIP_REDUZIDO (EMPRESA, CODIGO, NOME, SITUACAO_TCMGO) VALUES ('F41', 16, 'Exoneracao', 874102)");
        // Worker 1 has a March leave with a return date, worker 2 has an EXONERACAO movement, and
        // worker 1 also has a leave from 2023. Only the first of these is expected in the file.
        sql("INSERT INTO MOVTOSEFIP (ID, EMPRESA, REGISTRO, DTINICIO, DTALTA, CODIGO_AFASTAMENTO) VALUES (874103, 'F41', '1', '2024-03-05', '2024-03-20', 15)");
        sql("INSERT INTO MOVTOSEFIP (ID, EMPRESA, REGISTRO, DTINICIO, CODIGO_AFASTAMENTO) VALUES (874104, 'F41', '2', '2024-03-05', 16)");
        sql("INSERT INTO MOVTOSEFIP (ID, EMPRESA, REGISTRO, DTINICIO, CODIGO_AFASTAMENTO) VALUES (874105, 'F41', '1', '2023-03-05', 15)");

        SipwebContainer.<ArquivoAfastamentosReingressosService>lookup(ArquivoAfastamentosReingressosService.class)
                .gerar(ref, dir, new OrgaoTcmgo("84", "F41"), new TcmgoHelper());

        String[] l = linhas(dir, "AFR0324.txt");
        // One leave record plus the closing line, so both the exoneration and the 2023 leave are
        // left out.
        assertEquals(2, l.length);
        // The expected fields are órgão 84, unit 05, CPF, an empty field, cargo MEDICO, start
        // 05032024, return 20032024 and the TCM-GO code 7 rather than SEFIP code 15, followed by
        // the six-digit line number.
        assertEquals("10" + f.text("84", 60) + f.text("05", 60) + f.text("41000000001", 60) + f.text("", 60) + f.text("MEDICO", 60)
                + "05032024" + "20032024" + f.number(7, 10) + "000001", l[0]);
    }

    @Test
    void writesDismissalsAndCommissionedCargoChanges(@TempDir Path dir) throws Exception {
        TcmgoTestData.entidade("F42", "85");
        TcmgoTestData.unidade("F42", "01", "06");
        TcmgoTestData.trabalhador("F42", "1", "42000000001", "01", "GARI", "2015-01-01");
        TcmgoTestData.trabalhador("F42", "2", "42000000002", "01", "ASSESSOR", "2015-01-01");
        // Worker 1 is dismissed on 2024-03-15. The matching movement uses SEFIP code 20, which
        // maps to TCM-GO 3, and carries exit document P55.
        sql("UPDATE TRABALHADOR SET SITUACAO = '2', DTDEMISSAO = '2024-03-15' WHERE EMPRESA = 'F42' AND REGISTRO = '1'");
        sql("UPDATE TRABALHADOR SET TIPO_CARGO_INICIAL = '2' WHERE EMPRESA = 'F42' AND REGISTRO = '2'");
        sql("INSERT INTO SITUACAO_AFASTAMENTO_TCMGO (ID, COD_TCMGO, TIPO) VALUES (874201, 3, 'EXONERACAO')");
        sql("INSERT INTO SEFIP_REDUZIDO (EMPRESA, CODIGO, NOME, SITUACAO_TCMGO) VALUES ('F42', 20, 'Demissao', 874201)");
        sql("INSERT INTO MOVTOSEFIP (ID, EMPRESA, REGISTRO, DTINICIO, CODIGO_AFASTAMENTO, DOC_SAIDA_NUMERO) VALUES (874202, 'F42', '1', '2024-03-15', 20, 'P55')");
        // For worker 2, the first history row gives ASSESSOR by P1. The DIRETOR change on
        // 2024-03-01 has no document of its own and points back to that row through
        // HISTORICO_ANTERIOR.
        sql("INSERT INTO HISTORICO_CARGO (ID, EMPRESA, REGISTRO, CARGO, NUMERO_DOCUMENTO, DTDOCUMENTO) VALUES (874203, 'F42', '2', 'ASSESSOR', 'P1', '2015-01-01')");
        sql("INSERT INTO HISTORICO_CARGO (ID, EMPRESA, REGISTRO, CARGO, CARGO_ANTERIOR, HISTORICO_ANTERIOR, DTDOCUMENTO) "
                + "VALUES (874204, 'F42', '2', 'DIRETOR', 'ASSESSOR', 874203, '2024-03-01')");

        SipwebContainer.<ArquivoDesligamentoServidoresService>lookup(ArquivoDesligamentoServidoresService.class)
                .gerar(ref, dir, new OrgaoTcmgo("85", "F42"), new TcmgoHelper());

        String[] l = linhas(dir, "DES0324.txt");
        // Two records plus the closing line.
        assertEquals(3, l.length);
        // Dismissal record: the name comes from the helper ("Servidor 1"), then an empty field,
        // cargo GARI, the dismissal date, P55, SEFIP code 20 and TCM-GO code 3.
        assertEquals("10" + f.text("85", 60) + f.text("06", 60) + f.text("42000000001", 60) + f.text("Servidor 1", 60) + f.text("", 60)
                + f.text("GARI", 60) + "15032024" + f.text("P55", 60) + f.number(20, 10) + f.number(3, 10) + "000001", l[0]);
        // The cargo change shows up as a second record without any movement. It carries P1 from
        // the history row that HISTORICO_ANTERIOR points at, the previous cargo ASSESSOR, date
        // 01032024, an empty document, zero for the SEFIP code and 1 in the last numeric field.
        assertEquals("10" + f.text("85", 60) + f.text("06", 60) + f.text("42000000002", 60) + f.text("Servidor 2", 60) + f.text("P1", 60)
                + f.text("ASSESSOR", 60) + "01032024" + f.text("", 60) + f.number(0, 10) + f.number(1, 10) + "000002", l[1]);
    }
}
