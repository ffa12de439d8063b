package attrs;

import com.draratro.songpal.ev.R;

/**
 * Attribute arrays of the plug-in's own views.
 */
public final class StyleableAttrs {
    private StyleableAttrs() {
    }

    /** 0 buttonDown, 1 buttonHeight, 2 buttonUp, 3 buttonWidth, 4 initialOffset, 5 itemOffset,
     * 6 listBackground, 7 listBackgroundClip, 8 pickerItemHeight, 9 pickerLoop, 10 pickerLoopOffset. */
    public static final int[] centerTopListView = R.styleable.CenterTopListView;
}
