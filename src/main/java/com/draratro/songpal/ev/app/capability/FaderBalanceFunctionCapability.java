/*
 * Holds two final step-capability references, fader and balance, set once in the constructor; this
 * is the value the fader balance database helper stores and returns. toString renders them as
 * FaderBalanceFunctionCapability<faderStep=..., balanceStep=...>, using each step's own toString.
 */
package com.draratro.songpal.ev.app.capability;

import androidx.annotation.NonNull;

public class FaderBalanceFunctionCapability extends FunctionCapabilityBase {
    @NonNull
    private final TotalStepCapability mFaderStep;
    @NonNull
    private final TotalStepCapability mBalanceStep;

    public FaderBalanceFunctionCapability(@NonNull TotalStepCapability faderStep,
                                          @NonNull TotalStepCapability balanceStep) {
        mFaderStep = faderStep;
        mBalanceStep = balanceStep;
    }

    @NonNull
    public TotalStepCapability getFaderStep() {
        return mFaderStep;
    }

    @NonNull
    public TotalStepCapability getBalanceStep() {
        return mBalanceStep;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "<"
                + "faderStep=" + mFaderStep
                + ", balanceStep=" + mBalanceStep
                + ">";
    }
}
