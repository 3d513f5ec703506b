package br.com.zalleto.sipweb.impl.ws;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Seeding of the web-service tests' rows through plain JDBC. */
public final class WsTestData {

    private WsTestData() {
    }

    public static void exec(String sql, Object... params) {
        run(sql, false, params);
    }

    /** The first column of the first row of a query, as a number. */
    public static long count(String sql, Object... params) {
        return run(sql, true, params);
    }

    private static long run(String sql, boolean query, Object... params) {
        try (Connection c = DriverManager.getConnection(
                System.getProperty("sipweb.db.url", "jdbc:firebirdsql://localhost//var/lib/firebird/3.0/data/sipweb.fdb?encoding=UTF8"),
                System.getProperty("sipweb.db.user", "SIPWEB"), System.getProperty("sipweb.db.password", "sipweb"));
                PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i] instanceof Date ? new java.sql.Date(((Date) params[i]).getTime()) : params[i]);
            }
            if (!query) {
                ps.execute();
                return 0;
            }
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getLong(1);
            }
        } catch (Exception e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** Removes a test entity's rows from the given tables (each with an EMPRESA column). */
    public static void clear(String empresa, String... tabelas) {
        for (String t : tabelas) {
            exec("DELETE FROM " + t + " WHERE EMPRESA = ?", empresa);
        }
    }

    /** A worker: empresa, registro, cpf, pis, situacao, admission (yyyy-MM-dd or null). */
    public static void trabalhador(String empresa, String registro, String cpf, String pis, String situacao, String admissao) {
        exec("INSERT INTO TRABALHADOR (EMPRESA, REGISTRO, NOME, MATRICULA, CONTRATO, CPF, PIS, SITUACAO, DTADMISSAO) VALUES (?,?,?,?,?,?,?,?,?)",
                empresa, registro, "Nome " + registro, Integer.valueOf(registro), (short) 1, cpf, pis, situacao, date(admissao));
    }

    public static Date date(String yyyyMMdd) {
        try {
            return yyyyMMdd == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
