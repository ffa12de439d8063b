/*
 * Validates and holds an integer range together with a step size, and offers a bounds test and
 * clamping into that range.
 */
package com.draratro.songpal.ev.app.capability;

import androidx.annotation.IntRange;

/**
 * Function capability which has integer value with step interval.
 * These functions have a maximum and a minimum value.
 */
public class StepCapability {

    private final int mMaxValue;
    private final int mMinValue;
    @IntRange(from = 1L)
    private final int mStepInterval;

    public StepCapability(int maxValue, int minValue,
                          @IntRange(from = 1L) int stepInterval) {
        // Equal bounds pass, giving a single-value range such as [5, 5].
        if (maxValue < minValue) {
            throw new IllegalArgumentException("illegal value range: [" + minValue + ", " + maxValue + "]");
        }
        if (stepInterval < 1) {
            throw new IllegalArgumentException("stepInterval must be greater than 0: " + stepInterval);
        }
        mMaxValue = maxValue;
        mMinValue = minValue;
        mStepInterval = stepInterval;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public int getMinValue() {
        return mMinValue;
    }

    @IntRange(from = 1L)
    public int getStepInterval() {
        return mStepInterval;
    }

    /**
     * Only the bounds are tested, not alignment to the step: with range [0, 10] and step 2, the
     * value 3 still returns true.
     */
    public boolean isValidValue(int value) {
        return (value >= mMinValue) && (value <= mMaxValue);
    }

    /**
     * Returns the nearer bound for input outside the range and the input itself otherwise; with
     * range [0, 10], -3 gives 0, 15 gives 10 and 7 stays 7.
     */
    public int clampValueToRange(int value) {
        int ret = value;
        if (value < mMinValue) {
            ret = mMinValue;
        } else if (value > mMaxValue) {
            ret = mMaxValue;
        }
        return ret;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "<"
                + "maxValue=" + mMaxValue
                + ", minValue=" + mMinValue
                + ", stepInterval=" + mStepInterval
                + ">";
    }
}
