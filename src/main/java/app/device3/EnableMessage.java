package app.device3;

import com.draratro.songpal.ev.app.information.StatusInformation;

/**
 * Whether a setting of the device is enabled.
 */
public class EnableMessage extends StatusInformation {
    public boolean isEnabled() {
        return isEnable();
    }

    public void setEnabled(boolean enabled) {
        setEnable(enabled);
    }
}
