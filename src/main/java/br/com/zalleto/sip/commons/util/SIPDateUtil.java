/*
 * Stateless date helpers for the payroll: parsing and formatting in pt-BR, building month bounds
 * from year and month text, and comparing by day. Calendar work uses the default time zone, and a
 * new SimpleDateFormat is made on every call because that class is not thread-safe.
 */
package br.com.zalleto.sip.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date helpers of the payroll (pt-BR formats). */
public final class SIPDateUtil {

    public static final String PATTERN_DATE = "dd/MM/yyyy";
    /**
     * Gives pt-BR month and weekday names when a pattern such as MMMM is used.
     */
    private static final Locale PT_BR = new Locale("pt", "BR");

    private SIPDateUtil() {
    }

    /** The first non-null date, or null. */
    public static Date coalesce(Date... dates) {
        if (dates != null) {
            for (Date d : dates) {
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    /** Whether the date lies in [inicio, fim], compared by day; a null bound is open. */
    public static boolean isBetween(Date date, Date inicio, Date fim) {
        if (date == null) {
            return false;
        }
        // Both sides are truncated to midnight, so a date at 18:00 on the same day as fim still
        // counts as inside.
        Date d = withFirstTimeOfDay(date);
        return (inicio == null || !d.before(withFirstTimeOfDay(inicio))) && (fim == null || !d.after(withFirstTimeOfDay(fim)));
    }

    /** dd/MM/yyyy, or "" for null. */
    public static String toString(Date date) {
        return toString(PATTERN_DATE, date);
    }

    /** The date in the pattern (pt-BR month names), or "" for null. */
    public static String toString(String pattern, Date date) {
        return date == null ? "" : new SimpleDateFormat(pattern, PT_BR).format(date);
    }

    /** Parses dd/MM/yyyy (also yyyy-MM-dd); null for blank or unreadable text. */
    public static Date toDate(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String v = value.trim();
        try {
            // Text beginning with four digits, a dash, two digits, a dash and two digits is read
            // as yyyy-MM-dd; anything left after the date, such as a time, is ignored by
            // DateFormat.parse.
            return toDate(v.matches("\\d{4}-\\d{2}-\\d{2}.*") ? "yyyy-MM-dd" : PATTERN_DATE, v);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Parses the text in the pattern (strict); NullPointerException for blank text, ParseException for unreadable text. */
    public static Date toDate(String pattern, String value) throws ParseException {
        if (value == null || value.trim().isEmpty()) {
            // This overload reports blank text as an exception, whereas the one-argument toDate
            // returns null for it.
            throw new NullPointerException("value");
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern, PT_BR);
        // Strict mode rejects a day or month that is out of range instead of rolling it into the
        // next month.
        f.setLenient(false);
        return f.parse(value.trim());
    }

    /**
     * Non-numeric ano or mes throws NumberFormatException.
     */
    public static Date getFirstDateOfMonth(String ano, String mes) {
        Calendar c = Calendar.getInstance();
        // clear() resets the time fields, so the result is midnight of day 1.
        c.clear();
        // mes is 1-based text, while Calendar months start at 0, so "1" becomes January.
        c.set(Integer.parseInt(ano.trim()), Integer.parseInt(mes.trim()) - 1, 1);
        return c.getTime();
    }

    /** The month's last day at 23:59:59.999, so that a timestamp compared with it takes in the whole day. */
    public static Date getLastDateOfMonth(String ano, String mes) {
        Calendar c = Calendar.getInstance();
        c.setTime(getFirstDateOfMonth(ano, mes));
        // The first day of the next month minus one millisecond gives the last day's final
        // millisecond, whatever the month's length.
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    /** Two-digit month of the date. */
    public static String getMonth(Date date) {
        // Uses the default locale; the result is always digits, e.g. "07".
        return new SimpleDateFormat("MM").format(date);
    }

    public static Integer getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /** The date at 00:00:00.000. */
    public static Date withFirstTimeOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
