/*
 * Hands out new instances of two stateless helpers. Md5 turns text into its hex digest; Sipweb
 * turns a stored password back into text by Base64 decoding. Since neither keeps state, every call
 * stands alone.
 */
package br.com.zalleto.util.criptografy;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/** Digests and the reversible form in which the portal stores passwords. */
public final class LoginCriptografyFactory {

    private LoginCriptografyFactory() {
    }

    public static Md5 getNewLoginCriptografyMD5() {
        return new Md5();
    }

    public static Sipweb getNewLoginCriptografySipweb() {
        return new Sipweb();
    }

    public static class Md5 {
        /** MD5 of the UTF-8 text, 32 lower-case hex digits. */
        public String getCriptoText(String text) {
            try {
                // Hashes the UTF-8 bytes of the text; a null text fails here with
                // NullPointerException.
                byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
                // Sign 1 makes BigInteger read the 16 bytes as positive, and %032x pads with
                // zeros, so a digest starting with a zero byte still gives 32 digits.
                return String.format("%032x", new BigInteger(1, d));
            } catch (NoSuchAlgorithmException e) {
                // The Java platform is required to provide MD5, so this branch only rethrows,
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Stored passwords are the Base64 of their UTF-8 text. */
    public static class Sipweb {
        public String getCleanText(String cryptoText) {
            // Null passes through unchanged; text that is not valid Base64 makes the decoder throw
            // IllegalArgumentException.
            return cryptoText == null ? null : new String(Base64.getDecoder().decode(cryptoText), StandardCharsets.UTF_8);
        }
    }
}
