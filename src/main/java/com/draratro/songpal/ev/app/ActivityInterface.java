/*
 * Contract for reading connection state, setting the action bar title, and registering listeners
 * that are notified on connect and disconnect.
 */
package com.draratro.songpal.ev.app;

public interface ActivityInterface {
    boolean isConnected();

    void setActionBarTitle(String title);

    void addConnectListener(IConnectListener listener);

    void removeConnectListener(IConnectListener listener);

    public interface IConnectListener {
        void onConnect();

        void onDisconnect();
    }
}
