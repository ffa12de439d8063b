/*
 * Three fixed integer identifiers, set once in a static initializer and exposed as public
 * constants.
 */
package app.resources2;

public final class ResourceIds {
    public static final int iconResId;
    public static final int layoutResId;
    public static final int stringResId;

    static {
        iconResId = 2131230851;
        layoutResId = 2131230916;
        stringResId = 2131230961;
    }
}
