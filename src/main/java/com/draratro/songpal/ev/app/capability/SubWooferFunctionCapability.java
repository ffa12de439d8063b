/*
 * Pairs a subwoofer volume type code with the step range for that volume; the database helper
 * stores and rebuilds exactly these two values.
 */
package com.draratro.songpal.ev.app.capability;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SubWooferFunctionCapability extends FunctionCapabilityBase {

    /**
     * Source retention only, so codes other than 0, 1 and 2 can still be passed at runtime.
     */
    @IntDef({VOLUME_TYPE_UNSUPPORTED, VOLUME_TYPE_INCLUDING_ATT, VOLUME_TYPE_EXCEPT_ATT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VolumeType {}

    // 0:unsupported , 1:including attenuation , 2:except attenuation
    public static final int VOLUME_TYPE_UNSUPPORTED = 0;
    public static final int VOLUME_TYPE_INCLUDING_ATT = 1;
    public static final int VOLUME_TYPE_EXCEPT_ATT = 2;

    @VolumeType
    private final int mVolumeType;

    @NonNull
    private final StepCapability mVolumeStep;

    /**
     * Both values are stored as given; a step object is required even when the type is
     * unsupported.
     */
    public SubWooferFunctionCapability(
            @VolumeType int volumeType, @NonNull StepCapability volumeStep) {
        mVolumeType = volumeType;
        mVolumeStep = volumeStep;
    }

    @VolumeType
    public int getVolumeType() {
        return mVolumeType;
    }

    /**
     * True for any code other than 0, which includes both attenuation types, 1 and 2.
     */
    public boolean hasVolumeStep() {
        return (mVolumeType != VOLUME_TYPE_UNSUPPORTED);
    }

    @NonNull
    public StepCapability getVolumeStep() {
        return mVolumeStep;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "<"
                + "volumeType=" + mVolumeType
                + ", volumeStep=" + mVolumeStep
                + ">";
    }
}
