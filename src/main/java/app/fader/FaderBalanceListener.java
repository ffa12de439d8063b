/*
 * Callbacks through which FaderBalanceManager delivers fader/balance values and enable-state
 * messages to registered listeners.
 */
package app.fader;

import app.device3.EnableMessage;
import app.device3.FaderBalance;

/**
 * Notifies changes of Fader/Balance status
 */
public interface FaderBalanceListener {
    public void onInfoChanged(FaderBalance message);

    public void onStateChanged(EnableMessage message);

    void onLoaded(EnableMessage message);
}
