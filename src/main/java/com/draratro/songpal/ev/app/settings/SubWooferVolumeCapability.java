package com.draratro.songpal.ev.app.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub Woofer Volume Capability Object
 *
 */
public class SubWooferVolumeCapability {
    // Volume Step
    public int mSubWooferVolumeStep = 0;
    // Preset List
    public List<SoundPreset> mSubWooferVolumePresetList = new ArrayList<SoundPreset>();

    /**
     * Constructor
     */
    public SubWooferVolumeCapability() {
        // The step starts at 0, and the preset list starts empty but not null.
        super();
    }

}
