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
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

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
    private final MessageHandler handler = new MessageHandler() {
        @Override public void onEvent(Command command) { received.add(command); }
        @Override public void onBundle(Bundle bundle) { statuses.add(bundle); }
    };
    private LinkServiceHost host;
    private ProtocolSession session;
    private CarAudioDevice device;

    @Before
    public void connect() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        host = new LinkServiceHost();
        session = new ProtocolSession();
        session.registerHandler(handler, new ModeCommand());
        ProtocolSession.register(app);
        host.runRequests();
        session.bind(app);
        device = new CarAudioDevice();
        runUntil(() -> statuses.size() > 0);
        device.connect();
        runUntil(() -> session.getState() == 0);
    }

    @After
    public void close() {
        device.disconnect();
    }

    private <T> T last(Class<T> type) {
        runUntil(() -> !received.isEmpty() && type.isInstance(received.get(received.size() - 1)));
        return type.cast(received.get(received.size() - 1));
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Test
    public void requestReachesTheDeviceAndItsReplyTheHandler() {
        assertEquals(CarAudioDevice.ADDRESS, session.getDeviceName());
        assertTrue(statuses.stream().anyMatch(b -> b.getInt("receive_status_type_key") == 4
                && b.getInt("receive_status_key") == 0
                && CarAudioDevice.ADDRESS.equals(b.getString("receive_status_device_key"))));

        assertTrue(session.send(new HelloMessage()));
        DeviceInfo info = last(DeviceInfo.class);
        assertEquals(0x1010, info.getVersion());
        assertEquals("HU1-000042", info.getName());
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
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(component);
        assertFalse(session.isConnected());
        connection.onServiceConnected(component, host.service().onBind(new Intent().setComponent(component)));
        assertTrue(session.send(new PingMessage()));
        assertEquals("HU-1", last(NameMessage.class).getText());
    }

    @Test
    public void payloadBroadcastReachesTheHandlers() {
        app.sendBroadcast(new Intent("com.draratro.songpal.ev.action.payload")
                .putExtra("payload_data", "0403414243"));
        assertEquals("ABC", last(NameMessage.class).getText());
    }

    @Test
    public void specialBytesAreEscapedBothWays() {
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
        assertArrayEquals(bytes(0x55, 2, 4, 0x3D, 0x3E), device.requestsHandled.get(1));
    }

    @Test
    public void frameWithBadChecksumOrNothingInsideIsDropped() {
        byte[] bad = {0x3E, 0x0A, 0, 0, 0, 0, 2, 0x04, 0x00, 0x11, 0x3C};
        device.write(bad);
        device.write(new byte[] {0x3E, 0x3E, 0x3E, 0x3E, 0x3E, 0x3E, 0x3E, 0x3C});
        device.send(0x04, 1, 'A');
        assertEquals("A", last(NameMessage.class).getText());
        assertEquals(1, received.size());
    }

    @Test
    public void repeatedSequenceNumberIsDropped() {
        device.send(0x04, 1, 'A');
        last(NameMessage.class);
        byte[] again = {0x3E, 0x0A, 0, 0, 0, 0, 3, 0x04, 1, 'B', (byte) (0x0A + 3 + 4 + 1 + 'B'), 0x3C};
        device.write(again);
        device.send(0x04, 1, 'C');
        runUntil(() -> received.size() >= 2);
        runFor(100);
        assertEquals(Arrays.asList("A", "C"), Arrays.asList(
                ((NameMessage) received.get(0)).getText(), ((NameMessage) received.get(1)).getText()));
    }

    @Test
    public void unacknowledgedFrameIsSentAgain() {
        device.acknowledging = false;
        session.send(new HelloMessage());
        runUntil(() -> device.framesReceived.size() >= 2, 3000);
        assertArrayEquals(device.framesReceived.get(0), device.framesReceived.get(1));
    }
}
