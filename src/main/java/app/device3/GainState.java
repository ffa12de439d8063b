/*
 * Holds one SpeakerPosition that getPresetInfo, getMode and getType all return; the no-argument
 * form starts at position 0.
 */
package app.device3;

import app.speaker.SpeakerPosition;

/**
 * The listening-position preset the device has selected.
 */
public class GainState {
    private SpeakerPosition position;

    public GainState() {
        this(new SpeakerPosition(0));
    }

    public GainState(SpeakerPosition position) {
        this.position = position;
    }

    /**
     * Replaces the held reference, so all three getters return the new object.
     */
    public void setSpeakerPosition(SpeakerPosition position) {
        this.position = position;
    }

    public SpeakerPosition getPresetInfo() {
        return position;
    }

    public SpeakerPosition getMode() {
        return position;
    }

    public SpeakerPosition getType() {
        return position;
    }
}
