/*
 * Turns values into fixed-width strings for the TCM-GO records; money builds on number, and date
 * reuses text for its blanks.
 */
package br.com.zalleto.sip.business.impl.go.tcm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.apache.commons.lang3.StringUtils;

/** Fixed-width fields of the TCM-GO files: text left-aligned, numbers and money zero-filled. */
public class TcmgoFormatter {

    public String text(String value, int width) {
        // Null becomes blanks; e.g. text("abc", 5) gives "abc  " and text("abcdefg", 5) gives
        // "abcde".
        return StringUtils.rightPad(StringUtils.left(value == null ? "" : value, width), width);
    }

    /** Digits of the value, zero-filled on the left (the rightmost digits when too long). */
    public String number(Object value, int width) {
        // Every non-digit is stripped, signs included: number("12.345-6", 10) gives "0000123456"
        // and number(1234567, 6) keeps "234567".
        String digits = value == null ? "" : value.toString().replaceAll("\\D", "");
        return StringUtils.right(StringUtils.leftPad(digits, width, '0'), width);
    }

    /** ddMMyyyy, blanks when null. */
    public String date(Date value) {
        return value == null ? text("", 8) : new SimpleDateFormat("ddMMyyyy").format(value);
    }

    /** Amount in cents, zero-filled. */
    public String money(Number value, int width) {
        BigDecimal v = value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
        // Building from the string form avoids the binary expansion of a Double. Rounding is
        // half-up and the sign is dropped: 12.345 gives 12.35, then 1235, then "0000000001235" at
        // width 13, and -5.5 gives "550" padded.
        return number(v.setScale(2, RoundingMode.HALF_UP).movePointRight(2).abs().toBigInteger(), width);
    }
}
