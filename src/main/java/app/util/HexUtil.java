package app.util;

public class HexUtil {
    /**
     * Uses only the low 8 bits, so the byte -86 gives "AA" and 300 gives "2C". forDigit returns
     * lowercase letters, hence the uppercase step.
     */
    public static String toHexByte(int value) {
        char[] digits = new char[2];
        digits[0] = Character.forDigit((value >> 4) & 15, 16);
        digits[1] = Character.forDigit(value & 15, 16);
        return new String(digits).toUpperCase();
    }

    public static String toHex(byte b) {
        return new String() + toHexByte(b);
    }

    /**
     * The separator follows every byte, including the last: {0x01, 0x2F} with ":" gives "01:2F:".
     * An empty array gives "".
     */
    public static String joinHex(byte[] bytes, String separator) {
        String hex = new String();
        int length = bytes.length;
        int i = 0;
        while (i < length) {
            hex = hex + toHexByte(bytes[i]);
            i++;
            hex = hex + separator;
        }
        return hex;
    }

    /**
     * Skips the first skip bytes: {1, 2, 3} with " " and 1 gives "02 03 ". A skip of 0 or less
     * keeps every byte, and a skip at or past the length gives "".
     */
    public static String joinHexFrom(byte[] bytes, String separator, int skip) {
        String hex = new String();
        int length = bytes.length;
        int i = 0;
        while (i < length) {
            byte b = bytes[i];
            if (i >= skip) {
                hex = hex + toHexByte(b);
                hex = hex + separator;
            }
            i++;
        }
        return hex;
    }
}
