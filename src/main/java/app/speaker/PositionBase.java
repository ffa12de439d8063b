package app.speaker;

import android.content.Context;

import com.draratro.songpal.ev.app.capability.PresetBase;

/**
 * A preset with a label to show.
 */
public abstract class PositionBase extends PresetBase {
    public abstract String getLabel(Context context);

    @Override
    public String getString(Context context) {
        return getLabel(context);
    }
}
