/*
 * Inserts and deletes rows for the web-service tests through the shared TestDb.sql helper,
 * deriving most worker columns from the few arguments given and turning yyyy-MM-dd strings into
 * Dates.
 */
package br.com.zalleto.sipweb.impl.ws;

import static br.com.zalleto.sipweb.TestDb.sql;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Seeding of the web-service tests' rows through plain JDBC. */
public final class WsTestData {

    private WsTestData() {
    }

    /** Removes a test entity's rows from the given tables (each with an EMPRESA column). */
    public static void clear(String empresa, String... tabelas) {
        // Table names are joined into the SQL text, so only known table names may be passed; the
        // EMPRESA value alone is bound as a parameter.
        for (String t : tabelas) {
            sql("DELETE FROM " + t + " WHERE EMPRESA = ?", empresa);
        }
    }

    /** A worker: empresa, registro, cpf, pis, situacao, admission (yyyy-MM-dd or null). */
    public static void trabalhador(String empresa, String registro, String cpf, String pis, String situacao, String admissao) {
        // NOME becomes "Nome " plus registro and MATRICULA is registro as an Integer, so registro
        // must be numeric ("42" gives matricula 42, "A1" throws NumberFormatException); CONTRATO
        // is always 1.
        sql("INSERT INTO TRABALHADOR (EMPRESA, REGISTRO, NOME, MATRICULA, CONTRATO, CPF, PIS, SITUACAO, DTADMISSAO) VALUES (?,?,?,?,?,?,?,?,?)",
                empresa, registro, "Nome " + registro, Integer.valueOf(registro), (short) 1, cpf, pis, situacao, date(admissao));
    }

    public static Date date(String yyyyMMdd) {
        try {
            // A null string gives a null date; the parser is lenient by default, so "2020-13-01"
            // rolls over to 2021-01-01 instead of failing.
            return yyyyMMdd == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
