package app.util;

public class HexUtil {
    /**
     * Uses only the low 8 bits, so the byte -86 gives "AA" and 300 gives "2C". forDigit returns
     * lowercase letters, hence the uppercase step.
     */
    public static String toHexByte(int i) {
        int i2 = i;
        char[] cArr = new char[2];
        cArr[0] = Character.forDigit((i2 >> 4) & 15, 16);
        cArr[1] = Character.forDigit(i2 & 15, 16);
        return new String(cArr).toUpperCase();
    }

    public static String toHex(byte b) {
        return new String() + toHexByte(b);
    }

    /**
     * The separator follows every byte, including the last: {0x01, 0x2F} with ":" gives "01:2F:".
     * An empty array gives "".
     */
    public static String joinHex(byte[] bArr, String str) {
        String str2 = new String();
        byte[] bArr2 = bArr;
        int length = bArr2.length;
        String str3 = str2;
        int i = 0;
        while (i < length) {
            str3 = str3 + toHexByte(bArr2[i]);
            i++;
            str3 = str3 + str;
        }
        return str3;
    }

    /**
     * Skips the first i bytes: {1, 2, 3} with " " and 1 gives "02 03 ". An i of 0 or less keeps
     * every byte, and an i at or past the length gives "".
     */
    public static String joinHexFrom(byte[] bArr, String str, int i) {
        int i2 = i;
        String str2 = new String();
        byte[] bArr2 = bArr;
        int length = bArr2.length;
        String str3 = str2;
        int i3 = 0;
        int i4 = 0;
        while (i3 < length) {
            byte b = bArr2[i3];
            int i5 = i4;
            i4 = i5 + 1;
            if (i5 >= i2) {
                str3 = str3 + toHexByte(b);
                str3 = str3 + str;
            }
            i3++;
        }
        return str3;
    }
}
