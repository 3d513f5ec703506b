/*
 * Builds one seeded entity with three workers and checks two TCM-GO files for March 2024. Worker 1
 * is admitted in the month through a public contest. Worker 2 retires in the month, and worker 3
 * is a pensioner of worker 2. The CAP file must hold one line per person, records 10, 20 and 30,
 * plus a closing line. The ADP file holds the same three record kinds plus the attached admission
 * law. Each test calls seed with its own entity, body and unit codes so their rows stay apart.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.tcetcm.go.TcmgoTestData.linhas;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;
import br.com.zalleto.sipweb.SipwebContainer;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Staff register and admissions files: an admitted worker, a retiree and a pensioner. */
class ArquivosCadastroTest {

    /**
     * The formatter is used only to build the expected padded fields, so expectations follow its
     * widths.
     */
    private final TcmgoFormatter f = new TcmgoFormatter();
    private final TcmgoReferencia ref = new TcmgoReferencia(2024, 3, false);

    /** Worker 1 admitted in the month by concurso, 2 retired in the month, 3 pensioner of 2 since the month (RG without issuer). */
    private static void seed(String ent, String orgao, String unidade) {
        TcmgoTestData.entidade(ent, orgao);
        sql("INSERT INTO DIVISAO (EMPRESA, CODIGO, NOME) VALUES (?, '01', 'Educacao')", ent);
        // Division 01 maps to the TCM-GO unit code and to the body, and the expected lines carry
        // that unit, for example 09 for F60.
        sql("INSERT INTO DIVISAO_TCMGO (EMPRESA, CODIGO, COD_TCMGO, COD_ORGAO) VALUES (?, '01', ?, ?)", ent, unidade, orgao);
        TcmgoTestData.trabalhador(ent, "1", ent + "00000001", "01", "PROF", "2024-03-05");
        TcmgoTestData.trabalhador(ent, "2", ent + "00000002", "01", "GARI", "2000-01-01");
        TcmgoTestData.trabalhador(ent, "3", ent + "00000003", "01", "PENSAO", "2024-03-01");
        // The worker's CONCURSO column is set to the entity code, matching the contest row
        // inserted next.
        sql("UPDATE TRABALHADOR SET SEXO = 'F', CONCURSO = ?, LEGADM_NUMERO = 'D1', DTTERMINO = '2025-03-04' WHERE EMPRESA = ? AND REGISTRO = '1'", ent, ent);
        sql("INSERT INTO CONCURSO (CODIGO, NUMERO_CONCURSO) VALUES (?, '01/2023')", ent);
        sql("INSERT INTO EDITAL (ID, CONCURSO, NUMERO_EDITAL) VALUES (?, ?, 'E1')", ent.hashCode(), ent);
        sql("INSERT INTO CARGO_CONCURSO (ID, CONCURSO) VALUES (?, ?)", ent.hashCode(), ent);
        // This entry matches worker 1 by CPF (entity code + 00000001) and gives classification 3,
        // which appears in the files as f.number(3, 10).
        sql("INSERT INTO CONCURSO_INSCRITO (ID, CPF, CLASSIFICACAO, CARGO_CONCURSO) VALUES (?, ?, 3, ?)", ent.hashCode(), ent + "00000001", ent.hashCode());
        // Admission type '02', document L7 and the LEI7.pdf bytes; the ADP test expects the
        // document and the bytes in its output.
        sql("INSERT INTO TRABALHADOR_TCMGO (EMPRESA, REGISTRO, TIPO_ADMISSAO, NUMERO_DOCUMENTO, NOME_ARQUIVO, ARQUIVO) VALUES (?, '1', '02', 'L7', 'LEI7.pdf', ?)",
                ent, new byte[] {4, 2});
        // The grant date 2024-03-10 falls inside the reference month, and grant number A5 appears
        // in the retiree record.
        sql("UPDATE TRABALHADOR SET SITUACAO = '3', DTCONCESSAO_APOSENTADORIA = '2024-03-10', NUMERO_CONCESSAO_APOSENTADORIA = 'A5' WHERE EMPRESA = ? AND REGISTRO = '2'", ent);
        sql("INSERT INTO APOSENTADOS (EMPRESA, REGISTRO, CAUSA) VALUES (?, '2', '01')", ent);
        sql("INSERT INTO APOSENTADORIA (ID, EMPRESA, REGISTRO, REGRA) VALUES (?, ?, '2', 'R40')", ent.hashCode(), ent);
        // Worker 3 gets an RG but no issuer. The link below ties dead registro 2 to pensioner 3,
        // although worker 2's death time is left null.
        sql("UPDATE TRABALHADOR SET PENSAO = 'S', DATAHORA_OBITO = NULL, RG = 'RG33' WHERE EMPRESA = ? AND REGISTRO = '3'", ent);
        sql("INSERT INTO PENSIONISTA (EMPRESA, REGISTROMORTO, REGISTROPENSIONISTA) VALUES (?, '2', '3')", ent);
    }

    @Test
    void writesStaffRegisterOfActivesInactivesAndPensioners(@TempDir Path dir) throws Exception {
        seed("F60", "88", "09");
        SipwebContainer.<ArquivoCadastroPessoalService>lookup(ArquivoCadastroPessoalService.class)
                .gerar(new OrgaoTcmgo("88", "F60"), ref, dir, new TcmgoHelper());

        String[] l = linhas(dir, "CAP0324.txt");
        // Four lines: 10 for worker 1, 20 for worker 2, 30 for worker 3, and a closing line.
        assertEquals(4, l.length);
        assertTrue(l[0].startsWith("10" + f.text("88", 60) + f.text("09", 60) + f.text("F6000000001", 60) + f.text("1", 60) + f.text("Servidor 1", 60)
                + f.text("F", 60)));
        assertTrue(l[0].contains(f.text("D1", 60) + f.text("PROF", 60)));
        // Classification 3, notice E1 and admission type 02 appear in sequence, followed by a zero
        // number field.
        assertTrue(l[0].contains(f.number(3, 10) + f.text("E1", 60) + f.text("02", 60) + f.number(0, 10)));
        assertTrue(l[1].startsWith("20" + f.text("88", 60) + f.text("09", 60) + f.text("F6000000002", 60)) && l[1].contains(f.text("A5", 60) + f.text("GARI", 60)));
        // The pensioner record carries its own CPF, the CPF of worker 2 whose pension it is, and
        // the RG without issuer.
        assertTrue(l[2].startsWith("30" + f.text("88", 60) + f.text("09", 60) + f.text("F6000000003", 60)) && l[2].contains(f.text("F6000000002", 60)) && l[2].contains(f.text("RG33", 60)));
    }

    @Test
    void writesAdmissionsWithTheTemporaryHireLaw(@TempDir Path dir) throws Exception {
        seed("F61", "89", "10");
        ArquivoAdmissaoPessoalServiceNEW service = SipwebContainer.lookup(ArquivoAdmissaoPessoalServiceNEW.class);
        // The third OrgaoTcmgo argument is division 01, the one seeded above.
        service.gerar(ref, dir, new OrgaoTcmgo("89", "F61", "01"), new TcmgoHelper());

        String[] l = linhas(dir, "ADP0324.txt");
        assertEquals(4, l.length);
        assertTrue(l[0].startsWith("10" + f.text("89", 60) + f.text("10", 60) + f.text("F61", 60) + f.text("1", 60) + f.text("F6100000001", 60)));
        // The last six characters are the line's sequence number, 000001 for the first record;
        // document L7 comes just before it.
        assertTrue(l[0].contains(f.text("01/2023", 60) + f.number(3, 10) + f.text("E1", 60)) && l[0].endsWith(f.text("L7", 60) + "000001"));
        // The retiree record also carries the retirement rule R40 from APOSENTADORIA.
        assertTrue(l[1].startsWith("20") && l[1].contains(f.text("A5", 60) + f.text("GARI", 60) + f.text("R40", 60)));
        assertTrue(l[2].startsWith("30") && l[2].contains(f.text("F6100000002", 60)) && l[2].contains(f.text("RG33", 60)));
        assertArrayEquals(new byte[] {4, 2}, Files.readAllBytes(dir.resolve("LEI7.pdf")));
    }
}
