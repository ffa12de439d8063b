/*
 * Exercises SppLinkService between a ProtocolSession and a simulated CarAudioDevice on
 * Robolectric's Bluetooth shadows. The connect fixture turns the adapter on and grants the
 * Bluetooth permissions. It then starts the LinkServiceHost, registers and binds the session,
 * waits for the first status bundle, connects the device and waits for session state 0. The
 * handler adds each decoded command to received and each status bundle to statuses, and the tests
 * poll them through last and hasStatus. The framing tests write raw bytes from the device: a frame
 * begins 0x3E and ends 0x3C, with a checksum byte just before the end.
 */
package com.draratro.songpal.ev.linkservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Loopers.runFor;
import static support.Loopers.runUntil;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.command.Command;
import app.device.ModeCommand;
import app.link.frame.ParcelablePayload;
import app.message.MessageHandler;
import app.protocol.DeviceInfo;
import app.protocol.FrameMessage;
import app.protocol.HelloMessage;
import app.protocol.NameMessage;
import app.protocol.PingMessage;
import app.session.ProtocolSession;
import caraudio.CarAudioDevice;
import system.LinkServiceHost;

/** The Bluetooth link from the session down to the car-audio device and back. */
@RunWith(RobolectricTestRunner.class)
public class SppLinkServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Command> received = new ArrayList<>();
    private final List<Bundle> statuses = new ArrayList<>();
    /**
     * Called for every decoded command and every status bundle. The tests read the lists only
     * after spinning the looper with runUntil or runFor.
     */
    private final MessageHandler handler = new MessageHandler() {
        @Override public void onEvent(Command command) { received.add(command); }
        @Override public void onBundle(Bundle bundle) { statuses.add(bundle); }
    };
    private LinkServiceHost host;
    private ProtocolSession session;
    private CarAudioDevice device;
    /** Another device's address, for connecting out. */
    private static final String OTHER = "66:77:88:99:AA:BB";

    @Before
    public void connect() {
        // The adapter must report STATE_ON, and both runtime permissions must be granted, before
        // the host starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        host = new LinkServiceHost();
        session = new ProtocolSession();
        session.registerHandler(handler, new ModeCommand());
        // Order used here: register the session with the application, let the host run its
        // requests, then bind.
        ProtocolSession.register(app);
        host.runRequests();
        session.bind(app);
        device = new CarAudioDevice();
        // The device connects only after the first status bundle has arrived, the same order that
        // listeningStopsAndStartsAgainOnRequest follows.
        runUntil(() -> statuses.size() > 0);
        device.connect();
        runUntil(() -> session.getState() == 0);
    }

    @After
    public void close() {
        // Dropping the device after each test leaves no open link behind.
        device.disconnect();
    }

    private <T> T last(Class<T> type) {
        // Waits until the newest command has the type, so an older command of that type does not
        // count. Returns that newest command.
        runUntil(() -> !received.isEmpty() && type.isInstance(received.get(received.size() - 1)));
        return type.cast(received.get(received.size() - 1));
    }

    private LinkService binder() {
        // Goes through the Stub's asInterface as a client would, using the binder the host's
        // service returns.
        return LinkService.Stub.asInterface(host.service().onBind(new Intent()));
    }

    private boolean hasStatus(int type, int value, String device) {
        // A null device matches a bundle from any device.
        return statuses.stream().anyMatch(b -> b.getInt("receive_status_type_key") == type
                && b.getInt("receive_status_key") == value
                && (device == null || device.equals(b.getString("receive_status_device_key"))));
    }

    /**
     * The socket Robolectric hands out for every outgoing RFCOMM connection. It is made without
     * its device, which Android's socket holds, so the test puts it in.
     */
    private static BluetoothSocket outgoingSocket() throws IOException {
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(OTHER);
        BluetoothSocket socket = other.createRfcommSocketToServiceRecord(CarAudioDevice.SPP_UUID);
        ReflectionHelpers.setField(socket, "mDevice", other);
        return socket;
    }

    /**
     * Robolectric's socket pipe fails the plug-in's read once the thread that last wrote to it has
     * ended, so the device answers once before its link is dropped.
     */
    private void deviceHasAnswered() {
        session.send(new HelloMessage());
        last(DeviceInfo.class);
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        // The cast keeps only the low 8 bits, so values such as 0x55 can be written as ints.
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Test
    public void requestReachesTheDeviceAndItsReplyTheHandler() {
        // The session reports the device's address as its name, and a status of type 4 and value 0
        // must name that address.
        assertEquals(CarAudioDevice.ADDRESS, session.getDeviceName());
        assertTrue(hasStatus(4, 0, CarAudioDevice.ADDRESS));

        assertTrue(session.send(new HelloMessage()));
        DeviceInfo info = last(DeviceInfo.class);
        assertEquals(0x1010, info.getVersion());
        assertEquals("HU1-000042", info.getName());
        // The first frame the device saw starts with 0x0A, and the request it handled is the
        // single byte 0x01.
        byte[] frame = device.framesReceived.get(0);
        assertEquals(0x0A, frame[0]);
        assertArrayEquals(bytes(0x01), device.requestsHandled.get(0));

        // The device's ACK frees the link for the next request.
        assertTrue(session.send(new PingMessage()));
        assertEquals("HU-1", last(NameMessage.class).getText());
    }

    @Test
    public void sessionTakesTheServiceBackWhenTheSystemConnectsItAgain() {
        ComponentName component = new ComponentName(app, SppLinkService.class);
        // Index 0 is the connection session.bind made in the fixture. Calling it directly stands
        // in for the system dropping the service and connecting it again.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(component);
        assertFalse(session.isConnected());
        // The service's binder is handed back, and the session must send and receive again.
        connection.onServiceConnected(component, host.service().onBind(new Intent().setComponent(component)));
        assertTrue(session.send(new PingMessage()));
        assertEquals("HU-1", last(NameMessage.class).getText());
    }

    @Test
    public void payloadBroadcastReachesTheHandlers() {
        // The first payload holds non-hex characters. The test only requires the second, whose
        // bytes 41 42 43 spell ABC, to reach the handler as the newest command.
        app.sendBroadcast(new Intent("com.draratro.songpal.ev.action.payload")
                .putExtra("payload_data", "04XY"));
        app.sendBroadcast(new Intent("com.draratro.songpal.ev.action.payload")
                .putExtra("payload_data", "0403414243"));
        assertEquals("ABC", last(NameMessage.class).getText());
    }

    @Test
    public void specialBytesAreEscapedBothWays() {
        // The characters '<', '=' and '>' are the bytes 0x3C, 0x3D and 0x3E, so the name carries
        // the frame's end and start bytes, and it must come back unchanged.
        device.uniqueId = "<=>";
        session.send(new HelloMessage());
        assertEquals("<=>", last(DeviceInfo.class).getName());

        FrameMessage distance = new FrameMessage();
        FrameMessage.LevelBody level = distance.new LevelBody();
        level.setMode(4);
        level.setLevel(0x3D3E);
        distance.setPayload(level);
        session.send(distance);
        runUntil(() -> device.requestsHandled.size() == 2);
        // The device must see the level high byte first, 0x3D then 0x3E, after the bytes 0x55, 2
        // and mode 4, so both level bytes get through the escaping.
        assertArrayEquals(bytes(0x55, 2, 4, 0x3D, 0x3E), device.requestsHandled.get(1));
    }

    @Test
    public void frameWithBadChecksumOrNothingInsideIsDropped() {
        // Summing 0x0A, 2, 0x04 and 0x00 in the way of the checksum in
        // repeatedSequenceNumberIsDropped gives 0x10, so the 0x11 here does not match.
        byte[] bad = {0x3E, 0x0A, 0, 0, 0, 0, 2, 0x04, 0x00, 0x11, 0x3C};
        device.write(bad);
        // Nothing lies between the start bytes and the end byte.
        device.write(new byte[] {0x3E, 0x3E, 0x3E, 0x3E, 0x3E, 0x3E, 0x3E, 0x3C});
        device.send(0x04, 1, 'A');
        assertEquals("A", last(NameMessage.class).getText());
        // Exactly one command: neither dropped frame produced anything.
        assertEquals(1, received.size());
    }

    @Test
    public void repeatedSequenceNumberIsDropped() {
        device.send(0x04, 1, 'A');
        last(NameMessage.class);
        // The checksum is valid: 0x0A + 3 + 4 + 1 + 'B' = 10 + 3 + 4 + 1 + 66 = 84 (0x54). The
        // test still expects this frame to be dropped as a repeat, so only A and C arrive.
        byte[] again = {0x3E, 0x0A, 0, 0, 0, 0, 3, 0x04, 1, 'B', (byte) (0x0A + 3 + 4 + 1 + 'B'), 0x3C};
        device.write(again);
        device.send(0x04, 1, 'C');
        runUntil(() -> received.size() >= 2);
        // The extra 100 ms gives a late B the chance to show up before the order is checked.
        runFor(100);
        assertEquals(Arrays.asList("A", "C"), Arrays.asList(
                ((NameMessage) received.get(0)).getText(), ((NameMessage) received.get(1)).getText()));
    }

    @Test
    public void unacknowledgedFrameIsSentAgainAlsoAfterAShot() throws RemoteException {
        // The device neither acknowledges frames nor answers, so the first frame stays
        // unacknowledged.
        device.acknowledging = false;
        device.answers = 0;
        session.send(new HelloMessage());
        runUntil(() -> device.framesReceived.size() >= 1);
        ParcelablePayload shot = new ParcelablePayload();
        // A one-byte 0x03 payload sent through isSupported must go out second, as a frame starting
        // 0x1A. The third frame must be an exact copy of the first, within 3000 ms.
        shot.setPayload(bytes(0x03), 1);
        assertTrue(binder().isSupported(shot));
        runUntil(() -> device.framesReceived.size() >= 3, 3000);
        assertEquals(0x1A, device.framesReceived.get(1)[0]);
        assertArrayEquals(device.framesReceived.get(0), device.framesReceived.get(2));
    }

    @Test
    public void listeningStopsAndStartsAgainOnRequest() throws RemoteException {
        deviceHasAnswered();
        device.disconnect();
        // State 2 follows the drop. Clearing statuses means the status of type 3 and value 1 must
        // come from the disconnect and connect below.
        runUntil(() -> session.getState() == 2);
        statuses.clear();
        binder().disconnect();
        binder().connect();
        runUntil(() -> hasStatus(3, 1, null));
        assertTrue(device.connect());
        runUntil(() -> session.getState() == 0);
    }

    @Test
    public void connectingOutReplacesTheLinkWithTheOtherDevice() throws Exception {
        deviceHasAnswered();
        // Both outgoingSocket calls reach the socket Robolectric hands out for the connect.
        // Blocking it keeps the outgoing connect pending.
        shadowOf(outgoingSocket()).blockConnect();
        binder().setDeviceName(OTHER);
        // While the new connect is pending, a status of type 5 and value 2 must name the old
        // address. The 100 ms pause runs with the connect still blocked.
        runUntil(() -> hasStatus(5, 2, CarAudioDevice.ADDRESS));
        runFor(100);
        shadowOf(outgoingSocket()).unblockConnect();
        runUntil(() -> hasStatus(4, 0, OTHER) && session.getState() == 0);
        assertEquals(OTHER, session.getDeviceName());
    }

    @Test
    public void connectOutThatIsCancelledOrNotPermittedReportsNoLink() throws Exception {
        shadowOf(outgoingSocket()).blockConnect();
        binder().setDeviceName(OTHER);
        runFor(100);
        // The adapter turns off during the pending connect, and once unblocked the connect must
        // not report a link to OTHER.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        runFor(100);
        shadowOf(outgoingSocket()).unblockConnect();
        runFor(300);
        assertFalse(hasStatus(4, 0, OTHER));

        // With BLUETOOTH_CONNECT denied and the adapter on again, a new connect must report a
        // status of type 2 and value 2.
        shadowOf(app).denyPermissions("android.permission.BLUETOOTH_CONNECT");
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        runFor(100);
        statuses.clear();
        binder().setDeviceName(OTHER);
        runUntil(() -> hasStatus(2, 2, null));
    }
}
