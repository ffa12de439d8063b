package com.draratro.songpal.ev.app.settings;

/**
 * Fader Balance Step Object
 */
public class FaderBalanceStep {
    // Fader step
    public int mFaderStep = -1;
    // Balance Step
    public int mBalanceStep = -1;

    /**
     * Constructor
     */
    public FaderBalanceStep() {
        // With this constructor both steps stay at -1.
        super();
    }

    /**
     * Constructor
     *
     * @param faderstep Fader step
     * @param balancestep Balance step
     */
    public FaderBalanceStep(int faderstep, int balancestep) {
        // Values are stored as given, without range checks.
        super();
        mFaderStep = faderstep;
        mBalanceStep = balancestep;
    }
}
