/*
 * Builds authentication codes from the current time in base 36 followed by random base-36 digits
 * from a SecureRandom, upper-cased and grouped four by four.
 */
package br.com.zalleto.sip.commons.protocoloautenticacao;

import java.security.SecureRandom;
import java.util.Locale;

/** Makes new authentication codes: 16 base-36 characters in four groups, time-prefixed. */
public final class SipProtocoloAutenticacaoFactory {

    private static final SecureRandom RANDOM = new SecureRandom();

    private SipProtocoloAutenticacaoFactory() {
    }

    public static SipProtocoloAutenticacao getNewProtocoloAutenticacao() {
        String time = Long.toString(System.currentTimeMillis(), 36);
        // At most the last eight time characters are kept; random characters fill the rest up to
        // 16.
        StringBuilder s = new StringBuilder(time.substring(Math.max(0, time.length() - 8)));
        while (s.length() < 16) {
            s.append(Character.forDigit(RANDOM.nextInt(36), 36));
        }
        String c = s.toString().toUpperCase(Locale.ROOT);
        // For example, "ABCDEFGH12345678" becomes "ABCD-EFGH-1234-5678".
        return new SipProtocoloAutenticacao(c.substring(0, 4) + "-" + c.substring(4, 8) + "-" + c.substring(8, 12) + "-" + c.substring(12));
    }
}
