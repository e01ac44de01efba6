// Stand-in for the engine framework's string helpers: only what the import plugin calls.
package leap.lang;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

public final class Strings {

    public static boolean isBlank(String s) {
        return null == s || s.isBlank();
    }

    public static boolean isEmpty(String s) {
        return null == s || s.isEmpty();
    }

    public static String trimToNull(String s) {
        String trimmed = null == s ? null : s.trim();
        return isEmpty(trimmed) ? null : trimmed;
    }

    /**
     * Splits at each occurrence of the separator; parts are trimmed and empty parts dropped.
     */
    public static String[] split(String s, String separator) {
        return Arrays.stream(s.split(Pattern.quote(separator))).map(String::trim).filter(p -> !p.isEmpty())
                     .toArray(String[]::new);
    }

    /**
     * Splits at any of the given characters; parts are trimmed and empty parts dropped, so "a,b，c"
     * split at ',' and '，' gives three parts.
     */
    public static String[] split(String s, char[] separators) {
        return StringUtils.tokenizeToStringArray(s, new String(separators));
    }

    public static String join(String[] parts, String separator) {
        return String.join(separator, parts);
    }

    private Strings() {
    }
}
