package com.draratro.songpal.ev.app.settings;

/**
 * Sound Preset
 *
 */
public class SoundPreset {
    // Preset Name
    String mPresetName = new String();

    /**
     * Constructor
     */
    public SoundPreset() {
        // This constructor leaves the name as an empty string rather than null.
        super();
    }

    /**
     * Constructor
     * @param name Preset Name
     */
    public SoundPreset( String name ) {
        super();
        // The name is stored as given, with no check.
        mPresetName = name;
    }

    /**
     * get Preset Name
     * @return Preset Name
     */
    public String getName() {
        return mPresetName;
    }
}
