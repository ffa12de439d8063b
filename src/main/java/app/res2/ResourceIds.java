/*
 * Declares three consecutive int identifier constants, each set once in a static initializer.
 */
package app.res2;

public final class ResourceIds
{
    public static final int idFirst;
    public static final int idSecond;
    public static final int idThird;

    static {
        idFirst = 0x7F0600A3;
        idSecond = 0x7F0600A4;
        idThird = 0x7F0600A5;
    }

}
