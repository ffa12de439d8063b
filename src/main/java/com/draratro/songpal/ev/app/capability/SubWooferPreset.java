/*
 * Describes one subwoofer position preset by a type code, plus a distance value that only the
 * distance type uses, and turns it into display text. The three named positions map to string
 * resources, while the distance type shows the number itself.
 */
package com.draratro.songpal.ev.app.capability;

import android.content.Context;
import androidx.annotation.IntDef;

import com.draratro.songpal.ev.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SubWooferPreset extends PresetBase {

    /**
     * The codes are 0, 1, 2 and 4; 3 is not among them, so getString rejects it.
     */
    public static final int PRESET_TYPE_NEAR = 0;
    public static final int PRESET_TYPE_NORMAL = 1;
    public static final int PRESET_TYPE_FAR = 2;
    public static final int PRESET_TYPE_DISTANCE = 4;

    @IntDef({PRESET_TYPE_NEAR, PRESET_TYPE_NORMAL, PRESET_TYPE_FAR, PRESET_TYPE_DISTANCE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SubWooferPresetType {}

    @SubWooferPresetType
    private int mType;
    private int mDistance;
    private boolean mStatus;

    /**
     * The distance stays 0 unless setDistance is called later.
     */
    public SubWooferPreset(@SubWooferPresetType int type) {
        this.mType = type;
    }

    public SubWooferPreset(@SubWooferPresetType int type, int distance) {
        this.mType = type;
        this.mDistance = distance;
    }

    @SubWooferPresetType
    public int getPresetType() {
        return mType;
    }

    @Override
    public String getString(Context context) {
        String string;
        switch (mType)
        {
            case PRESET_TYPE_FAR:
                string = context.getString(R.string.SoundPosition_PS_SW_Far);
                break;
            case PRESET_TYPE_NORMAL:
                string = context.getString(R.string.SoundPosition_PS_SW_Normal);
                break;
            case PRESET_TYPE_NEAR:
                string = context.getString(R.string.SoundPosition_PS_SW_Near);
                break;
            case PRESET_TYPE_DISTANCE:
                // Rendered as plain decimal digits with no unit, so a distance of 120 becomes
                // "120".
                string = String.valueOf(this.mDistance);
                break;
            default:
                throw new IllegalStateException("Type is unknown.");
        }
        return string;
    }

    public void setDistance(int distance) {
        this.mDistance = distance;
    }

    public int getDistance() {
        return mDistance;
    }

    /**
     * Same as comparing getType() with PRESET_TYPE_DISTANCE, the only type whose getString reads
     * the distance.
     */
    public boolean isTypeDistance() {
        if (this.mType == PRESET_TYPE_DISTANCE)
        {
            return true;
        }
        return false;
    }

    public int getType() {
        return mType;
    }

}
