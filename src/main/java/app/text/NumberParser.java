/*
 * Parses an integer string into a Long and returns null instead of throwing on empty input, a lone
 * sign, a character that is not a digit of the radix, or a value outside the long range. parseLong
 * fixes the radix at 10. parseLongInRadix accumulates the value as a negative number and negates
 * it at the end for positive input.
 */
package app.text;

import app.check.Checks;

class NumberParser extends NumberParserBase {
    public static Long parseLong(String text) {
        Checks.checkNotNullParameter(text, "<this>");
        return parseLongInRadix(text, 10);
    }

    /**
     * Example in radix 10: for "-12" the limit is Long.MIN_VALUE and result goes 0, -1, -12 and is
     * returned as is; "12" and "+12" build the same -12 and negate it.
     */
    public static final Long parseLongInRadix(String text, int radix) {
        int index;
        long signLimit;
        long limit;
        long shifted;
        Checks.checkNotNullParameter(text, "<this>");
        DigitUtils.checkRadix(radix);
        int length = text.length();
        if (length == 0) {
            return null;
        }
        boolean isNegative = true;
        char charAt = text.charAt(0);
        if (Checks.compareChars(charAt, '0') < 0) {
            if (length == 1) {
                return null;
            }
            if (charAt == '-') {
                signLimit = Long.MIN_VALUE;
            } else if (charAt != '+') {
                return null;
            } else {
                signLimit = -9223372036854775807L;
                isNegative = false;
            }
            limit = signLimit;
            index = 1;
        } else {
            index = 0;
            isNegative = false;
            limit = -9223372036854775807L;
        }
        // the value is accumulated as a negative number to reach Long.MIN_VALUE without overflow
        long limitBeforeMultiply = -256204778801521550L;
        long result = 0;
        while (index < length) {
            int digitOf = DigitUtils.digitOf(text.charAt(index), radix);
            if (digitOf < 0) {
                return null;
            }
            // The first time result drops below the starting bound, the bound is tightened to
            // limit / radix. A value below that bound would pass limit on the next multiplication.
            if (result < limitBeforeMultiply) {
                if (limitBeforeMultiply == -256204778801521550L) {
                    limitBeforeMultiply = limit / ((long) radix);
                    if (result < limitBeforeMultiply) {
                        return null;
                    }
                } else {
                    return null;
                }
            }
            shifted = result * ((long) radix);
            long digit = (long) digitOf;
            // Same as shifted - digit < limit but without wrapping. For example,
            // "9223372036854775808" reaches shifted -9223372036854775800 against
            // -9223372036854775799 here, so it returns null.
            if (shifted < limit + digit) {
                return null;
            }
            index++;
            result = shifted - digit;
        }
        if (isNegative) {
            return Long.valueOf(result);
        }
        shifted = -result;
        return Long.valueOf(shifted);
    }
}
