/*
 * Fader and balance are read and written through plain getters and setters, each passing straight
 * to the inherited FaderBalanceInformation value accessors, with no fields or range checks of its
 * own.
 */
package app.device3;

import com.draratro.songpal.ev.app.information.FaderBalanceInformation;

/**
 * The device's current fader and balance.
 */
public class FaderBalance extends FaderBalanceInformation {
    public int getFader() {
        return getFaderValue();
    }

    public void setFader(int fader) {
        setFaderValue(fader);
    }

    public int getBalance() {
        return getBalanceValue();
    }

    public void setBalance(int balance) {
        setBalanceValue(balance);
    }
}
