/*
 * Holds, without setters, what a device offers for speaker and subwoofer positioning: the speaker
 * presets with a speaker step range, and the subwoofer presets with a subwoofer position type and
 * a subwoofer step range. Instances come only from the nested Builder, which gathers values
 * through chained setters and adders. Its build() checks that the speaker step was given and
 * freezes both lists. The getters return those frozen lists and the step objects directly.
 */
package com.draratro.songpal.ev.app.capability;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalveZoFunctionCapability extends FunctionCapabilityBase {

    @NonNull
    private final List<SpeakerPreset> mSpeakerPositionTypeList;

    @NonNull
    private final StepCapability mSpeakerStep;

    @NonNull
    private final List<SubWooferPreset> mSubWooferPositionTypeList;

    private int mSubWooferPositionType;

    @NonNull
    private final StepCapability mSubWooferStep;

    /**
     * Private, so the Builder's build() is the sole way to create one; the arguments are stored as
     * given, without further copying.
     */
    private CalveZoFunctionCapability(@NonNull List<SpeakerPreset> speakerPositionTypeList,
                                        @NonNull StepCapability speakerStep,
                                        @NonNull List<SubWooferPreset> subWooferPositionTypeList,
                                        int subWooferPositionType,
                                        @NonNull StepCapability subWooferStep) {

        mSpeakerPositionTypeList = speakerPositionTypeList;

        mSpeakerStep = speakerStep;

        mSubWooferPositionTypeList = subWooferPositionTypeList;

        mSubWooferPositionType = subWooferPositionType;

        mSubWooferStep = subWooferStep;
    }

    /**
     * The returned list cannot be modified, but the SpeakerPreset objects in it are the same
     * instances the builder held, so a later setEnable on one is seen through this object as well.
     */
    @NonNull
    public List<SpeakerPreset> getSpeakerPositionType() {
        return mSpeakerPositionTypeList;
    }

    @NonNull
    public StepCapability getSpeakerStep() {
        return mSpeakerStep;
    }

    @NonNull
    public List<SubWooferPreset> getSubWooferPositionPresets() {
        return mSubWooferPositionTypeList;
    }

    /**
     * Zero when the builder's setter was never called, since that is the default for an int field.
     */
    public int getSubWooferPositionType() {
        return mSubWooferPositionType;
    }

    @NonNull
    public StepCapability getSubWooferStep() {
        return mSubWooferStep;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "<"
                + "speakerPositionTypeList=" + mSpeakerPositionTypeList
                + ", speakerStep=" + mSpeakerStep
                + ", subWooferPositionTypeList=" + mSubWooferPositionTypeList
                + ", mSubWooferPositionType=" + mSubWooferPositionType
                + ", mSubWooferStep=" + mSubWooferStep
                + ">";
    }

    /**
     * Keeps values in mutable lists; set methods replace a whole list while add methods append one
     * element, and every method returns this for chaining.
     */
    public static class Builder {

        @NonNull
        private ArrayList<SpeakerPreset> mSpeakerPositionTypeList = new ArrayList<>();

        @Nullable
        private StepCapability mSpeakerStep;

        @NonNull
        private ArrayList<SubWooferPreset> mSubWooferPositionTypeList = new ArrayList<>();

        private int mSubWooferPositionType;

        private StepCapability mSubWooferStep;

        @NonNull
        public Builder setSpeakerPositionType(@NonNull List<SpeakerPreset> speakerPositionType) {
            // Copies the argument so later changes to the caller's list do not reach the builder;
            // a following addSpeakerPositionType appends after these entries.
            mSpeakerPositionTypeList = new ArrayList<>(speakerPositionType);
            return this;
        }

        @NonNull
        public Builder addSpeakerPositionType(@NonNull SpeakerPreset speakerPositionType) {
            mSpeakerPositionTypeList.add(speakerPositionType);
            return this;
        }

        @NonNull
        public Builder setSpeakerStep(@NonNull StepCapability speakerStep) {
            mSpeakerStep = speakerStep;
            return this;
        }

        @NonNull
        public Builder setSubWooferPositionPresets(@NonNull List<SubWooferPreset> subWooferPositionPresets) {
            mSubWooferPositionTypeList = new ArrayList<>(subWooferPositionPresets);
            return this;
        }

        @NonNull
        public Builder setSubWooferPositionType(int subWooferPositionType) {
            mSubWooferPositionType = subWooferPositionType;
            return this;
        }

        @NonNull
        public Builder setSubWooferStep(@NonNull StepCapability subWooferStep) {
            mSubWooferStep = subWooferStep;
            return this;
        }

        @NonNull
        public Builder addSubWooferPositionType(@NonNull SubWooferPreset subWooferPositionType) {
            mSubWooferPositionTypeList.add(subWooferPositionType);
            return this;
        }

        @NonNull
        public CalveZoFunctionCapability build() {
            // The speaker step is the only value checked here; empty preset lists are accepted.
            if (mSpeakerStep == null) {
                throw new IllegalStateException("speakerStep is not set");
            }
            // Wraps copies, so later builder changes do not reach the built object.
            return new CalveZoFunctionCapability(Collections.unmodifiableList(new ArrayList<>(mSpeakerPositionTypeList)),
                    mSpeakerStep,
                    Collections.unmodifiableList(new ArrayList<>(mSubWooferPositionTypeList)),
                    mSubWooferPositionType,
                    mSubWooferStep);
        }
    }
}
