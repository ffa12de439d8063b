package com.draratro.songpal.ev.widget;

/** Reads what a picker shows: the label of its selected item. */
public final class Pickers {
    private Pickers() {
    }

    public static String shown(CenterTopListView picker) {
        return picker.getAdapter() == null ? null : picker.getAdapter().getLabel(picker.selectedIndex);
    }
}
