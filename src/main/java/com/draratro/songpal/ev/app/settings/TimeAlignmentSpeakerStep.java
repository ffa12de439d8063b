package com.draratro.songpal.ev.app.settings;

/**
 * Time Alignment Speaker Step object
 */
public class TimeAlignmentSpeakerStep {
    // Speaker
    public int mSpeaker = -1;
    // Step
    public int mStep = -1;

    /**
     * Constructor
     */
    public TimeAlignmentSpeakerStep() {
        // With this constructor, speaker and step both stay at -1.
        super();
    }

    /**
     * Constructor
     *
     * @param speaker Speaker
     * @param step    Step
     */
    public TimeAlignmentSpeakerStep(int speaker, int step) {
        // Values are stored as given, without range checks.
        super();
        mSpeaker = speaker;
        mStep = step;
    }
}
