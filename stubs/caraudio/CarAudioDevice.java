package caraudio;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the car-audio head unit, which can't be had here. Under Robolectric it connects to
 * the RFCOMM server socket that the plug-in's SppLinkService listens on and speaks the SPP frame
 * protocol there: 0x3E start, 0x3C end, 0x3D escape, sum-8 checksum, an ACK for each DATA frame,
 * alternating sequence numbers. It keeps the state below, answers each GET from it, applies each
 * SET and sends the matching NOTIFY.
 */
public class CarAudioDevice {
    public static final UUID SPP_UUID = UUID.fromString("6841E2E2-174B-4dd6-B6A9-9AAC710073AC");
    public static final String ADDRESS = "00:11:22:33:44:55";

    // Identity and capabilities, as the connect group reports them.
    public int protocolVersion = 0x1010;
    public int capabilityCounter = 1;
    public String uniqueId = "HU1-000042";
    public String modelName = "HU-1";
    /** 1 fader/balance, 2 sub-woofer volume, 3 listening position. */
    public int[] contents = {1, 2, 3};
    public int faderSteps = 15;
    public int balanceSteps = 15;
    /** Sub-woofer volume type (0..2), range and step. */
    public int subWooferVolumeType = 1;
    public int subWooferMin = -10;
    public int subWooferMax = 10;
    public int subWooferInterval = 1;
    /** Speaker position type: 1 gives five presets, 2 adds the custom one (5). */
    public int speakerPositionType = 2;
    public int speakerMin = 0;
    public int speakerMax = 100;
    public int speakerInterval = 5;
    /** Sub-woofer position type: 1 Near/Normal/Far, 2 a distance in the range below. */
    public int subWooferPositionType = 1;
    public int subWooferDistanceMin = 0;
    public int subWooferDistanceMax = 300;
    public int subWooferDistanceInterval = 10;
    /** Levels (front left, front right, rear left, rear right) of the presets 0 to 4. */
    public int[][] presetLevels = {{50, 50, 50, 50}, {0, 20, 30, 40}, {20, 0, 40, 30}, {30, 40, 0, 20}, {40, 30, 20, 0}};

    // Current settings.
    public int fader;
    public int balance;
    public int subWooferVolume;
    public boolean subWooferAttenuation;
    public int preset;
    public int[] levels = {50, 50, 50, 50};
    /** Sub-woofer position: 0..2 for type 1, 4 (distance) for type 2. */
    public int subWooferPosition = 1;
    public int subWooferDistance;
    /** Status of each setting: 0 enabled, 1 disabled. */
    public int faderBalanceStatus;
    public int subWooferVolumeStatus;
    public int speakerPositionStatus;
    public int subWooferPositionStatus;

    /** How many more requests the device answers; after that it reads and acknowledges only. */
    public volatile int answers = Integer.MAX_VALUE;
    /** While false the device leaves DATA frames unacknowledged (and unhandled). */
    public volatile boolean acknowledging = true;

    /** Every well-formed frame received, unescaped (type, sequence, length, payload, sum). */
    public final List<byte[]> framesReceived = Collections.synchronizedList(new ArrayList<>());
    /** Payloads of the requests handled, in order. */
    public final List<byte[]> requestsHandled = Collections.synchronizedList(new ArrayList<>());

    private ExecutorService writer;
    private BluetoothSocket socket;
    private OutputStream toPlugin;
    private int sendSequence;
    private int lastReceivedSequence = -1;

    /** Opens the SPP link to the plug-in's listening server socket; false when nothing listens. */
    public boolean connect() {
        BluetoothServerSocket server = SppServerSockets.listeningOn(SPP_UUID);
        if (server == null) {
            return false;
        }
        BluetoothDevice self = ShadowBluetoothDevice.newInstance(ADDRESS);
        BluetoothSocket opened = shadowOf(server).deviceConnected(self);
        try {
            // the device's end connects, so the socket both sides hold reports the link until one closes it
            opened.connect();
        } catch (IOException e) {
            return false;
        }
        socket = opened;
        writer = Executors.newSingleThreadExecutor();
        toPlugin = shadowOf(socket).getInputStreamFeeder();
        lastReceivedSequence = -1;
        sendSequence = 0;
        InputStream fromPlugin = shadowOf(socket).getOutputStreamSink();
        Thread reader = new Thread(() -> read(fromPlugin), "car-audio-device");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    public boolean isConnected() {
        return socket != null;
    }

    /**
     * Drops the link, as a head unit switched off would. The pipe under Robolectric's socket fails
     * the plug-in's read, as a dropped Bluetooth link does, once its writing thread has ended.
     */
    public void disconnect() {
        BluetoothSocket current = socket;
        socket = null;
        if (current != null) {
            writer.shutdown();
            try {
                current.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads what the plug-in writes. The pipe under Robolectric's socket wakes a blocked reader
     * only once a second when the writer doesn't flush, so it is polled instead, as a socket would
     * deliver at once. When the plug-in closes the socket, the device drops its end as a head unit
     * does when the phone's RFCOMM link goes.
     */
    private void read(InputStream in) {
        ByteArrayOutputStream frame = null;
        byte[] buffer = new byte[1024];
        try {
            for (BluetoothSocket current = socket; current != null; current = socket) {
                if (!current.isConnected()) {
                    disconnect();
                    return;
                }
                int n = in.available();
                if (n == 0) {
                    Thread.sleep(1);
                    continue;
                }
                n = in.read(buffer, 0, Math.min(n, buffer.length));
                for (int i = 0; i < n; i++) {
                    int b = buffer[i] & 0xFF;
                    if (b == 0x3E) {
                        frame = new ByteArrayOutputStream();
                    } else if (b == 0x3C && frame != null) {
                        received(unescape(frame.toByteArray()));
                        frame = null;
                    } else if (frame != null) {
                        frame.write(b);
                    }
                }
            }
        } catch (IOException | InterruptedException closed) {
            // the link is gone
        }
    }

    static byte[] unescape(byte[] escaped) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < escaped.length; i++) {
            out.write(escaped[i] == 0x3D && i + 1 < escaped.length ? escaped[++i] | 0x10 : escaped[i]);
        }
        return out.toByteArray();
    }

    static int sum8(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) sum += data[i] & 0xFF;
        return sum & 0xFF;
    }

    private void received(byte[] frame) {
        if (frame.length < 7 || sum8(frame, 0, frame.length - 1) != (frame[frame.length - 1] & 0xFF)) {
            return;
        }
        framesReceived.add(frame);
        int type = frame[0] & 0xFF;
        int sequence = frame[1] & 0xFF;
        int length = (frame[2] & 0xFF) << 24 | (frame[3] & 0xFF) << 16 | (frame[4] & 0xFF) << 8 | (frame[5] & 0xFF);
        if (type == 0x01 || frame.length != length + 7) {
            return;
        }
        byte[] payload = new byte[length];
        System.arraycopy(frame, 6, payload, 0, length);
        if (type == 0x0A) {
            if (!acknowledging) {
                return;
            }
            write(frame(0x01, sequence == 0 ? 1 : 0, new byte[0], false));
            if (sequence == lastReceivedSequence) {
                return;
            }
            lastReceivedSequence = sequence;
        }
        if (type == 0x0A || type == 0x1A) {
            requestsHandled.add(payload);
            if (answers > 0) {
                answers--;
                handle(payload);
            }
        }
    }

    /** type, sequence, 4-byte length, payload, sum-8; escaped between start and end bytes. */
    static byte[] frame(int type, int sequence, byte[] payload, boolean escape) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(type);
        body.write(sequence);
        int n = payload.length;
        body.write(n >>> 24);
        body.write(n >>> 16);
        body.write(n >>> 8);
        body.write(n);
        body.write(payload, 0, n);
        byte[] bytes = body.toByteArray();
        body.write(sum8(bytes, 0, bytes.length));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x3E);
        for (byte b : body.toByteArray()) {
            if (escape && b >= 0x3C && b <= 0x3E) {
                out.write(0x3D);
                out.write(b & ~0x10);
            } else {
                out.write(b);
            }
        }
        out.write(0x3C);
        return out.toByteArray();
    }

    /** Writes raw bytes to the plug-in, as they would arrive on the socket. */
    public void write(byte[] bytes) {
        OutputStream out = toPlugin;
        writer.execute(() -> {
            try {
                out.write(bytes);
                out.flush();
            } catch (IOException | NullPointerException gone) {
                // the link is gone
            }
        });
    }

    /** Sends a payload ([command][fields]) to the plug-in in a DATA frame with the next sequence number. */
    public synchronized void send(int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) bytes[i] = (byte) payload[i];
        write(frame(0x0A, sendSequence, bytes, true));
        sendSequence ^= 1;
    }

    private static int hi(int value) {
        return value >> 8 & 0xFF;
    }

    private static int lo(int value) {
        return value & 0xFF;
    }

    private static int u16(byte[] p, int i) {
        return (p[i] & 0xFF) << 8 | (p[i + 1] & 0xFF);
    }

    private synchronized void handle(byte[] p) {
        switch (p[0] & 0xFF) {
            case 0x01: {
                byte[] id = uniqueId.getBytes();
                int[] reply = new int[5 + id.length];
                reply[0] = 0x02;
                reply[1] = hi(protocolVersion);
                reply[2] = lo(protocolVersion);
                reply[3] = capabilityCounter;
                reply[4] = id.length;
                for (int i = 0; i < id.length; i++) reply[5 + i] = id[i];
                send(reply);
                break;
            }
            case 0x03: {
                byte[] name = modelName.getBytes();
                int[] reply = new int[2 + name.length];
                reply[0] = 0x04;
                reply[1] = name.length;
                for (int i = 0; i < name.length; i++) reply[2 + i] = name[i];
                send(reply);
                break;
            }
            case 0x05: {
                int[] reply = new int[2 + contents.length];
                reply[0] = 0x06;
                reply[1] = contents.length;
                System.arraycopy(contents, 0, reply, 2, contents.length);
                send(reply);
                break;
            }
            case 0x07:
                send(0x08, faderSteps, balanceSteps);
                break;
            case 0x09:
                send(0x0A, subWooferVolumeType, subWooferMin, subWooferMax, subWooferInterval);
                break;
            case 0x0B:
                if (subWooferPositionType == 2) {
                    send(0x0C, speakerPositionType, hi(speakerMin), lo(speakerMin), hi(speakerMax), lo(speakerMax),
                            hi(speakerInterval), lo(speakerInterval), 2, hi(subWooferDistanceMin), lo(subWooferDistanceMin),
                            hi(subWooferDistanceMax), lo(subWooferDistanceMax), hi(subWooferDistanceInterval),
                            lo(subWooferDistanceInterval));
                } else {
                    send(0x0C, speakerPositionType, hi(speakerMin), lo(speakerMin), hi(speakerMax), lo(speakerMax),
                            hi(speakerInterval), lo(speakerInterval), subWooferPositionType);
                }
                break;
            case 0x30:
                send(0x31, 1, faderBalanceStatus);
                break;
            case 0x33:
                send(0x34, 1, fader, balance);
                break;
            case 0x35:
                fader = p[2];
                balance = p[3];
                send(0x36, 1, fader, balance);
                break;
            case 0x40:
                send(0x41, 1, subWooferVolumeStatus);
                break;
            case 0x43:
                send(0x44, 1, subWooferVolume, subWooferAttenuation ? 1 : 0);
                break;
            case 0x45:
                subWooferVolume = p[2];
                subWooferAttenuation = p[3] == 1;
                send(0x46, 1, subWooferVolume, subWooferAttenuation ? 1 : 0);
                break;
            case 0x50:
                if (p[1] != 2) send(0x51, 1, speakerPositionStatus);
                if (p[1] != 1) send(0x51, 2, subWooferPositionStatus);
                break;
            case 0x53:
                if (p[1] != 2) sendSpeakerPosition(0x54);
                if (p[1] != 1) sendSubWooferPosition(0x54);
                break;
            case 0x55:
                setPosition(p);
                break;
            default:
                break;
        }
    }

    /** Changes fader and balance on the device itself and notifies the plug-in. */
    public synchronized void notifyFaderBalance(int fader, int balance) {
        this.fader = fader;
        this.balance = balance;
        send(0x36, 1, fader, balance);
    }

    /** Changes the sub-woofer volume on the device itself and notifies the plug-in. */
    public synchronized void notifySubWooferVolume(int volume, boolean attenuation) {
        subWooferVolume = volume;
        subWooferAttenuation = attenuation;
        send(0x46, 1, volume, attenuation ? 1 : 0);
    }

    /**
     * Enables (0) or disables (1) a setting on the device itself and notifies the plug-in with the
     * status notification given: 0x32 fader/balance, 0x42 sub-woofer volume, 0x52 with type 1
     * speaker or 2 sub-woofer position.
     */
    public synchronized void notifyStatus(int command, int status) {
        notifyStatus(command, 1, status);
    }

    public synchronized void notifyStatus(int command, int type, int status) {
        if (command == 0x32) faderBalanceStatus = status;
        if (command == 0x42) subWooferVolumeStatus = status;
        if (command == 0x52 && type == 1) speakerPositionStatus = status;
        if (command == 0x52 && type == 2) subWooferPositionStatus = status;
        send(command, type, status);
    }

    /** Changes the listening-position preset on the device itself and notifies the plug-in. */
    public synchronized void notifySpeakerPosition(int preset) {
        setPosition(new byte[] {0x55, 0x11, (byte) preset});
    }

    private void setPosition(byte[] p) {
        switch (p[1]) {
            case 0x01:
                preset = p[2];
                for (int i = 0; i < 4; i++) levels[i] = u16(p, 3 + 2 * i);
                sendSpeakerPosition(0x56);
                break;
            case 0x11:
                preset = p[2];
                if (preset >= 0 && preset < presetLevels.length) levels = presetLevels[preset].clone();
                sendSpeakerPosition(0x56);
                break;
            case 0x02:
                subWooferPosition = p[2];
                if (subWooferPosition == 4) subWooferDistance = u16(p, 3);
                sendSubWooferPosition(0x56);
                break;
            default:
                break;
        }
    }

    private void sendSpeakerPosition(int command) {
        send(command, 1, preset, hi(levels[0]), lo(levels[0]), hi(levels[1]), lo(levels[1]),
                hi(levels[2]), lo(levels[2]), hi(levels[3]), lo(levels[3]));
    }

    private void sendSubWooferPosition(int command) {
        if (subWooferPosition == 4) {
            send(command, 2, 4, hi(subWooferDistance), lo(subWooferDistance));
        } else {
            send(command, 2, subWooferPosition);
        }
    }
}
