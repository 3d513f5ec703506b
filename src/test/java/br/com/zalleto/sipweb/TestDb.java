/*
 * Gives tests plain JDBC access to the same database the container uses, with the same system
 * properties and fallbacks. Every call opens a new connection and binds parameters by position.
 * sql runs any statement and count reads one number; both wrap SQLException in
 * IllegalStateException carrying the SQL text. freePort probes for an unused local port.
 */
package br.com.zalleto.sipweb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Plain JDBC on the test database (system properties sipweb.db.url, sipweb.db.user and
 * sipweb.db.password, as SipwebContainer reads them), for seeding and checking rows; and a free
 * port for the tests' local servers.
 */
public final class TestDb {

    private TestDb() {
    }

    /**
     * A new connection per call, closed by the caller's try-with-resources; JDBC connections start
     * in auto-commit mode, so each sql call commits on its own.
     */
    private static Connection connection() throws SQLException {
        return DriverManager.getConnection(
                System.getProperty("sipweb.db.url", "jdbc:firebirdsql://localhost//var/lib/firebird/3.0/data/sipweb.fdb?encoding=UTF8"),
                System.getProperty("sipweb.db.user", "SIPWEB"), System.getProperty("sipweb.db.password", "sipweb"));
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            // JDBC parameters start at 1. Only an exact java.util.Date becomes a Timestamp, so its
            // time of day is kept. Subclasses such as java.sql.Date and null values are passed to
            // setObject as they are.
            ps.setObject(i + 1, p != null && p.getClass() == Date.class ? new java.sql.Timestamp(((Date) p).getTime()) : p);
        }
        return ps;
    }

    /** Runs one statement with its parameters (a java.util.Date goes as a timestamp). */
    public static void sql(String sql, Object... params) {
        try (Connection c = connection(); PreparedStatement ps = prepare(c, sql, params)) {
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** The first column of the first row of a query, as a number. */
    public static long count(String sql, Object... params) {
        try (Connection c = connection(); PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
            // The query must return a row: with none, getLong throws and the error is wrapped like
            // any other. A SQL NULL reads as 0.
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** A free local port below 32768 (EmailUtils and LdapUserImport take the port as a short). */
    public static int freePort() {
        // Starts at a random port from 10000 to 29999 and tries each following port until one
        // binds.
        for (int p = 10000 + new java.util.Random().nextInt(20000); ; p++) {
            try (java.net.ServerSocket s = new java.net.ServerSocket(p)) {
                // The probe socket is closed by try-with-resources before the port number reaches
                // the caller.
                return p;
            } catch (java.io.IOException busy) {
                // next one
            }
        }
    }
}
