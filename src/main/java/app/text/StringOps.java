/*
 * Public static entry points that forward each call unchanged to the package's text helpers:
 * parsing to NumberParser, prefix tests to StringMatcher, and search, replace and trim to
 * StringSearch.
 */
package app.text;

public final class StringOps extends StringOpsBase {
    /**
     * Parses decimal only and returns null, rather than throwing, for text that is not a valid
     * long.
     */
    public static Long parseLong(String text) {
        return NumberParser.parseLong(text);
    }

    /**
     * The int argument is the mask StringMatcher checks. When its 2 bit is set, z is ignored and
     * the prefix test is case-sensitive.
     */
    public static boolean startsWithDefault(String text, String prefix, boolean z, int i, Object obj) {
        return StringMatcher.startsWithDefault(text, prefix, z, i, obj);
    }

    public static int indexOfChar(CharSequence sequence, char c, int i, boolean z, int i2, Object obj) {
        return StringSearch.indexOfChar(sequence, c, i, z, i2, obj);
    }

    public static String replaceText(String text, String target, String str, int i, Object obj) {
        return StringSearch.replaceText(text, target, str, i, obj);
    }

    public static String replaceChar(String text, char c, String str, int i, Object obj) {
        return StringSearch.replaceChar(text, c, str, i, obj);
    }

    public static String replaceCharWith(String text, char c, String str, int i, Object obj) {
        return StringSearch.replaceCharWith(text, c, str, i, obj);
    }

    public static String replaceTextWith(String text, String str, String str2, int i, Object obj) {
        return StringSearch.replaceTextWith(text, str, str2, i, obj);
    }

    public static CharSequence trimCharSequence(CharSequence sequence) {
        return StringSearch.trimCharSequence(sequence);
    }
}
