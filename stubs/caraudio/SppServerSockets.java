package caraudio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Stand-in part: Robolectric's Bluetooth adapter, which also remembers each RFCOMM server socket
 * that the app listens on, by service UUID, so that the car-audio device stand-in can connect to
 * it as a remote device would. Registered in robolectric.properties.
 */
@Implements(BluetoothAdapter.class)
public class SppServerSockets extends ShadowBluetoothAdapter {
    private static final Map<UUID, BluetoothServerSocket> LISTENING = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        LISTENING.put(uuid, socket);
        return socket;
    }

    static BluetoothServerSocket listeningOn(UUID uuid) {
        return LISTENING.get(uuid);
    }

    @Resetter
    public static void reset() {
        ShadowBluetoothAdapter.reset();
        LISTENING.clear();
    }
}
