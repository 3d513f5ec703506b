/*
 * Checks two TCM-GO files built from the payroll of March 2024: IVP for social security links and
 * REM/DSC for pay items. folha opens the month's payroll reference, and BASES rows tie each worker
 * to that reference with role, division and amounts. Each record ends with a six-digit line
 * sequence, and a closing line follows the records. The first test expects record 10 for a worker
 * with a second social security source and record 20 for a ceded worker. The second expects
 * remuneration items of one kind summed into one line, and the discount on its own line.
 */
package br.com.zalleto.sipweb.impl.tcetcm.go;

import static br.com.zalleto.sipweb.TestDb.sql;
import static br.com.zalleto.sipweb.impl.tcetcm.go.TcmgoTestData.linhas;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.zalleto.sip.business.impl.go.tcm.TcmgoFormatter;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoHelper;
import br.com.zalleto.sip.business.impl.go.tcm.TcmgoReferencia;
import br.com.zalleto.sip.persistence.vo.go.tcm.OrgaoTcmgo;
import br.com.zalleto.sipweb.SipwebContainer;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Pension-link identification and pay items files, from the month's payroll. */
class ArquivosFolhaTest {

    private final TcmgoFormatter f = new TcmgoFormatter();
    private final TcmgoReferencia ref = new TcmgoReferencia(2024, 3, false);

    /**
     * Every test payroll is year 2024, month 03, type '1', situation '0'; the reference code is
     * the caller's row id.
     */
    private static void folha(String entidade, int referencia) {
        sql("INSERT INTO REFERENCIA (CODIGO, EMPRESA, ANO, MES, TIPO, SITUACAO) VALUES (?, ?, '2024', '03', '1', '0')", referencia, entidade);
    }

    @Test
    void writesMultipleLinksWithOtherSourceAndCededStaff(@TempDir Path dir) throws Exception {
        TcmgoTestData.entidade("F50", "86");
        TcmgoTestData.unidade("F50", "01", "07");
        TcmgoTestData.trabalhador("F50", "1", "50000000001", "01", "MEDICO", "2015-01-01");
        TcmgoTestData.trabalhador("F50", "2", "50000000002", "01", "CEDIDO", "2015-01-01");
        // SEFIP occurrence '05' together with the other-entity row for the same CPF gives worker 1
        // the multiple-link record with the S flag.
        sql("UPDATE TRABALHADOR SET SEFIP_TIPO_OCORRENCIA = '05' WHERE EMPRESA = 'F50' AND REGISTRO = '1'");
        sql("INSERT INTO ENTIDADE_CEDENTE (CODIGO, IDENTIFICADOR, NOME) VALUES ('C50', '01.111.111/0001-11', 'Estado')");
        // Admission type '70' plus a ceding entity makes worker 2 a ceded worker, whose record
        // kind is 20.
        sql("UPDATE TRABALHADOR SET TIPO_ADMISSAO = '70', ENTIDADE_CEDENTE = 'C50' WHERE EMPRESA = 'F50' AND REGISTRO = '2'");
        sql("INSERT INTO PREVIDENCIA_OUTRA_ENTIDADE (ID, CPF, IDENTIFICADOR, NOME, BASE, VALOR, DTADMISSAO) "
                + "VALUES (875001, '50000000001', '02.222.222/0001-22', 'Hospital', 4000, 440, '2010-01-01')");
        folha("F50", 875002);
        sql("INSERT INTO BASES (EMPRESA, REGISTRO, REFERENCIA, CARGO, DIVISAO, TOTAL_PROVENTOS, BASE_PREV_MES, BASE_PREV_13, VALORPREVIDENCIAMES) "
                + "VALUES ('F50', '1', 875002, 'MEDICO', '01', 5000, 5000, 0, 550)");
        sql("INSERT INTO BASES (EMPRESA, REGISTRO, REFERENCIA, CARGO, DIVISAO, TOTAL_PROVENTOS, BASE_PREV_MES, BASE_PREV_13, VALORPREVIDENCIAMES) "
                + "VALUES ('F50', '2', 875002, 'CEDIDO', '01', 3000, 3000, 0, 330)");

        SipwebContainer.<ArquivoIdentificacaoVinculoPrevidenciarioService>lookup(ArquivoIdentificacaoVinculoPrevidenciarioService.class)
                .gerar(ref, dir, new OrgaoTcmgo("86", "F50"), new TcmgoHelper());

        String[] l = linhas(dir, "IVP0324.txt");
        assertEquals(3, l.length);
        // Total earnings 5000, a 13th-salary base of 0, the S flag, the 550 contribution, then the
        // other entity's identifier, name, base 4000 and value 440.
        assertEquals("10" + f.text("86", 60) + f.text("07", 60) + f.text("50000000001", 60) + f.text("MEDICO", 60) + f.money(5000, 13) + f.money(0, 13)
                + "S" + f.money(550, 13) + f.text("02.222.222/0001-22", 60) + f.text("Hospital", 60) + f.money(4000, 13) + f.money(440, 13) + "000001", l[0]);
        // The ceding entity's name appears twice, and 11 appears in both rate fields; 330 is 11%
        // of 3000.
        assertEquals("20" + f.text("86", 60) + f.text("07", 60) + f.text("50000000002", 60) + f.text("CEDIDO", 60) + f.money(3000, 13) + f.money(0, 13)
                + f.money(330, 13) + f.text("01.111.111/0001-11", 60) + f.text("Estado", 60) + f.text("Estado", 60) + f.money(11, 13) + f.money(11, 13)
                + "000002", l[1]);
    }

    @Test
    void writesRemunerationsAndDiscountsSummedPerItemKind(@TempDir Path dir) throws Exception {
        TcmgoTestData.entidade("F51", "87");
        TcmgoTestData.unidade("F51", "01", "08");
        TcmgoTestData.trabalhador("F51", "1", "51000000001", "01", "GARI", "2015-01-01");
        sql("UPDATE TRABALHADOR SET LEGADM_NUMERO = 'D9' WHERE EMPRESA = 'F51'");
        // Kind 875101 is remuneration code 1 and kind 875102 is discount code 99. Events 001, 002
        // and 004 belong to the first kind and 003 to the second.
        sql("INSERT INTO TIPO_EVENTO_TCMGO (ID, COD_TCMGO, NATUREZA) VALUES (875101, 1, 'REMUNERACAO')");
        sql("INSERT INTO TIPO_EVENTO_TCMGO (ID, COD_TCMGO, NATUREZA) VALUES (875102, 99, 'DESCONTO')");
        String[][] eventos = {{"001", "Salario", "875101", "S"}, {"002", "Adicional", "875101", "S"}, {"003", "Sindicato", "875102", "N"}, {"004", "Oculto", "875101", "S"}};
        for (String[] e : eventos) {
            // INCIDE_RPPS becomes the S/N flag in each record, for example N for event 003.
            sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, INCIDE_RPPS) VALUES ('F51', ?, ?, ?)", e[0], e[1], e[3]);
            sql("INSERT INTO EVENTO_TCMGO (EMPRESA, CODIGO, ENVIAR, TIPO_EVENTO) VALUES ('F51', ?, 'S', ?)", e[0], Integer.valueOf(e[2]));
        }
        folha("F51", 875103);
        sql("INSERT INTO BASES (EMPRESA, REGISTRO, REFERENCIA, CARGO, DIVISAO) VALUES ('F51', '1', 875103, 'GARI', '01')");
        // Only the movement for event 004 has classification '10'; its 9.0 is left out of the
        // remuneration total expected below.
        Object[][] movimentos = {{875104, "001", 1000.0, null}, {875105, "002", 200.5, null}, {875106, "003", 30.0, null}, {875107, "004", 9.0, "10"}};
        for (Object[] m : movimentos) {
            sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, EVENTO, VALOR, CLASSIFICACAO, NATUREZA) VALUES (?, 'F51', '1', 875103, ?, ?, ?, 'P')",
                    m[0], m[1], m[2], m[3]);
        }
        ArquivoVerbasService service = SipwebContainer.lookup(ArquivoVerbasService.class);
        service.gerarRemuneracao(ref, dir, new OrgaoTcmgo("87", "F51"), new TcmgoHelper());
        service.gerarDesconto(ref, dir, new OrgaoTcmgo("87", "F51"), new TcmgoHelper());

        String[] rem = linhas(dir, "REM0324.txt");
        assertEquals(2, rem.length);
        String servidor = f.text("87", 60) + f.text("08", 60) + f.text("51000000001", 60) + f.text("1", 60) + f.text("D9", 60) + f.text("GARI", 60);
        // 1000 + 200.5 = 1200.5 goes on one line under event 001 with code 1 and a blank name, so
        // same-kind items are summed; 004's 9.0 is not added.
        assertEquals("10" + servidor + f.text("001", 60) + f.text("", 60) + f.number(1, 10) + f.text("", 60) + "S" + f.text("", 60) + f.text("", 60)
                + f.money(1200.5, 13) + "000001", rem[0]);
        String[] dsc = linhas(dir, "DSC0324.txt");
        assertEquals(2, dsc.length);
        // The discount keeps its own event 003, code 99, name Sindicato and flag N, with the value
        // 30.
        assertEquals("10" + servidor + f.text("003", 60) + f.text("", 60) + f.number(99, 10) + f.text("Sindicato", 60) + "N" + f.text("", 60)
                + f.text("", 60) + f.money(30, 13) + "000001", dsc[0]);
    }
}
