/*
 * Checks the TCM-GO ORGAO file for reference March 2024, read back from a temporary directory as
 * ORGAO0324.txt. The first test seeds a manager, a worker holding the same CPF, a link with social
 * security table '2', its law data and the March municipal rate. It expects a 10 record, a 20
 * record and one more line, and the law document copied next to the file. The second test seeds
 * only a table '1' link and expects nothing but the closing line and no document.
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
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArquivoOrgaoServiceTest {

    @Test
    void writesOrgaoWithManagerRatesAndLaw(@TempDir Path dir) throws Exception {
        TcmgoTestData.entidade("F20", "80");
        // The law document's name and bytes are stored on the entity's TCM-GO row; the first test
        // expects them written to disk as given.
        sql("UPDATE EMPRESA_TCMGO SET NOME_ARQUIVO = 'RPPS0001.doc', ARQUIVO = ?, NUMERO_DOCUMENTO = '0001' WHERE EMPRESA = 'F20'", new byte[] {7, 8});
        sql("INSERT INTO RESPONSAVEL (ID, EMPRESA, CPF, NOME, CIDADE, DDD, FONE, DTINICIO) VALUES (872001, 'F20', '12345678901', 'Ana Prefeita', 'Goiania', '62', '32221111', '2020-01-01')");
        sql("INSERT INTO TRABALHADOR (EMPRESA, REGISTRO, NOME, SITUACAO, CPF, CARGOATUAL, DTADMISSAO) VALUES ('F20', '1', 'Ana', '1', '12345678901', 'PREF', '2021-01-01')");
        sql("INSERT INTO TRABALHADOR (EMPRESA, REGISTRO, NOME, SITUACAO, CPF, CARGOATUAL, DTADMISSAO, DTDEMISSAO) VALUES ('F20', '2', 'Beto', '2', '20000000002', 'ZZZ', '2022-01-01', '2030-01-01')");
        sql("INSERT INTO VINCULO (EMPRESA, CODIGO, NOME, TABELA_PREVIDENCIARIA, ALIQUOTA_NUMERO_DOCUMENTO, ALIQUOTA_DATA, TAXA_ENTIDADE) VALUES ('F20', '5', 'Efetivo', '2', '77', '2019-02-01', 14.5)");
        sql("INSERT INTO ALIQUOTA_PREV_MUNICIPAL (EMPRESA, ANO, MES, PREVIDENCIA) VALUES ('F20', '2024', '03', 11)");

        // The reference is year 2024, month 3 with the flag false; the generated file is named
        // from the month and the two-digit year, giving 0324.
        SipwebContainer.<ArquivoOrgaoService>lookup(ArquivoOrgaoService.class).gerar(new TcmgoReferencia(2024, 3, false), dir, new OrgaoTcmgo("80", "F20"));

        TcmgoFormatter f = new TcmgoFormatter();
        String[] linhas = ler(dir, "ORGAO0324.txt").split("\r\n");
        // Lines are split on CRLF. The worker with situation '2' and a dismissal date adds no line
        // of its own.
        assertEquals(3, linhas.length);
        // Each text field is padded to 60 columns by f.text. The record opens with the body code
        // 80, the manager's CPF and the entity name in upper case.
        assertTrue(linhas[0].startsWith("10" + f.text("80", 60) + f.text("12345678901", 60) + f.text("PREFEITURA F20", 60)));
        // The role PREF comes from the worker who has the manager's CPF; the city is written in
        // upper case.
        assertTrue(linhas[0].contains(f.text("PREF", 60) + f.text("", 60) + f.text("", 60) + f.text("", 60) + f.text("GOIANIA", 60)));
        // Area code 62 and number 32221111 appear joined in one field.
        assertTrue(linhas[0].contains(f.text("6232221111", 60)));
        // The law date 2019-02-01 is written as 01022019. Rate 14.5 comes from the link and 11
        // from the March 2024 municipal table, each formatted with f.money(value, 13).
        assertTrue(linhas[1].startsWith("20" + f.text("5", 60) + "01022019" + f.text("77", 60) + f.money(14.5, 13) + f.money(11, 13)));
        assertArrayEquals(new byte[] {7, 8}, Files.readAllBytes(dir.resolve("RPPS0001.doc")));
    }

    @Test
    void writesNoRatesNorLawWithoutRppsLink(@TempDir Path dir) throws Exception {
        TcmgoTestData.entidade("F21", "79");
        sql("UPDATE EMPRESA_TCMGO SET NOME_ARQUIVO = 'RPPS0002.doc', ARQUIVO = ?, NUMERO_DOCUMENTO = '0002' WHERE EMPRESA = 'F21'", new byte[] {9});
        sql("INSERT INTO VINCULO (EMPRESA, CODIGO, NOME, TABELA_PREVIDENCIARIA, TAXA_ENTIDADE) VALUES ('F21', '1', 'Celetista', '1', 20)");

        SipwebContainer.<ArquivoOrgaoService>lookup(ArquivoOrgaoService.class).gerar(new TcmgoReferencia(2024, 3, false), dir, new OrgaoTcmgo("79", "F21"));

        // With a table '1' link only, the whole file is the single closing record.
        assertEquals("99000000", ler(dir, "ORGAO0324.txt"));
        assertFalse(Files.exists(dir.resolve("RPPS0002.doc")));
    }
}
