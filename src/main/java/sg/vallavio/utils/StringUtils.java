/*
 * Static string helpers. Decoding uses UTF-8 and turns "+" into a space, and a lone "%" throws
 * IllegalArgumentException. Null and "" count as empty.
 */
package sg.vallavio.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class StringUtils {

    private StringUtils() {
    }

    public static String URLDecode(String string) throws UnsupportedEncodingException {
        return URLDecoder.decode(string, "UTF-8");
    }

    public static boolean IsNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }
}
