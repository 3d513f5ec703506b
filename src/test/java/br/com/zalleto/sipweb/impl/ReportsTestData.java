/*
 * Seeds a complete payslip for the report tests with plain SQL through TestDb.sql and reads back
 * the PDFs those reports produce. holerite is the main entry: it writes the entity, role,
 * division, worker, month, reference, events, movements, salary table and the payroll base, and it
 * calls referencia and movimento in the order their rows depend on. text and images open the
 * generated bytes with PDFBox, so both expect the report to have been written into a
 * ByteArrayOutputStream.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.text.PDFTextStripper;

/** Rows for the report tests (area A), written with plain JDBC, and the text of the PDFs produced. */
final class ReportsTestData {

    private ReportsTestData() {
    }

    /**
     * The cast succeeds only for a ByteArrayOutputStream; any other stream type fails with
     * ClassCastException.
     */
    static String text(OutputStream pdf) throws Exception {
        return text(((ByteArrayOutputStream) pdf).toByteArray());
    }

    /** Images drawn on the first page. */
    static int images(OutputStream pdf) throws Exception {
        try (PDDocument doc = PDDocument.load(((ByteArrayOutputStream) pdf).toByteArray())) {
            PDResources res = doc.getPage(0).getResources();
            int n = 0;
            for (COSName name : res.getXObjectNames()) {
                // Only XObjects of the first page's own resources are counted, and form XObjects
                // are skipped, so an image drawn inside a form does not add to n.
                n += res.isImageXObject(name) ? 1 : 0;
            }
            return n;
        }
    }

    /**
     * try-with-resources closes the loaded document even when text extraction throws.
     */
    static String text(byte[] pdf) throws Exception {
        try (PDDocument doc = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    /**
     * Entity emp, worker "1" (matricula 10) with a closed monthly reference ref of 03/2024 released to the portal:
     * salary 3000 (event 001, 30 days), INSS 300 (event 500), net 2700.
     */
    static void holerite(String emp, int ref) {
        sql("INSERT INTO EMPRESA (CODIGO, NOME, IDENTIFICADOR, ENDERECO, NUMERO, BAIRRO, CIDADE, UF, EVENTO_CONVENIO_TETO, TIPOPAGTOFERIAS) VALUES (?, ?, '11.222.333/0001-44', 'Rua A', '10', 'Centro', 'Tupã', 'SP', '900', '1')", emp, "Prefeitura " + emp);
        sql("INSERT INTO CARGOS (EMPRESA, CODIGO, NOME, CBO) VALUES (?, 'C1', 'Escriturário', '411005')", emp);
        sql("INSERT INTO DIVISAO (EMPRESA, CODIGO, NOME) VALUES (?, 'D1', 'Saúde')", emp);
        sql("INSERT INTO TRABALHADOR (EMPRESA, REGISTRO, NOME, MATRICULA, CONTRATO, SITUACAO, CARGOATUAL, DIVISAO, CPF) VALUES (?, '1', 'Ana Souza', 10, 1, '1', 'C1', 'D1', '12345678901')", emp);
        // MES has no entity column, so UPDATE OR INSERT lets several tests seed 03/2024 for
        // different entities without hitting a duplicate key.
        sql("UPDATE OR INSERT INTO MES (ANO, MES) VALUES ('2024', '03')");
        // The reference must exist before the movements and the BASES row that point to it.
        referencia(emp, ref, "1", "2024", "03");
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA, CLASSIFICACAO) VALUES (?, '001', 'Salário', 'P', '01')", emp);
        sql("INSERT INTO EVENTOS (EMPRESA, CODIGO, NOME, NATUREZA, CLASSIFICACAO) VALUES (?, '500', 'INSS', 'D', '02')", emp);
        // Events have to be inserted first, because movimento copies CLASSIFICACAO and NATUREZA
        // from the matching EVENTOS row.
        movimento(emp, ref, "001", 30.0, 3000.0);
        movimento(emp, ref, "500", 10.0, 300.0);
        sql("INSERT INTO SALARIOS (EMPRESA, CODIGO, NOME, VALOR) VALUES (?, 'S1', 'Nível I', 3000)", emp);
        // The totals agree with the movements: 3000 proventos minus 300 descontos gives the 2700
        // net, which is also the IRRF base.
        sql("INSERT INTO BASES (EMPRESA, REGISTRO, REFERENCIA, REFSALARIAL, CARGO, DIVISAO, TOTAL_PROVENTOS, TOTAL_DESCONTOS, LIQUIDO, VALOR_ADTO_SALARIO, QTD_HORAS_EXTRAS,"
                + " VALORSALARIO, BASEINSS, BASE_FGTS_MES, VALOR_FGTS_MES, BASEIRRF, BANCO, AGENCIA, CONTA, MENSAGEM, DIAS_DOENCA)"
                + " VALUES (?, '1', ?, 'S1', 'C1', 'D1', 3000, 300, 2700, 0, 5, 3000, 3000, 3000, 240, 2700, '001', '1234', '55555-0', 'Bom trabalho', 2)", emp, ref);
    }

    static void referencia(String emp, int ref, String tipo, String ano, String mes) {
        // For ano 2024 and mes 03 the dates are: payment 2024-03-05, first day 2024-03-01, and
        // last day 2024-03-01 plus one month minus one day, which is 2024-03-31. The last-day
        // formula also works for 28, 29 or 30 day months.
        sql("INSERT INTO REFERENCIA (CODIGO, EMPRESA, ANO, MES, TIPO, SITUACAO, ENCERRADO, SIPWEB, DTPAGTO, PRIMEIRO_DIA, ULTIMO_DIA)"
                + " VALUES (?, ?, ?, ?, ?, '0', 'S', 'S', CAST(? AS DATE), CAST(? AS DATE), DATEADD(-1 DAY TO DATEADD(1 MONTH TO CAST(? AS DATE))))",
                ref, emp, ano, mes, tipo, ano + "-" + mes + "-05", ano + "-" + mes + "-01", ano + "-" + mes + "-01");
    }

    static void movimento(String emp, int ref, String evento, Double qtde, Double valor) {
        // CODIGO comes from the GEN_MOVIMENTO sequence and the worker is always "1". If the event
        // does not exist, the SELECT returns no row and nothing is inserted, with no error.
        sql("INSERT INTO MOVIMENTO (CODIGO, EMPRESA, REGISTRO, REFERENCIA, EVENTO, QTDE, VALOR, CLASSIFICACAO, NATUREZA)"
                + " SELECT NEXT VALUE FOR GEN_MOVIMENTO, ?, '1', ?, ?, ?, ?, CLASSIFICACAO, NATUREZA FROM EVENTOS WHERE EMPRESA = ? AND CODIGO = ?",
                emp, ref, evento, qtde, valor, emp, evento);
    }
}
