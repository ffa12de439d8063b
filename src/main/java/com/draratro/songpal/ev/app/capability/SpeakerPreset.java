/*
 * Describes one speaker position preset by an int type code and an enabled flag, and maps that
 * code to a display string resource. The flag starts true at construction and changes only through
 * setEnable, so callers can mark individual presets as unavailable without removing them from a
 * list.
 */
package com.draratro.songpal.ev.app.capability;

import android.content.Context;
import androidx.annotation.IntDef;

import com.draratro.songpal.ev.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SpeakerPreset extends PresetBase {
    /**
     * Source retention makes this a lint check only; the constructor still accepts any int at
     * runtime.
     */
    @IntDef({PRESET_TYPE_OFF, PRESET_TYPE_FRONT_LEFT, PRESET_TYPE_FRONT_RIGHT, PRESET_TYPE_FRONT, PRESET_TYPE_ALL, PRESET_TYPE_CUSTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SpeakerPresetType {
    }

    public static final int PRESET_TYPE_OFF = 0;
    public static final int PRESET_TYPE_FRONT_LEFT = 1;
    public static final int PRESET_TYPE_FRONT_RIGHT = 2;
    public static final int PRESET_TYPE_FRONT = 3;
    public static final int PRESET_TYPE_ALL = 4;
    // Last value
    public static final int PRESET_TYPE_CUSTOM = 5;
    private int mType;
    private boolean mStatus;

    public SpeakerPreset(int type) {
        this.mType = type;
        this.mStatus = true;
    }

    public int getPresetType() {
        return mType;
    }

    @Override
    public String getString(Context context) {
        String string;
        // An unknown code is caught only here, not in the constructor, so a preset built with,
        // say, 7 fails with IllegalStateException the first time it is displayed.
        switch (mType) {
            case PRESET_TYPE_CUSTOM:
                string = context.getString(R.string.SoundPosition_P2);
                break;
            case PRESET_TYPE_ALL:
                string = context.getString(R.string.SoundPosition_P1);
                break;
            case PRESET_TYPE_FRONT_RIGHT:
                string = context.getString(R.string.SoundPosition_P4);
                break;
            case PRESET_TYPE_FRONT_LEFT:
                string = context.getString(R.string.SoundPosition_P5);
                break;
            case PRESET_TYPE_FRONT:
                string = context.getString(R.string.SoundPosition_P6);
                break;
            case PRESET_TYPE_OFF:
                string = context.getString(R.string.SoundPosition_P3);
                break;
            default:
                throw new IllegalStateException("Type is unknown.");
        }
        return string;
    }

    /**
     * Returns the same field as getPresetType.
     */
    public int getType() {
        return mType;
    }

    /**
     * True from construction until setEnable(false) is called.
     */
    public boolean isEnable() {
        return mStatus;
    }

    public void setEnable(boolean status) {
        this.mStatus = status;
    }

}
