/*
 * Formats bytes as uppercase two-digit hex text. Every StartDump overload walks its input and
 * passes each byte, widened to int, to IntToHex, then joins the pieces. Some overloads add a
 * separator after each byte or skip a leading count of bytes. No state is kept between calls.
 */
package com.draratro.songpal.ev.linkservice.util;

/**
 *
 * バイナリデータの内容をHEX（16進表記で表示する。）
 *
 */
public class ByteDump {

    private static final int HEX_RADIX = 16;

    /**
     * バイト配列を16進表記で表示する。
     *
     * @param b
     *            対象のバイト配列
     * @return 16進表記の文字列
     */
    static public String StartDump(final byte[] b) {
        int byteValue = 0;
        String mstr = new String();

        for (int l : b) {
            byteValue = (int) l;
            mstr += IntToHex(byteValue);
        }
        return mstr;
    }

    /**
     * バイト配列を16進表記で表示する。<br>
     * セパレータを付加する。
     *
     * @param b
     *            対象のバイト配列
     * @param separator
     *            セパレータ
     * @return 16進表記の文字列
     */
    static public String StartDump(final byte[] b, final String separator) {
        int byteValue = 0;
        String mstr = new String();

        // The separator follows every byte, the last one included: {0x01, 0xAB} with ":" gives
        // "01:AB:". An empty array gives an empty string.
        for (int l : b) {
            byteValue = (int) l;
            mstr += IntToHex(byteValue);
            mstr += separator;
        }
        return mstr;
    }

    /**
     * バイト配列を16進表記で表示する。<br>
     * 開始オフセットより前のバイトは表示しない。
     *
     * @param b
     *            対象のバイト配列
     * @param separator
     *            セパレータ
     * @param offSet
     *            何バイト目から表示するか
     * @return 16進表記の文字列
     */
    static public String StartDump(final byte[] b, final String separator,
            final int offSet) {
        int byteValue = 0;
        int count = 0;
        String mstr = new String();

        for (int l : b) {
            byteValue = (int) l;
            // count is the index of the current byte, so bytes from index offSet onward are
            // printed. An offSet of 1 drops the first byte, an offSet at or past the array length
            // gives an empty string, and zero or a negative offSet prints every byte.
            if (count++ >= offSet) {
                mstr += IntToHex(byteValue);
                mstr += separator;
            }
        }
        return mstr;
    }

    /**
     * 単一バイトを16進表記で表示する。
     *
     * @param b
     *            対象のバイト
     * @return 16進表記の文字列
     */
    static public String StartDump(final byte b) {
        int byteValue = (int) b;
        String mstr = new String();
        mstr += IntToHex(byteValue);
        return mstr;
    }

    /**
     * バイトデータを16進表記の文字列に変換する。
     *
     * @param num
     *            対象のバイト
     * @return 16進表記の文字列
     */
    static public String IntToHex(final int num) {
        // Only the low eight bits count, so a negative byte such as -1, widened to 0xFFFFFFFF,
        // still gives "FF", and 0x3C gives "3C". forDigit yields lowercase a-f, which toUpperCase
        // turns into capitals.
        final char[] hex = new char[] {
        Character.forDigit(num >> 4 & 0xF, HEX_RADIX),
        Character.forDigit(num & 0xF, HEX_RADIX)
        };
        String ss = new String(hex);
        ss = ss.toUpperCase();
        return ss;
    }
}
