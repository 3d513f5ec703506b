/*
 * Static-only number helper whose single method rounds a BigDecimal to a fixed scale.
 */
package br.com.zalleto.sip.commons.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class SIPNumberUtil {

    private SIPNumberUtil() {
    }

    /** Two decimal places, half up. */
    public static BigDecimal round(BigDecimal value) {
        // Ties round away from zero, so 2.345 gives 2.35 and -2.345 gives -2.35; a null value
        // throws NullPointerException.
        return value.setScale(2, RoundingMode.HALF_UP);
    }
}
