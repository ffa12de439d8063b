package support;

import static org.robolectric.Shadows.shadowOf;
import static support.Loopers.runUntil;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import app.command.Command;
import app.device.ConnectionListener;
import app.device.DeviceConnection;
import app.session.ProtocolSession;
import caraudio.CarAudioDevice;
import system.LinkServiceHost;

/**
 * The link as the program sets it up: the link service started, the shared session bound through
 * a DeviceConnection, and the car-audio device connected to the service.
 */
public class DeviceLink {
    public final Application app = RuntimeEnvironment.getApplication();
    public final CarAudioDevice device = new CarAudioDevice();
    public final DeviceConnection connection;

    public DeviceLink() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        LinkServiceHost host = new LinkServiceHost();
        ProtocolSession.register(app);
        host.runRequests();
        connection = new DeviceConnection(app, new ConnectionListener() {
            @Override public void onEvent(Command command) { }
            @Override public void onBundle(Bundle bundle) { }
        });
        // Comes after the service requests have run, because connect returns false when no server
        // socket listens on the SPP UUID.
        device.connect();
        // Idles the main looper for up to 5000 ms and throws AssertionError if the connection is
        // still not idle by then.
        runUntil(connection::isIdle);
    }

    public void close() {
        device.disconnect();
        connection.close();
    }
}
