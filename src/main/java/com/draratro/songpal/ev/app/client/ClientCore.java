/*
 * Process-wide singleton that owns one EVPluginBluetoothProtocolClient and forwards receiver
 * registration and command sending to it. The feature clients call getInstance on every operation,
 * so they all share one registration list and one connection.
 */
package com.draratro.songpal.ev.app.client;

import androidx.annotation.NonNull;

import com.draratro.songpal.ev.linkservice.client.evplugin.EVPluginBluetoothProtocolClient;
import com.draratro.songpal.ev.linkservice.protocol.EVCommandBase;
import com.draratro.songpal.ev.linkservice.receiver.LinkServiceFilter;
import com.draratro.songpal.ev.linkservice.receiver.LinkServiceReceiver;

public class ClientCore {

    /**
     * Package-private so that ConnectionCommunicationClient can call bind and status methods
     * directly; it is assigned in the constructor.
     */
    EVPluginBluetoothProtocolClient mClient = null;

    private ClientCore() {
        mClient = new EVPluginBluetoothProtocolClient();
    }

    public static ClientCore getInstance() {
        return ClientCoreHolder.mInstance;
    }

    public void registerReceiver(@NonNull LinkServiceReceiver receiver, @NonNull LinkServiceFilter filter) {
        // Throws IllegalStateException rather than failing on a null mClient.
        if (mClient == null) {
            throw new IllegalStateException();
        }
        mClient.registerReceiver(receiver, filter);

    }

    public void unregisterReceiver(@NonNull LinkServiceReceiver receiver) {
        if (mClient == null) {
            throw new IllegalStateException();
        }
        mClient.unregisterReceiver(receiver);
    }

    public boolean isBinded() {
        return mClient.isBinded();
    }

    /**
     * Returns the plugin client's boolean result; the feature clients shown here ignore it.
     */
    public boolean doSendCommand(@NonNull EVCommandBase command) {
        return mClient.doSendCommand(command);
    }

    public boolean doSendShotCommand(@NonNull EVCommandBase command) {
        return mClient.doSendShotCommand(command);
    }

    /**
     * Holder idiom: mInstance is created when the JVM first initializes this nested class, which
     * happens on the first getInstance call.
     */
    private static class ClientCoreHolder {
        private final static ClientCore mInstance = new ClientCore();
    }
}
