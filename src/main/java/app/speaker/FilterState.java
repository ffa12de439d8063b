/*
 * Wraps a sub-woofer position preset and exposes the inherited preset type, distance and label
 * under local names; the two-argument constructor carries a level along with the preset.
 */
package app.speaker;

import android.content.Context;

import com.draratro.songpal.ev.app.capability.SubWooferPreset;

/**
 * A sub-woofer position preset: 0 Near, 1 Normal, 2 Far, or 4 a distance (the level).
 */
public class FilterState extends SubWooferPreset {
    public FilterState(int preset) {
        super(preset);
    }

    public FilterState(int preset, int level) {
        super(preset, level);
    }

    public int getPreset() {
        return getPresetType();
    }

    /**
     * Returns the same value as getPreset, since both read the inherited preset type.
     */
    public int getPositionType() {
        return getPresetType();
    }

    public boolean isLevelEnabled() {
        return isTypeDistance();
    }

    public int getLevel() {
        return getDistance();
    }

    public String getLabel(Context context) {
        return getString(context);
    }
}
