/*
 * Small string builders for messages: a value between a prefix and a suffix, and the name of a JSON
 * token number for parse errors.
 */
package support;

import com.google.gson.stream.JsonToken;

public final class Strings {
    private Strings() {
    }

    /** The value's text between prefix and suffix, e.g. concat(" (", "Main St", ")") is " (Main St)". */
    public static String concat(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String join(String prefix, Object value, String suffix) {
        return concat(prefix, value, suffix);
    }

    /**
     * The name of a token as the JSON readers number them (1 BEGIN_ARRAY ... 10 END_DOCUMENT, gson's
     * order), e.g. 6 is "STRING"; any other number is shown as it is.
     */
    public static String describe(int token) {
        JsonToken[] tokens = JsonToken.values();
        return token >= 1 && token <= tokens.length ? tokens[token - 1].name() : String.valueOf(token);
    }
}
