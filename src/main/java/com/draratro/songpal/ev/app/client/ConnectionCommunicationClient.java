/*
 * Owns the service binding. The constructor binds the plugin client to the given Context and
 * registers a ConnectionReceiver, and recycle undoes both. It calls ClientCore.mClient directly
 * for operations ClientCore does not wrap, such as binding, connection status and the device
 * address.
 */
package com.draratro.songpal.ev.app.client;

import android.content.Context;
import androidx.annotation.NonNull;

import com.draratro.songpal.ev.linkservice.protocol.EVCommandBase;

public class ConnectionCommunicationClient {
    private Context mContext = null;
    private ConnectionReceiver mReceiver = null;

    public ConnectionCommunicationClient(@NonNull Context context, @NonNull ConnectionReceiver receiver) {
        mContext = context;
        mReceiver = receiver;

        ConnectionFilter filter = new ConnectionFilter();

        ClientCore client = ClientCore.getInstance();
        // Binding comes before registration, and recycle reverses the order by unregistering
        // before unbinding.
        client.mClient.doBindService(mContext);
        client.mClient.registerReceiver(mReceiver, filter);

    }

    public void recycle() {
        ClientCore client = ClientCore.getInstance();
        client.mClient.unregisterReceiver(mReceiver);
        mReceiver = null;
        // Uses mContext before clearing it, so the unbind call receives the same Context that was
        // used to bind.
        client.mClient.doUnBindService(mContext);
        mContext = null;
    }

    public boolean isClinetBinded() {
        return ClientCore.getInstance().isBinded();
    }

    /**
     * Asks the plugin client for the status on every call; no value is cached here.
     */
    public boolean isDeviceConnected() {
        ClientCore client = ClientCore.getInstance();
        int status = client.mClient.getConnectStatus();
        // 0 means the device is connected
        return (status == 0);
    }

    public boolean doSendCommand(@NonNull EVCommandBase command) {
        ClientCore client = ClientCore.getInstance();
        return client.mClient.doSendCommand(command);
    }

    /**
     * Returns whatever address the plugin client reports for the connected device.
     */
    public String getBluetoothAddress() {
        return ClientCore.getInstance().mClient.getConnectDeviceAddress();
    }
}
