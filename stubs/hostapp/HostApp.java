package hostapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import caraudio.CarAudioDevice;

/**
 * Stand-in for the car-audio host app, which owns the connection to the head unit and answers the
 * plug-in's broadcasts: a status request gets the device's status (0 connected, 2 not); a connect
 * request for an EV plug-in (type 1) makes the device open its SPP link to the plug-in and gets a
 * connect response (0 done, 2 not supported); register and unregister keep the plug-in subscribed
 * to the status notifications sent when the device connects or drops.
 */
public class HostApp extends BroadcastReceiver {
    private static final String STATUS = "com.draratro.songpal.explugin.DeviceConnectionStatus.";
    private static final String CONNECT = "com.draratro.songpal.explugin.ExternalPluginConnect.";

    private final Context context;
    private final CarAudioDevice device;
    /** Whether the host has the head unit connected at all. */
    public boolean headUnitConnected = true;
    /** While true the host answers nothing. */
    public boolean silent;
    private boolean subscribed;

    public HostApp(Context context, CarAudioDevice device) {
        this.context = context.getApplicationContext();
        this.device = device;
        IntentFilter filter = new IntentFilter();
        filter.addAction(STATUS + "ACTION_DEVICE_CONNECTION_STATUS_REQUEST");
        filter.addAction(STATUS + "ACTION_REGIST_DEVICE_CONNECTION_STATUS");
        filter.addAction(STATUS + "ACTION_UNREGIST_DEVICE_CONNECTION_STATUS");
        filter.addAction(CONNECT + "ACTION_CONNECT_REQUEST");
        ContextCompat.registerReceiver(this.context, this, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (silent) {
            return;
        }
        String action = intent.getAction();
        if ((STATUS + "ACTION_DEVICE_CONNECTION_STATUS_REQUEST").equals(action)) {
            sendStatus("ACTION_DEVICE_CONNECTION_STATUS_RESPONSE");
        } else if ((STATUS + "ACTION_REGIST_DEVICE_CONNECTION_STATUS").equals(action)) {
            subscribed = true;
            sendStatus("ACTION_DEVICE_CONNECTION_STATUS_NOTIFY");
        } else if ((STATUS + "ACTION_UNREGIST_DEVICE_CONNECTION_STATUS").equals(action)) {
            subscribed = false;
        } else if ((CONNECT + "ACTION_CONNECT_REQUEST").equals(action)) {
            int type = intent.getIntExtra(CONNECT + "EXTRA_NAME_CONNECT_PLUGIN_TYPE", -1);
            int result = 2;
            if (type == 1) {
                if (headUnitConnected && !device.isConnected()) {
                    device.connect();
                }
                result = device.isConnected() ? 0 : 1;
            }
            context.sendBroadcast(new Intent(CONNECT + "ACTION_CONNECT_RESPONSE")
                    .putExtra(CONNECT + "EXTRA_NAME_CONNECT_PLUGIN_RESULT", result));
        }
    }

    private void sendStatus(String action) {
        context.sendBroadcast(new Intent(STATUS + action)
                .putExtra(STATUS + "EXTRA_NAME_DEVICE_CONNECTION_STATUS", headUnitConnected ? 0 : 2));
    }

    /** The head unit drops off the host: it closes its SPP link and subscribers are told. */
    public void dropHeadUnit() {
        headUnitConnected = false;
        device.disconnect();
        if (subscribed) {
            sendStatus("ACTION_DEVICE_CONNECTION_STATUS_NOTIFY");
        }
    }

    public void close() {
        context.unregisterReceiver(this);
    }
}
