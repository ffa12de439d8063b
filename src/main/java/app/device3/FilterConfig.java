package app.device3;

import com.draratro.songpal.ev.app.information.SubWooferInformation;

/**
 * The device's sub-woofer volume (value) and whether it is attenuated (muted, flag set).
 */
public class FilterConfig extends SubWooferInformation {
    public int getValue() {
        return getSubWooferVolume();
    }

    public void setValue(int value) {
        setSubWooferVolume(value);
    }

    public void setVolume(int volume) {
        setSubWooferVolume(volume);
    }

    public boolean isMuted() {
        return isAttenuating();
    }

    public void setMuted(boolean muted) {
        setAttenuating(muted);
    }

    public boolean isFlagSet() {
        return isAttenuating();
    }
}
