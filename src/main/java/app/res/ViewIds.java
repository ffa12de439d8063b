/*
 * Holds one compile-time int constant; readers get its value copied in when compiled.
 */
package app.res;

public final class ViewIds {
    public static final int value = 2131230925;
}
