/*
 * Seeding helpers for the time clock and related tests, written as plain SQL through TestDb.sql,
 * plus a date parser for short date literals. trabalhador makes sure an entity, subdivision "1"
 * and its head registro "9" exist, then adds one worker with a card and a web-punch authorisation
 * flag. referencia creates a closed monthly reference whose month and frequency windows both cover
 * the whole month.
 */
package br.com.zalleto.sipweb.impl;

import static br.com.zalleto.sipweb.TestDb.sql;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Seeding of area D's tests (time clock, attendance, eventuals) by plain JDBC. */
public final class PontoTestData {

    private PontoTestData() {
    }

    /**
     * A "dd/MM/yyyy" string is exactly 10 characters, so anything longer is parsed with " HH:mm"
     * as well. Parse errors are rethrown unchecked.
     */
    public static Date date(String ddMMyyyy) {
        try {
            return new SimpleDateFormat(ddMMyyyy.length() > 10 ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy").parse(ddMMyyyy);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** An entity and an active worker with a time card number, in subdivision "1" headed by registro "9". */
    public static void trabalhador(String empresa, String registro, String cartao, String autorizado) {
        // Entity, subdivision and head use UPDATE OR INSERT with MATCHING, so they are shared
        // across calls. The worker itself is a plain INSERT, so adding the same registro twice
        // fails.
        sql("UPDATE OR INSERT INTO EMPRESA (CODIGO, NOME, TIPO) VALUES (?, ?, 1) MATCHING (CODIGO)", empresa, "Entidade " + empresa);
        sql("UPDATE OR INSERT INTO SUBDIVISAO (EMPRESA, CODIGO, NOME, RESPONSAVEL) VALUES (?, '1', 'Sub', '9') MATCHING (EMPRESA, CODIGO)", empresa);
        sql("UPDATE OR INSERT INTO TRABALHADOR (EMPRESA, REGISTRO, NOME, SITUACAO) VALUES (?, '9', 'Chefe', '1') MATCHING (EMPRESA, REGISTRO)", empresa);
        // MATRICULA is Integer.valueOf(registro), so registro must be numeric, or a
        // NumberFormatException is thrown before any insert.
        sql("INSERT INTO TRABALHADOR (EMPRESA, REGISTRO, NOME, MATRICULA, CONTRATO, SITUACAO, NUMEROCARTAO, PONTO_WEB_AUTORIZADO, SUBDIVISAO) "
                + "VALUES (?, ?, ?, ?, 1, '1', ?, ?, '1')", empresa, registro, "Trab " + registro, Integer.valueOf(registro), cartao, autorizado);
    }

    /** A monthly payroll reference whose month and frequency windows are the given month. */
    public static void referencia(int codigo, String empresa, String ano, String mes, String tipo) {
        sql("UPDATE OR INSERT INTO MES (ANO, MES) VALUES (?, ?) MATCHING (ANO, MES)", ano, mes);
        Date ini = date("01/" + mes + "/" + ano);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(ini);
        // getActualMaximum gives the month's real last day, e.g. 28 for month "02" of a non-leap
        // year.
        c.set(java.util.Calendar.DAY_OF_MONTH, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        // Month and frequency windows are the same first and last days, and the reference is
        // marked closed with 'S'.
        sql("INSERT INTO REFERENCIA (CODIGO, EMPRESA, ANO, MES, TIPO, ENCERRADO, PRIMEIRO_DIA, ULTIMO_DIA, PRIMEIRO_DIA_FREQ, ULTIMO_DIA_FREQ) "
                + "VALUES (?, ?, ?, ?, ?, 'S', ?, ?, ?, ?)", codigo, empresa, ano, mes, tipo, ini, c.getTime(), ini, c.getTime());
    }
}
