/*
 * Prefix and region tests with optional case folding, forwarded to java.lang.String.
 * startsWithDefault resolves ignoreCase from a mask before calling startsWith.
 */
package app.text;

import app.check.Checks;

class StringMatcher extends NumberParser {
    /**
     * Null text or other is rejected by Checks first. Without ignoreCase, the exact char-by-char
     * overload of String.regionMatches is used.
     */
    public static final boolean regionMatches(String text, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        Checks.checkNotNullParameter(text, "<this>");
        Checks.checkNotNullParameter(other, "other");
        if (!ignoreCase) {
            return text.regionMatches(thisOffset, other, otherOffset, length);
        }
        return text.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
    }

    public static final boolean startsWith(String text, String prefix, boolean ignoreCase) {
        Checks.checkNotNullParameter(text, "<this>");
        Checks.checkNotNullParameter(prefix, "prefix");
        if (!ignoreCase) {
            return text.startsWith(prefix);
        }
        // The prefix is compared over its full length at offset 0 of both strings, so a prefix
        // longer than text gives false.
        return regionMatches(text, 0, prefix, 0, prefix.length(), ignoreCase);
    }

    public static boolean startsWithDefault(String text, String prefix, boolean ignoreCase, int mask, Object unused) {
        // bit 2 of the mask requests the default ignoreCase = false
        return startsWith(text, prefix, (mask & 2) != 0 ? false : ignoreCase);
    }
}
