package app.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;

import app.command.Command;
import app.link.frame.ParcelablePayload;
import app.linkclient.LinkServiceConnector;
import app.protocol.MessageParser;
import app.util.Logger;
import com.draratro.songpal.ev.linkservice.SppLinkService;

/**
 * The session to the device: binds to this app's SppLinkService, sends commands through it, and
 * turns its callbacks into the status bundles and parsed messages that the registered handlers
 * receive.
 */
public class ProtocolSession extends LinkServiceConnector {

    private static ComponentName linkService(Context context) {
        return new ComponentName(context.getApplicationContext().getPackageName(), SppLinkService.class.getName());
    }

    /** Starts the link service, which then listens for the device. */
    public static void register(Context context) {
        context.startService(new Intent().setComponent(linkService(context)));
    }

    public static void unregister(Context context) {
        context.stopService(new Intent().setComponent(linkService(context)));
    }

    @Override
    protected ComponentName getServiceComponent(Context context) {
        return linkService(context);
    }

    /** Sends the command in a frame the device acknowledges; false when it could not be sent. */
    public boolean send(Command command) {
        try {
            ByteArrayOutputStream stream = command.getCommandStream();
            if (stream == null) {
                return false;
            }
            ParcelablePayload payload = new ParcelablePayload();
            payload.setPayload(stream.toByteArray(), stream.size());
            return this.service.isConnected(payload);
        } catch (RemoteException | NullPointerException e) {
            Logger.logWarnThrowable(e);
            return false;
        }
    }

    /** 0 while the device link is up, otherwise 2. */
    public int getState() {
        try {
            return this.service != null && this.service.getState() == 0 ? 0 : 2;
        } catch (RemoteException e) {
            Logger.logWarnThrowable(e);
            return 2;
        }
    }

    private void dispatchStatus(int type, int value, String device) {
        Bundle bundle = new Bundle();
        bundle.putInt("receive_status_type_key", type);
        bundle.putInt("receive_status_key", value);
        if (device != null) {
            bundle.putString("receive_status_device_key", device);
        }
        this.dispatcher.onReceivedStatus(type, bundle);
    }

    /** Client connect start, end or failure (3, 4, 5): CONNECT_STATUS 1, 0 or 2. */
    @Override
    protected void onBindStatus(int status) {
        dispatchStatus(2, status == 3 ? 1 : status == 5 ? 2 : 0, null);
    }

    /** Server accept start, end or failure (0, 1, 2): ACCEPT_STATUS 1, 0 or 2. */
    @Override
    protected void onConnectStatus(int status) {
        dispatchStatus(3, status == 0 ? 1 : status == 2 ? 2 : 0, null);
    }

    /** Device connected (6) or dropped: CONNECT_DEVICE 0 or 2, with its address. */
    @Override
    protected void onAcceptStatus(int status, String device) {
        dispatchStatus(4, status == 6 ? 0 : 2, device);
    }

    /** SPP line up (6) or down: SPPCONNECT_STATUS 0 or 2, with the device address. */
    @Override
    protected void onConnectDevice(int status, String device) {
        dispatchStatus(5, status == 6 ? 0 : 2, device);
    }

    /** A payload from the device: [length][command][fields][checksum]. */
    @Override
    protected void onSppStatus(ParcelablePayload payload) {
        this.dispatcher.dispatchMessage(new MessageParser(payload.getPayload()).createMessage());
    }
}
