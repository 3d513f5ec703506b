/*
 * Checks the budget-unit file (UOC) and the staff-table file (QPE) for March 2024. Each test seeds
 * one entity by SQL, runs the service into a temporary directory and compares line starts or
 * substrings with fields built by TcmgoFormatter. Only the leading fields and a few markers are
 * pinned down, so fields added at the end of a record do not break these tests.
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

/** Budget units and staff table files. */
class ArquivosQuadroTest {

    private final TcmgoFormatter f = new TcmgoFormatter();
    private final TcmgoReferencia ref = new TcmgoReferencia(2024, 3, false);

    @Test
    void writesBudgetUnitsWithTheirResponsibles(@TempDir Path dir) throws Exception {
        // Entity F30 with CNAE 8411600 and division 01 mapped to budget unit 03. Worker 1 is named
        // as the division's ORDENADOR_DESPESA, CONTADOR and CONTROLE_INTERNO. ASSESSORIA_JUDICIAL
        // points at TOMADOR_OBRA 873002, whose RESPONSAVEL is AUTONOMO 873001.
        TcmgoTestData.entidade("F30", "81");
        sql("UPDATE EMPRESA SET CNAE = '8411600' WHERE CODIGO = 'F30'");
        TcmgoTestData.unidade("F30", "01", "03");
        TcmgoTestData.trabalhador("F30", "1", "11111111111", "01", "SEC", "2020-01-01");
        // Education code 09 is inserted in both GRAU_INSTRUCAO and INSTRUCAO, so the worker's
        // INSTRUCAO resolves whichever table is read.
        sql("INSERT INTO GRAU_INSTRUCAO (CODIGO, NOME, RAIS) VALUES ('09', 'Superior', '09')");
        sql("INSERT INTO INSTRUCAO (CODIGO, NOME, RAIS) VALUES ('09', 'Superior', '09')");
        sql("UPDATE TRABALHADOR SET INSTRUCAO = '09', DOC_PROFISSIONAL_NUMERO = 'CRC123' WHERE EMPRESA = 'F30'");
        sql("INSERT INTO AUTONOMO (ID, CPF, NOME) VALUES (873001, '33333333333', 'Dra Advogada')");
        sql("INSERT INTO TOMADOR_OBRA (ID, IDENTIFICADOR, NOME, RESPONSAVEL) VALUES (873002, '12.345.678/0001-90', 'Assessoria Juridica', 873001)");
        sql("UPDATE DIVISAO_TCMGO SET ORDENADOR_DESPESA = '1', CONTADOR = '1', CONTROLE_INTERNO = '1', ASSESSORIA_JUDICIAL = 873002 WHERE EMPRESA = 'F30'");
        sql("INSERT INTO VINCULO (EMPRESA, CODIGO, TAXA_ACIDENTE, TAXA_FAP) VALUES ('F30', '1', 2, 1.5)");

        SipwebContainer.<ArquivoUnidadeOrcamentariaService>lookup(ArquivoUnidadeOrcamentariaService.class).gerar(ref, dir, new OrgaoTcmgo("81", "F30"));

        String[] l = linhas(dir, "UOC0324.txt");
        // Records 10, 20, 30, 40 and 50, then the closing line.
        assertEquals(6, l.length);
        // Record 10 holds órgão 81, then 02 (the TIPO_ORGAO the helper sets), unit 03, the
        // division name, the CNAE, and the VINCULO rates 2 and 1.5 as width-13 money.
        assertTrue(l[0].startsWith("10" + f.text("81", 60) + f.text("02", 60) + f.text("03", 60) + f.text("Divisao 01", 60) + f.text("8411600", 60)
                + f.money(2, 13) + f.money(1.5, 13)));
        // Record 20 holds órgão, unit, then the worker's CPF, name and cargo.
        assertTrue(l[1].startsWith("20" + f.text("81", 60) + f.text("03", 60) + f.text("11111111111", 60) + f.text("Servidor 1", 60) + f.text("SEC", 60)));
        // Record 30 is checked by the CRC123 document and its ending: education code 09 followed
        // by line number 000003.
        assertTrue(l[2].startsWith("30") && l[2].contains(f.text("CRC123", 60)) && l[2].endsWith(f.text("09", 60) + "000003"));
        assertTrue(l[3].startsWith("40" + f.text("81", 60) + f.text("03", 60) + f.text("11111111111", 60)));
        // Record 50 carries the AUTONOMO's CPF and name next to each other and, somewhere in the
        // line, the TOMADOR_OBRA identifier.
        assertTrue(l[4].startsWith("50") && l[4].contains(f.text("33333333333", 60) + f.text("Dra Advogada", 60)) && l[4].contains("12.345.678/0001-90"));
        // The closing line is compared exactly.
        assertEquals("99000005", l[5]);
    }

    @Test
    void writesStaffTableWithClassesAndLevels(@TempDir Path dir) throws Exception {
        TcmgoTestData.entidade("F31", "82");
        // PROF has 10 cargo and 2 function vacancies and creation law L100 of 2010-05-01. Cargo
        // 0000 has only a name. Two later changes are recorded, L150 and L180.
        sql("INSERT INTO CARGOS (EMPRESA, CODIGO, NOME, CBO, NATUREZA, VAGA_CARGO, VAGA_FUNCAO, CRIACAO_NUMERO, CRIACAO_DATA, INSTRUCAO_EXIGIDA) "
                + "VALUES ('F31', 'PROF', 'Professor', '231205', 'EFETIVO', 10, 2, 'L100', '2010-05-01', '09')");
        sql("INSERT INTO CARGOS (EMPRESA, CODIGO, NOME) VALUES ('F31', '0000', 'Sem cargo')");
        sql("INSERT INTO CARGO_ALTERACAO (ID, EMPRESA, CARGO, DATA_ALTERACAO, NUMERO_DOCUMENTO) VALUES (873101, 'F31', 'PROF', '2015-01-01', 'L150')");
        sql("INSERT INTO CARGO_ALTERACAO (ID, EMPRESA, CARGO, DATA_ALTERACAO, NUMERO_DOCUMENTO) VALUES (873102, 'F31', 'PROF', '2018-01-01', 'L180')");
        sql("INSERT INTO SALARIOS (EMPRESA, CODIGO, NOME, VALOR) VALUES ('F31', 'S1', 'Nivel 1', 3500.25)");
        sql("INSERT INTO PLANO_CARGOS (ID, EMPRESA) VALUES (873110, 'F31')");
        sql("INSERT INTO PLANO_CARGOS_CARGO (ID, PLANO, EMPRESA, CARGO, CLASSE) VALUES (873111, 873110, 'F31', 'PROF', 'A')");
        sql("INSERT INTO PLANO_CARGOS_CARGO (ID, PLANO, EMPRESA, CARGO, CLASSE) VALUES (873112, 873110, 'F31', '0000', 'A')");
        sql("INSERT INTO CARGO_SALARIO (ID, PLANO_CARGO, EMPRESA, NIVEL, SALARIO) VALUES (873113, 873111, 'F31', 'I', 'S1')");

        SipwebContainer.<ArquivoQuadroPessoalService>lookup(ArquivoQuadroPessoalService.class).gerar(ref, dir, new OrgaoTcmgo("82", "F31"), new TcmgoHelper());

        String[] l = linhas(dir, "QPE0324.txt");
        // Four lines in all.
        assertEquals(4, l.length);
        // After the nature EFETIVO and an empty field comes 12 as a width-10 number, which is
        // VAGA_CARGO 10 plus VAGA_FUNCAO 2.
        assertTrue(l[0].startsWith("10" + f.text("82", 60) + f.text("PROF", 60) + f.text("Professor", 60) + f.text("EFETIVO", 60)
                + f.text("", 60) + f.number(12, 10)));
        // After the creation number and date comes L180, the later of the two CARGO_ALTERACAO
        // rows, not L150.
        assertTrue(l[0].contains(f.text("L100", 60) + "01052010" + f.text("L180", 60)));
        // The test does not fix the order between the record for cargo 0000 and the class-level
        // record, so either the second or the third line may start with it.
        assertTrue(l[1].startsWith("20" + f.text("82", 60) + f.text("0000", 60)) || l[2].startsWith("20" + f.text("82", 60) + f.text("0000", 60)));
        // Joining the lines lets the search find the PROF / A / I / 3500.25 class-level record
        // wherever it lands.
        assertTrue(String.join("\n", l).contains(f.text("PROF", 60) + f.text("A", 60) + f.text("I", 60) + f.money(3500.25, 13)));
    }
}
