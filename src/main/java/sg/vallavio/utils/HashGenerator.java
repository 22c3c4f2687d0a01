/*
 * Turns text into its MD5 digest, written as 32 lowercase hex characters.
 */
package sg.vallavio.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashGenerator {

    private HashGenerator() {
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes of text as lowercase hex.
     */
    public static String generateMD5Hash(String text) {
        try {
            // String.valueOf turns null into "null", so a null input is hashed as that text
            // instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps a leading zero and writes a negative byte as unsigned, so -1 gives
                // "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this checked exception is only wrapped.
            throw new IllegalStateException(e);
        }
    }
}
