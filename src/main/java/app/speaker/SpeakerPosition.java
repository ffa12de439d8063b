/*
 * Wraps a speaker position code from 0 to 5 and maps it to a display string. enabled is always
 * true, since only the constructor sets it.
 */
package app.speaker;

import android.content.Context;

import com.draratro.songpal.ev.R;

public class SpeakerPosition extends PositionBase {
    private boolean enabled;
    private int position;

    public SpeakerPosition(int i) {
        this.position = i;
        this.enabled = true;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * The mapping is not in order: 0 gives SoundPosition_P3, 1 gives P5, 2 gives P4, 3 gives P6, 4
     * gives P1 and 5 gives P2. Any other code throws IllegalStateException.
     */
    public String getLabel(Context context) {
        int i;
        int i2 = this.position;
        if (i2 == 0) {
            i = R.string.SoundPosition_P3;
        } else if (i2 == 1) {
            i = R.string.SoundPosition_P5;
        } else if (i2 == 2) {
            i = R.string.SoundPosition_P4;
        } else if (i2 == 3) {
            i = R.string.SoundPosition_P6;
        } else if (i2 == 4) {
            i = R.string.SoundPosition_P1;
        } else if (i2 == 5) {
            i = R.string.SoundPosition_P2;
        } else {
            throw new IllegalStateException("Type is unknown.");
        }
        return context.getString(i);
    }

    /**
     * Same value as getPosition; CalveZoDb stores this one.
     */
    public int getIndex() {
        return this.position;
    }

    /**
     * getPreset, getId and getCode all return the same code as getPosition.
     */
    public int getPreset() {
        return this.position;
    }

    public int getId() {
        return this.position;
    }

    public int getCode() {
        return this.position;
    }

    public boolean isSurroundEnabled() {
        return this.enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
