/*
 * Ties a listener and an Android Context to the shared ProtocolSession held by DeviceSession.
 * Construction binds the session to the context and then registers the listener with a ModeCommand
 * registry, and close undoes both in reverse order. Sending, the device name and the idle check
 * all read the singleton's session field directly.
 */
package app.device;

import android.content.Context;

import app.command.Command;

/**
 * Sessionとの接続を管理するクラス
 */
public class DeviceConnection {
    private Context context;
    private ConnectionListener listener;

    public DeviceConnection(Context context, ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
        ModeCommand reg = new ModeCommand();
        DeviceSession ds = DeviceSession.getInstance();
        ds.session.bind(this.context);
        ds.session.registerHandler(this.listener, reg);
    }

    public boolean send (Command command) {
        return DeviceSession.getInstance().session.send(command);
    }

    public String getDeviceName() {
        return DeviceSession.getInstance().session.getDeviceName();
    }

    public boolean isIdle() {
        // Idle means the session reports state 0; any other state counts as busy.
        return DeviceSession.getInstance().session.getState() == 0;
    }

    // close とstartしたメンバを対でいれる
    public void close() {
        DeviceSession ds = DeviceSession.getInstance();
        ds.session.unregisterHandler(this.listener);
        this.listener = null;
        ds.session.unbind(this.context);
        this.context = null;
    }



}
