package app.volume;

import app.device3.EnableMessage;
import app.device3.FilterConfig;

/**
 * Notifies changes of the sub-woofer volume and its status.
 */
public interface BalanceListener {
    void onInfoChanged(FilterConfig config);

    void onStateChanged(EnableMessage message);

    /**
     * Called from the handler after requestLoad, before the volume arrives.
     */
    void onLoaded(EnableMessage message);
}
