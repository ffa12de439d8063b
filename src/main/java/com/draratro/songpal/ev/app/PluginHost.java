package com.draratro.songpal.ev.app;

/**
 * Host to which listeners can be added and from which they can be removed.
 */
public interface PluginHost {

    /**
     * Has no methods. addListener and removeListener take instances of it.
     */
    interface Listener {
    }

    boolean isActive();

    void removeListener(Listener evListener);

    void addListener(Listener evListener);

}
