/*
 * Describes a range by its number of steps centred on zero; the constructor rejects counts below
 * 1.
 */
package com.draratro.songpal.ev.app.capability;

/**
 * Function capability represented by amount of total step.
 */
public class TotalStepCapability {
    private final int mTotalStep;

    public TotalStepCapability(int totalStep) {
        if (totalStep < 1) {
            throw new IllegalArgumentException("step must be greater than 1 but: " + totalStep);
        }
        mTotalStep = totalStep;
    }

    public int getTotalStep() {
        return mTotalStep;
    }

    public int getCenterValue() {
        return 0;
    }

    public int getMinimumValue() {
        // Integer division truncates toward zero, so five steps give -2 to 2 while four steps give
        // -2 to 1, the extra step falling below zero.
        return -mTotalStep / 2;
    }

    public int getMaximumValue() {
        return (mTotalStep - 1) / 2;
    }

    public boolean isValidValue(int value) {
        return (value >= getMinimumValue() && value <= getMaximumValue());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "<"
                + "totalStep=" + mTotalStep
                + ">";
    }
}
