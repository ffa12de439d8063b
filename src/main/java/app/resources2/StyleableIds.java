/*
 * Public constants in three groups. Alignment start, center and end are 0 to 2, and orientation
 * horizontal and vertical are 0 and 1. Seven int arrays of attribute identifiers are also fixed in
 * the static initializer.
 */
package app.resources2;

public final class StyleableIds {
    public static final int ALIGN_CENTER;
    public static final int ALIGN_END;
    public static final int ALIGN_START;
    public static final int ORIENTATION_HORIZONTAL;
    public static final int ORIENTATION_VERTICAL;
    public static final int[] COLOR_ATTRS;
    public static final int[] APP_ATTRS;
    public static final int[] MIXED_ATTRS;
    public static final int[] FRAMEWORK_ATTRS;
    public static final int[] FRAMEWORK_PAIR_ATTRS;
    public static final int[] FRAMEWORK_LIST_ATTRS;
    public static final int[] COLOR_PAIR_ATTRS;

    static {
        ALIGN_START = 0;
        ALIGN_CENTER = 1;
        ALIGN_END = 2;
        ORIENTATION_HORIZONTAL = 0;
        ORIENTATION_VERTICAL = 1;
        // Each array lists its identifiers in ascending order. The pair arrays repeat entries of
        // the larger ones: FRAMEWORK_PAIR_ATTRS holds the first and third of FRAMEWORK_ATTRS, and
        // COLOR_PAIR_ATTRS starts with the first of COLOR_ATTRS.
        COLOR_ATTRS = new int[]{16843173, 16843551, 16844359, 2130903100, 2130903241};
        APP_ATTRS = new int[]{2130903210, 2130903211, 2130903212, 2130903213, 2130903214, 2130903215, 2130903216};
        MIXED_ATTRS = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903208, 2130903217, 2130903218, 2130903219, 2130903410};
        FRAMEWORK_ATTRS = new int[]{16842755, 16842960, 16842961};
        FRAMEWORK_PAIR_ATTRS = new int[]{16842755, 16842961};
        FRAMEWORK_LIST_ATTRS = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        COLOR_PAIR_ATTRS = new int[]{16843173, 16844052};
    }
}
