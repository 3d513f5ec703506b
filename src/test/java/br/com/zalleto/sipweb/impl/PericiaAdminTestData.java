/*
 * Static seeding helpers for the examination and administrative-procedure tests, writing through
 * TestDb.sql, plus PDF text extraction for report assertions. Most statements are UPDATE OR INSERT
 * keyed on the listed columns, so seeding the same keys again updates the rows instead of failing
 * on duplicates. pdfText turns generated PDF bytes into plain text with PDFBox, so tests can
 * assert on what a report prints.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/** Seeding of area C's tests: plain JDBC on the test database. */
final class PericiaAdminTestData {

    /**
     * Only static helpers; no instances.
     */
    private PericiaAdminTestData() {
    }

    /** Entity, work place "1" and a worker with the badge number. */
    static void worker(String empresa, String registro, String nome, String cartao) {
        // The work place code is fixed to '1' for every entity, and the badge number may be null.
        sql("UPDATE OR INSERT INTO EMPRESA (CODIGO, NOME) VALUES (?, ?)", empresa, "Entidade " + empresa);
        sql("UPDATE OR INSERT INTO LOCAL_TRABALHO (EMPRESA, CODIGO, NOME) VALUES (?, '1', 'Sede')", empresa);
        sql("UPDATE OR INSERT INTO TRABALHADOR (EMPRESA, REGISTRO, NOME, LOCAL_TRABALHO, NUMEROCARTAO) VALUES (?, ?, ?, '1', ?)",
                empresa, registro, nome, cartao);
    }

    /** The text of a PDF. */
    static String pdfText(byte[] pdf) throws java.io.IOException {
        // try-with-resources closes the loaded document even when text extraction throws.
        try (PDDocument doc = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }


    /** Examination lookups: entity C8, worker 80 (cargo, CPF), doctors, CIDs, an exam, a leave code, SEFIP codes. */
    static void pericias() {
        worker("C8", "80", "Lia Periciada", null);
        sql("UPDATE OR INSERT INTO CARGOS (EMPRESA, CODIGO, NOME) VALUES ('C8', '1', 'Agente')");
        // This updates every worker of entity C8, not only registro 80, giving them cargo '1' and
        // the CPF that the appointment-by-CPF test searches for.
        sql("UPDATE TRABALHADOR SET CARGOATUAL = '1', CPF = '12345678901' WHERE EMPRESA = 'C8'");
        // Columns are positional. Both doctor names contain "Dr", and only the first has 'S', so
        // the expert lookup test depends on this third column differing between the two rows.
        sql("UPDATE OR INSERT INTO MEDICO VALUES (1, 'Dr. Perito', 'S')");
        sql("UPDATE OR INSERT INTO MEDICO VALUES (2, 'Dra. Clinica', 'N')");
        sql("UPDATE OR INSERT INTO CID (CODIGO, NOME) VALUES ('J11', 'Influenza')");
        sql("UPDATE OR INSERT INTO CID (CODIGO, NOME) VALUES ('M54', 'Dorsalgia')");
        sql("UPDATE OR INSERT INTO EXAME VALUES (1, 'HEM', 'Hemograma')");
        sql("UPDATE OR INSERT INTO SEFIP_REDUZIDO (EMPRESA, CODIGO, NOME) VALUES ('C8', 10, 'Licença saúde')");
        // P2 sits in group 1 while P1 and R1 sit in group 2; the lookup test expects P2 to be
        // rejected as an exit code even though its type is 'S' like P1.
        sql("UPDATE OR INSERT INTO CODMOVSEFIP_GRUPO VALUES (1, 'antigo')");
        sql("UPDATE OR INSERT INTO CODMOVSEFIP_GRUPO VALUES (2, 'vigente')");
        sql("UPDATE OR INSERT INTO CODMOVSEFIP (CODIGO, NOME, TIPO, ID_GRUPO_CODMOVSEFIP) VALUES ('P2', 'Antigo', 'S', 1)");
        sql("UPDATE OR INSERT INTO CODMOVSEFIP (CODIGO, NOME, TIPO, ID_GRUPO_CODMOVSEFIP) VALUES ('P1', 'Doença', 'S', 2)");
        sql("UPDATE OR INSERT INTO CODMOVSEFIP (CODIGO, NOME, TIPO, ID_GRUPO_CODMOVSEFIP) VALUES ('R1', 'Retorno de doença', 'R', 2)");
    }

    /**
     * The stream is cast to ByteArrayOutputStream, so any other stream type fails with
     * ClassCastException.
     */
    static String pdfText(java.io.OutputStream out) throws java.io.IOException {
        return pdfText(((java.io.ByteArrayOutputStream) out).toByteArray());
    }
}
