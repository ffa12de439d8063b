package com.draratro.songpal.ev.linkservice.util;

public class Utils {
    /**
     * コンストラクタ
     */
    private Utils() {
    }

    /**
     * int 型のデータを byte型に変換する。
     *
     * @param value 変換対象データ
     * @return 変換された値
     */
    public static byte getByte(int value) {
        byte ret;
        // Keeps only the low 8 bits, so 200 becomes -56 and 256 becomes 0.
        ret = (byte) (value & 0xff);
        return (ret);
    }

}
