/*
 * Stateless helpers for the payroll. Files are created under a "sip" folder in java.io.tmpdir,
 * codes and names are cleaned, and "MM/yyyy" references are turned into month bounds through
 * SIPDateUtil.
 */
package br.com.zalleto.sip.commons.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** General helpers of the payroll: temp files, text cleaning, reference periods. */
public final class SIPUtil {

    /** Folder of the files the system generates. */
    public static final String SIP_TEMP_DIR_PATH = Paths.get(System.getProperty("java.io.tmpdir"), "sip").toString();

    private SIPUtil() {
    }

    /** A new (empty) file with the name in a fresh folder under SIP_TEMP_DIR_PATH. */
    public static File createTempFile(String fileName) throws IOException {
        Path base = Paths.get(SIP_TEMP_DIR_PATH);
        // Creates the base folder on first use; later calls find it already there.
        Files.createDirectories(base);
        // A fresh folder per call lets two calls with the same fileName coexist. createFile then
        // fails only if the name already exists in that new folder.
        Path dir = Files.createTempDirectory(base, "sip");
        return Files.createFile(dir.resolve(fileName)).toFile();
    }

    /** The folder SIP_TEMP_DIR_PATH/layout/&lt;name&gt; (created), where layouts and images are kept. */
    public static File createTempFileForLayout(String name) throws IOException {
        // The same name always yields the same folder, and its existing contents are kept.
        return Files.createDirectories(Paths.get(SIP_TEMP_DIR_PATH, "layout", name)).toFile();
    }

    /** Hours (H:MM) of a number of days of hoursPerDay hours. */
    public static String diasToHoras(Double dias, double horasPorDia) {
        // With 1.5 days at 8 hours per day, the result is 720 minutes, shown as "12:00". A null
        // dias gives "0:00".
        long minutos = Math.round((dias == null ? 0 : dias) * horasPorDia * 60);
        return String.format("%d:%02d", minutos / 60, minutos % 60);
    }

    /** Splits "codigo SEP nome" into keys "codigo" and "nome"; empty when there is no separator. */
    public static Map<String, String> extractCodigoAndNome(String separador, String value) {
        Map<String, String> map = new HashMap<>();
        if (value != null) {
            // The text is split at the first occurrence only: "10 - SALARIO" with " - " gives
            // codigo "10" and nome "SALARIO".
            int i = value.indexOf(separador);
            if (i >= 0) {
                map.put("codigo", value.substring(0, i).trim());
                map.put("nome", value.substring(i + separador.length()).trim());
            }
        }
        return map;
    }

    /** CPF as 000.000.000-00 (as given when not 11 digits). */
    public static String formatCpf(String cpf) {
        String d = limparCodigo(cpf);
        // Input such as "123.456.789-01" yields 11 digits and is reformatted; any other length
        // returns the original text.
        if (d == null || d.length() != 11) {
            return cpf;
        }
        return d.substring(0, 3) + "." + d.substring(3, 6) + "." + d.substring(6, 9) + "-" + d.substring(9);
    }

    /** First day of the month of a "MM/yyyy" reference. */
    public static Date getDateByRef(String ref) {
        String[] p = ref.trim().split("/");
        // The split yields month then year, so the parts are swapped to fit
        // getFirstDateOfMonth(ano, mes). Text without "/" throws ArrayIndexOutOfBoundsException.
        return SIPDateUtil.getFirstDateOfMonth(p[1], p[0]);
    }

    /** Last day of the month of a "MM/yyyy" reference, at 23:59:59.999. */
    public static Date getLastDayByRef(String ref) {
        String[] p = ref.trim().split("/");
        Calendar c = Calendar.getInstance();
        c.setTime(SIPDateUtil.getLastDateOfMonth(p[1], p[0]));
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }

    /** The text without diacritics. */
    public static String getSemAcento(String value) {
        if (value == null) {
            return null;
        }
        // NFD splits accented letters into base letter and mark, and the marks are dropped, so
        // "ção" becomes "cao".
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** Only the digits of a code (CNPJ, CPF, CEP ...). */
    public static String limparCodigo(String value) {
        // Removes every non-digit, so "74.000-000" becomes "74000000".
        return value == null ? null : value.replaceAll("\\D", "");
    }
}
