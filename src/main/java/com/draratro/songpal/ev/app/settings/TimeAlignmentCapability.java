package com.draratro.songpal.ev.app.settings;

import java.util.ArrayList;

/**
 * Time Alignment Capability Object
 *
 */
public class TimeAlignmentCapability {
    // Speaker step of Preset table
    public int mSpeakerStep = -1;
    // Min value of step
    public int mMinValue = -1;
    // Max value of step
    public int mMaxValue = -1;
    // Preset List
    public ArrayList<SoundPreset> mTimeAlignmentPresetList = new ArrayList<SoundPreset>();

    /**
     * Constructor
     */
    public TimeAlignmentCapability() {
        // The step, minimum and maximum start at -1; the preset list starts empty, not null.
        super();
    }

}
