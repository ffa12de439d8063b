/*
 * Keeps one Bluetooth RFCOMM link alive as a foreground service. The link comes either from a
 * listening server socket or from an outgoing connect to a given address. Worker threads accept,
 * connect and read; they post every event and every block of received bytes as messages to one
 * Handler, and the service state changes there. Received bytes are cut into frames between a 62
 * and a 60 byte, decoded, acked, checked against an alternating sequence bit and broadcast to the
 * registered remote callbacks. Payloads sent through the binder are copied and posted to the same
 * Handler. Acked payloads go out one at a time and are resent every 750 ms until a matching ack
 * arrives, while later payloads wait in a queue.
 */
package com.draratro.songpal.ev.linkservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.link.frame.DimenRes;
import app.link.frame.FrameDecoder;
import app.link.frame.FrameEncoder;
import app.link.frame.ParcelablePayload;
import app.link.frame.StringRes;
import app.util.HexUtil;
import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Most state is read and changed on the thread that runs sppHandler, which is created in onCreate.
 * The worker threads also call startConnectedThread, and the read thread resets frameSendStatus
 * and pendingFrames when a link starts.
 */
public class SppLinkService extends Service {
    /**
     * Remote clients that receive every status change and payload. Each notify method brackets its
     * loop with beginBroadcast and finishBroadcast, so one client's RemoteException is logged and
     * the remaining clients are still called.
     */
    final RemoteCallbackList<LinkCallback> callbacks;
    private SppHandler sppHandler;
    private final SppBinder binder;
    private BluetoothAdapter bluetoothAdapter;
    private ServerAcceptThread serverAcceptThread;
    private ClientConnectThread clientConnectThread;
    private ConnectedThread connectedThread;
    /**
     * Payloads that arrived while a frame was waiting for its ack. handleAckFrame sends only the
     * head of the queue, and each ack releases one more.
     */
    private ArrayList<byte[]> pendingFrames;
    private final int maxRetryCount;
    /**
     * Number of resends of the current frame. It is reset to 0 for each new frame. At 10 the frame
     * is re-encoded with the other sequence number, and once it passes 20 the link is cancelled.
     */
    private long retryCount;
    /**
     * ENABLE means the next acked payload may be sent at once. RETRY means a frame is in flight,
     * so new payloads are queued and retry timers resend it.
     */
    private SppLinkService.FrameSendStatus frameSendStatus;
    /**
     * Sequence byte, 0 or 1, stamped on the next acked frame. An accepted ack replaces it with the
     * ack's own flags, so it alternates from frame to frame.
     */
    private byte sendSequenceNum;
    /**
     * Flags of the last delivered data or shot frame. -1 means none since the last reset, so the
     * first frame after a connect is always delivered.
     */
    private byte receiveSequenceNum;
    private BluetoothServerSocket serverSocket;
    /**
     * Exact bytes of the frame in flight, kept so that resendFrame and the sequence flip can reuse
     * them.
     */
    private ByteArrayOutputStream sentFrameStream;
    private final String notificationChannelId;
    private FrameDecoder frameCodec;
    /**
     * Bytes of the frame being assembled. They persist across reads, so a frame split over two
     * socket reads is joined.
     */
    private ByteArrayOutputStream receiveStream;
    /**
     * True after a start byte 62 until the next end byte 60. Bytes seen while it is false are
     * dropped.
     */
    private boolean escapeActive;
    private BluetoothStateReceiver bluetoothStateReceiver;
    private SppLinkService.ServiceStatus serviceStatus;
    private SppLinkService.BluetoothStatus bluetoothStatus;
    private SppLinkService.ConnectStatus connectStatus;
    private String connectedDeviceAddress;
    private boolean payloadDumpEnabled;
    private boolean frameDumpEnabled;
    private boolean payloadLogEnabled;
    private SppLinkService.RetryTimer retryTimer;
    /**
     * Id of the newest scheduled retry. A timer message that carries any other id is stale and
     * ignored.
     */
    private int retryTimerId;
    private static final UUID SPP_UUID;

    /**
     * State 12 is BluetoothAdapter.STATE_ON. When it is on, any link is torn down and listening
     * starts. When it is off or there is no adapter, every socket and thread is closed.
     */
    private void updateBluetoothState() {
        if (this.bluetoothAdapter == null) {
            this.bluetoothStatus = BluetoothStatus.SPP_BT_ENABLE_STS_OFF;
            Logger.logError("BT_OFF!!!!");
        } else if (this.bluetoothAdapter.getState() == 12) {
            this.bluetoothStatus = BluetoothStatus.SPP_BT_ENABLE_STS_ON;
            Logger.logError("BT_ON!!!!");
            this.startClientOrServer();
        } else {
            this.bluetoothStatus = BluetoothStatus.SPP_BT_ENABLE_STS_OFF;
            Logger.logError("BT_OFF!!!!");
            this.closeAllConnections();
        }

    }

    /**
     * The first outgoing frame on a link uses sequence 0, and -1 makes the first incoming frame
     * count as new.
     */
    private void resetSequence() {
        this.sendSequenceNum = 0;
        this.receiveSequenceNum = -1;
    }

    /**
     * Each byte becomes two lowercase hex digits. The mask with 15 removes sign extension, so the
     * byte -1 (0xFF) gives "ff" and 62 gives "3e".
     */
    private void logPayload(String label, byte[] data) {
        if (this.payloadLogEnabled) {
            StringBuilder builder = new StringBuilder();
            int length = data.length;

            for (int index = 0; index < length; ++index) {
                byte value = data[index];
                builder.append(Character.forDigit(value >> 4 & 15, 16));
                builder.append(Character.forDigit(value & 15, 16));
            }

            Logger.logDebugTagged("EV_SEQUENCE_PAYLOAD_DATA", label + ":" + builder.toString());
        }
    }

    /**
     * Importance 2 is NotificationManager.IMPORTANCE_LOW. Channels exist only from API 26, so
     * older systems use the builder's channel id without creating a channel. Title and text come
     * from resources, so a rebuild picks up the current configuration.
     */
    private Notification buildNotification(int notificationId, String channelId) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
        int sdkInt = VERSION.SDK_INT;
        if (sdkInt >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, this.getResources().getString(StringRes.firstStringRes), 2);
            notificationManager.createNotificationChannel(channel);
        }

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, channelId);
        builder.setContentText(this.getResources().getString(StringRes.secondStringRes));
        int smallIcon;
        if (sdkInt < 21) {
            smallIcon = DimenRes.firstDimenRes;
        } else {
            smallIcon = DimenRes.secondDimenRes;
        }

        builder.setSmallIcon(smallIcon);
        builder.setContentTitle(this.getResources().getString(StringRes.firstStringRes));
        return builder.build();
    }

    private void onSocketReady(BluetoothSocket socket) {
    }

    /**
     * Runs on the handler for message 5, which the read thread posts once its loop is about to
     * start. Sequences are reset so that a new peer starts at 0 and -1. A missing address is
     * stored as "", and clients get status 6 with the address through onError.
     */
    private void onConnected(Bundle data) {
        this.connectStatus = ConnectStatus.SPP_BT_CONNECT_STS_ENABLE;
        Logger.logDebug("Spp Connect");
        this.resetSequence();
        this.connectedDeviceAddress = data.getString("MESSAGE_CONNECT");
        if (this.connectedDeviceAddress == null) {
            this.connectedDeviceAddress = "";
        }

        this.notifyDeviceConnected(6, this.connectedDeviceAddress);
    }

    /**
     * Wraps a bare payload from the debug broadcast in a frame with sequence 0, then decodes it
     * again with the shared codec and broadcasts the result. It is neither acked nor checked
     * against the sequence.
     */
    private void onRawPayload(byte[] payload) {
        FrameEncoder encoder = new FrameEncoder();
        encoder.encodeFrame(payload, 2, (byte) 0);
        byte[] frame = encoder.getBuffer();
        ByteArrayOutputStream frameStream = new ByteArrayOutputStream();
        frameStream.write(frame, 0, frame.length);
        this.broadcastPayload(this.frameCodec.decode(frameStream));
    }

    /**
     * Runs on the handler for message 6, posted when the read loop ends. stopSelf is requested
     * only if the link had been up, so a failed or repeated disconnect does not stop the service.
     * Clients are told twice: onMessage with 7 and the peer's address, then onError with 7 and "".
     * Any partly received frame is thrown away.
     */
    private void onDisconnected(Bundle data) {
        if (this.connectStatus == ConnectStatus.SPP_BT_CONNECT_STS_ENABLE) {
            this.stopSelf();
        }

        this.connectStatus = ConnectStatus.SPP_BT_CONNECT_STS_DISABLE;
        Logger.logDebug("Spp DisConnect");
        this.notifyDisconnectStatus(7, data.getString("MESSAGE_DISCONNECT"));
        this.connectedThread = null;
        this.receiveStream.reset();
        this.connectedDeviceAddress = "";
        this.notifyDeviceConnected(7, "");
        // If Bluetooth is still on, this restarts server accept, so the service listens again
        // after every disconnect. A connect out that is under way is left running.
        if (this.clientConnectThread == null) {
            this.updateBluetoothState();
        }
    }

    /**
     * Trace for 62 a b c d e f 60: the 62 sets escapeActive and is stored, a to f are stored, and
     * the 60 is stored and closes the frame. That gives 8 bytes, which are decoded and dispatched.
     * A frame of 7 bytes or fewer, delimiters included, is silently dropped. A 60 that has no 62
     * before it is ignored with a warning.
     */
    private void parseReceivedBytes(byte[] data, int length) {
        ByteArrayOutputStream copyStream = new ByteArrayOutputStream();
        // Copies only the first length bytes, because the array in the message may be longer than
        // the number of bytes read.
        copyStream.write(data, 0, length);
        byte[] bytes = copyStream.toByteArray();

        for (int index = 0; index < length; ++index) {
            byte value = bytes[index];
            // 62 opens a frame
            if (value == 62) {
                this.escapeActive = true;
            } else {
                // 60 closes a frame
                if (value == 60) {
                    boolean started = this.escapeActive;
                    this.escapeActive = false;
                    if (!started) {
                        Logger.logWarn("data is END_BYTE ... yet START_BYTE");
                        continue;
                    }

                    this.receiveStream.write(value);
                    // Eight bytes, counting both delimiters, is the smallest frame passed to the
                    // decoder.
                    if (this.receiveStream.size() < 8) {
                        this.receiveStream.reset();
                        continue;
                    }

                    ByteArrayOutputStream frameStream = new ByteArrayOutputStream();
                    frameStream.write(this.receiveStream.toByteArray(), 0, this.receiveStream.size());
                    this.receiveStream.reset();
                    if (this.frameDumpEnabled) {
                        Logger.logDebugTagged("EV_RECEIVE_FRAME_DATA", Logger.directionLabel() + " :" + HexUtil.joinHex(frameStream.toByteArray(), " "));
                    }

                    LinkPacket packet = this.frameCodec.decode(frameStream);
                    if (packet == null) {
                        Logger.logDebug("CommandFrame Error");
                        continue;
                    }

                    this.dispatchFrame(packet);
                    continue;
                }

                if (!this.escapeActive) {
                    continue;
                }
            }

            // The start byte reaches this line too, so every frame handed to the decoder begins
            // with 62 and ends with 60.
            this.receiveStream.write(value);
        }

    }

    /**
     * Runs on the handler for message 9 from a RetryTask. It acts only while a frame waits for its
     * ack and the timer id is the newest one. Trace: the first send schedules timer 1 at 750 ms.
     * Timers 1 to 21 each resend and add 1, so the count goes from 0 to 21. Timer 22, about 16.5 s
     * after the first send, finds the count at 21 and cancels the link; the read loop then ends
     * and posts the disconnect.
     */
    private void onRetryTimer(int timerId) {
        if (this.frameSendStatus == SppLinkService.FrameSendStatus.FRAME_SEND_STS_RETRY) {
            if (this.retryTimerId != timerId) {
                Logger.logDebug("TimerID NG Discard Timer");
                return;
            }

            if (this.retryCount <= 20L) {
                Logger.logDebug(" RetrySend!!");
                // After ten retries the frame is re-encoded with the other sequence number
                if (this.retryCount == 10L) {
                    byte nextSequence;
                    if (this.sendSequenceNum == 0) {
                        nextSequence = 1;
                    } else {
                        nextSequence = 0;
                    }

                    this.sendSequenceNum = nextSequence;
                    FrameEncoder inverseEncoder = this.buildInverseFrame(this.sentFrameStream.toByteArray(), this.sendSequenceNum);
                    if (inverseEncoder != null) {
                        byte[] frame = inverseEncoder.getBuffer();

                        try {
                            ByteArrayOutputStream frameStream = new ByteArrayOutputStream();
                            frameStream.write(frame);
                            // From here on resendFrame sends the re-encoded bytes, not the
                            // original ones.
                            this.sentFrameStream = frameStream;
                            if (this.payloadDumpEnabled) {
                                FrameDecoder decoder = new FrameDecoder();
                                byte[] payload = decoder.decode(frameStream).getBody().toByteArray();
                                Logger.logInfo("PAYLOAD_DUMP", "Inverse Data " + Logger.reverseDirectionLabel() + " :" + HexUtil.joinHex(payload, " "));
                            }

                            if (this.frameDumpEnabled) {
                                Logger.logInfo("FRAME_DUMP", "Inverse Data " + Logger.reverseDirectionLabel() + " :" + HexUtil.joinHex(frame, " "));
                            }
                        } catch (IOException e) {
                            Logger.logErrorThrowable(e);
                        }
                    } else {
                        Logger.logDebug("makeInverse NG");
                    }
                }

                this.resendFrame(this.sentFrameStream.toByteArray());
                ++this.retryCount;
            } else {
                // No further timer is scheduled on this path, so the retries end here.
                SppLinkService.ConnectedThread thread = this.connectedThread;
                if (thread != null) {
                    thread.cancel();
                }
            }

        }
    }

    /**
     * Passes the server accept status to every client's onStateChanged: 0 for started, 1 for
     * accepted, 2 for ended with an error.
     */
    private void notifyAcceptStatus(int status) {
        int count = this.callbacks.beginBroadcast();

        for (int index = 0; index < count; ++index) {
            try {
                LinkCallback callback = this.callbacks.getBroadcastItem(index);
                callback.onStateChanged(status);
            } catch (RemoteException e) {
                Logger.logErrorThrowable(e);
            }
        }

        this.callbacks.finishBroadcast();
    }

    /**
     * Runs on the handler for message 10, which the binder's isConnected posts. The payload goes
     * out at once only if no frame is waiting for its ack. Otherwise it is queued, and the queue
     * keeps arrival order.
     */
    private void sendFrameNow(byte[] data, int length) {
        if (data == null) {
            Logger.logDebug("Call SendCommand Data null");
        } else {
            if (this.frameSendStatus == SppLinkService.FrameSendStatus.FRAME_SEND_STS_ENABLE) {
                this.sendFrameWithRetry(data, length, this.sendSequenceNum);
            } else {
                Logger.logDebug(" sendFrame Now Ack Wait");
                this.pendingFrames.add(data);
            }

        }
    }

    /**
     * Passes the client connect status to onConnectionChanged: 3 for started, 4 for ended, 5 for
     * failed.
     */
    private void notifyConnectStatus(int status) {
        int count = this.callbacks.beginBroadcast();

        for (int index = 0; index < count; ++index) {
            try {
                LinkCallback callback = this.callbacks.getBroadcastItem(index);
                callback.onConnectionChanged(status);
            } catch (RemoteException e) {
                Logger.logErrorThrowable(e);
            }
        }

        this.callbacks.finishBroadcast();
    }

    /**
     * Runs on the handler for message 11, which the binder's isSupported posts. sendFrame neither
     * waits for an ack nor queues, so this path sends even while an acked frame is in flight.
     */
    private void sendPayloadNow(byte[] data, int length) {
        if (data == null) {
            Logger.logDebug("Call SendCommand Data null");
        } else {
            this.sendFrame(data, length);
        }
    }

    private void notifyDisconnectStatus(int status, String address) {
        int count = this.callbacks.beginBroadcast();

        for (int index = 0; index < count; ++index) {
            try {
                LinkCallback callback = this.callbacks.getBroadcastItem(index);
                callback.onMessage(status, address);
            } catch (RemoteException e) {
                Logger.logErrorThrowable(e);
            }
        }

        this.callbacks.finishBroadcast();
    }

    private void notifyDeviceConnected(int status, String address) {
        int count = this.callbacks.beginBroadcast();

        for (int index = 0; index < count; ++index) {
            try {
                LinkCallback callback = this.callbacks.getBroadcastItem(index);
                callback.onError(status, address);
            } catch (RemoteException e) {
                Logger.logErrorThrowable(e);
            }
        }

        this.callbacks.finishBroadcast();
    }

    /**
     * The packet body is copied into one ParcelablePayload, and that same object is handed to each
     * client in turn.
     */
    private void broadcastPayload(LinkPacket packet) {
        ParcelablePayload payload = new ParcelablePayload();
        ByteArrayOutputStream body = packet.getShortBody();
        payload.setPayload(body.toByteArray(), body.size());
        int count = this.callbacks.beginBroadcast();

        for (int index = 0; index < count; ++index) {
            try {
                LinkCallback callback = this.callbacks.getBroadcastItem(index);
                callback.onDeviceChanged(payload);
            } catch (RemoteException e) {
                Logger.logErrorThrowable(e);
            }
        }

        this.callbacks.finishBroadcast();
    }

    /**
     * Each reference is set to null after cancel, so later start calls create new threads. If no
     * accept thread exists, a server socket can still be left open after an earlier accept, and it
     * is closed directly here.
     */
    private void closeAllConnections() {
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        if (this.serverAcceptThread != null) {
            this.serverAcceptThread.cancel();
            this.serverAcceptThread = null;
        } else if (this.serverSocket != null) {
            try {
                this.serverSocket.close();
            } catch (IOException e) {
                Logger.logErrorThrowable(e);
            }

            this.serverSocket = null;
        }

        if (this.clientConnectThread != null) {
            this.clientConnectThread.cancel();
            this.clientConnectThread = null;
        }

    }

    /**
     * Does nothing if an accept thread is already running. On API 31 and later, a missing
     * BLUETOOTH_CONNECT permission (0 means granted) or a failure to open the socket leaves no
     * accept thread and reports nothing to clients. An existing server socket is reused, because
     * an accept thread that has finished leaves its listening socket open in serverSocket.
     */
    private void startServerAccept() {
        if (this.serverAcceptThread != null) {
            Logger.logDebug("ServerAccept already start");
        } else {
            try {
                if (VERSION.SDK_INT >= 31 && this.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
                    Logger.logWarn("ServerAccept Permission Error.");
                    return;
                }

                if (this.serverSocket == null) {
                    this.serverSocket = this.bluetoothAdapter.listenUsingRfcommWithServiceRecord("Spp Link Service", SPP_UUID);
                }
            } catch (IOException e) {
                return;
            }

            this.serverAcceptThread = new SppLinkService.ServerAcceptThread(this.sppHandler, this.serverSocket);
            this.serverAcceptThread.start();
        }
    }

    /**
     * Runs when Bluetooth turns on. Cancelling the link makes its read loop post a disconnect,
     * which onDisconnected handles later on the handler.
     */
    private void startClientOrServer() {
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        if (this.clientConnectThread != null) {
            this.clientConnectThread.cancel();
            this.clientConnectThread = null;
        }

        if (this.serverAcceptThread == null) {
            this.startServerAccept();
        }

    }

    /**
     * Closing the server socket makes the blocked accept() throw, so the thread posts message 2
     * and ends.
     */
    private void stopServerAccept() {
        if (this.serverAcceptThread != null) {
            this.serverAcceptThread.cancel();
            this.serverAcceptThread = null;
        }

    }

    /**
     * Decodes the stored frame, takes its body and encodes that body again under the given
     * sequence byte. Only the sequence changes between the old and the new frame. Returns null
     * when no link exists.
     */
    public FrameEncoder buildInverseFrame(byte[] frame, byte sequence) {
        if (this.connectedThread == null) {
            Logger.logDebug(" sendFrame for Inverse");
            return null;
        } else {
            ByteArrayOutputStream frameStream = new ByteArrayOutputStream();

            try {
                frameStream.write(frame);
            } catch (IOException e) {
                Logger.logErrorThrowable(e);
            }

            byte[] payload = (new FrameDecoder()).decode(frameStream).getBody().toByteArray();
            FrameEncoder encoder = new FrameEncoder();
            encoder.encodeFrame(payload, payload.length, sequence);
            return encoder;
        }
    }

    /**
     * Frames that report isRequest are handled as acks for our outgoing frame. isResponse frames
     * are data that we ack and pass on. isEvent frames are passed on without an ack.
     */
    void dispatchFrame(LinkPacket packet) {
        if (packet.isRequest()) {
            this.handleAckFrame(packet);
        } else if (packet.isResponse()) {
            this.handleDataFrame(packet);
        } else if (packet.isEvent()) {
            this.handleShotFrame(packet);
        } else {
            Logger.logDebug("Unknown CommandFrameType");
        }
    }

    /**
     * Alternating-bit check. If a frame was sent with sequence 0, the peer acks with flags 1 (see
     * handleDataFrame); 1 differs from 0, so the ack is accepted and the next frame goes with 1.
     * An ack whose flags equal sendSequenceNum is stale and ignored, and the retry timer keeps
     * resending.
     */
    void handleAckFrame(LinkPacket packet) {
        if (this.sendSequenceNum != packet.getFlags()) {
            this.sendSequenceNum = packet.getFlags();
            // After this the pending retry timer finds ENABLE and does nothing. If a queued frame
            // is sent below, it sets RETRY again with a new timer id.
            this.frameSendStatus = SppLinkService.FrameSendStatus.FRAME_SEND_STS_ENABLE;
            if (!this.pendingFrames.isEmpty()) {
                Logger.logDebug("send Que data!!");
                byte[] queued = this.pendingFrames.get(0);
                int length = queued.length;
                Logger.logDebug("send Que data!! 01 size=" + length);
                Logger.logDebug("Call SendCommand=0x" + HexUtil.toHex(queued[0]) + " SendSequenceNum=" + this.sendSequenceNum);
                this.sendFrameWithRetry(queued, length, this.sendSequenceNum);
                this.pendingFrames.remove(0);
            }
        } else {
            Logger.logDebug("Ack Command SequenceNum NG ACK");
        }

        this.logPayload("RECEIVE ACK ", packet.toBytes());
    }

    void handleDataFrame(LinkPacket packet) {
        this.logPayload("RECEIVE DATA", packet.toBytes());
        FrameEncoder ackEncoder = new FrameEncoder();
        byte ackSequence;
        // The ack carries the inverse of the data frame's flags: data with 0 is acked with 1, and
        // data with 1 is acked with 0.
        if (packet.getFlags() == 0) {
            ackSequence = 1;
        } else {
            ackSequence = 0;
        }

        // Duplicates are acked too, so a peer that lost our first ack still gets one and stops
        // resending.
        this.sendAckFrame(ackEncoder.encodeCommand(ackSequence).toByteArray());
        // Example: after a reset the value is -1, so data with flags 0 is delivered and stored as
        // 0. A repeated frame with 0 is acked but dropped, and the next frame with 1 is delivered.
        if (this.receiveSequenceNum != packet.getFlags() || this.receiveSequenceNum == -1) {
            this.receiveSequenceNum = packet.getFlags();
            Logger.logDebugTagged("EV_RECEIVE_PAYLOAD_DATA", "DATA current S No=" + this.receiveSequenceNum);
            if (this.payloadDumpEnabled) {
                Logger.logDebugTagged("EV_RECEIVE_PAYLOAD_DATA", Logger.directionLabel() + " :" + HexUtil.joinHexFrom(packet.getShortBody().toByteArray(), " ", 4));
            }

            // every command type is forwarded the same way
            switch (packet.getCommand()) {
                default:
                    this.broadcastPayload(packet);
            }
        } else {
            Logger.logDebug("Data Command SequenceNum NG DATA");
        }

    }

    /**
     * Uses the same receiveSequenceNum as data frames, so data and shot frames together must
     * alternate their flags to be delivered. No ack is sent for them.
     */
    void handleShotFrame(LinkPacket packet) {
        if (this.receiveSequenceNum != packet.getFlags() || this.receiveSequenceNum == -1) {
            this.receiveSequenceNum = packet.getFlags();
            if (this.payloadDumpEnabled) {
                Logger.logDebugTagged("EV_RECEIVE_PAYLOAD_DATA", Logger.directionLabel() + " :" + HexUtil.joinHexFrom(packet.getShortBody().toByteArray(), " ", 4));
            }

            // every command type is forwarded the same way
            switch (packet.getCommand()) {
                default:
                    this.broadcastPayload(packet);
            }
        } else {
            Logger.logDebug("Data Command SequenceNum NG SHOT");
        }

    }

    /**
     * Writes once on the caller's thread, with no retry and no change to the send state.
     */
    public boolean sendAckFrame(byte[] frame) {
        if (this.connectedThread != null) {
            if (this.frameDumpEnabled) {
                Logger.logInfo("EV_SEND_FRAME_DATA", Logger.reverseDirectionLabel() + " :" + HexUtil.joinHex(frame, " "));
            }

            this.connectedThread.writeFrame(frame);
            this.logPayload("SEND     ACK ", frame);
            return true;
        } else {
            Logger.logDebug(" SendAckFrame No Connected");
            return false;
        }
    }

    /**
     * Sets up the ack wait: keeps the encoded bytes for resends, writes them, switches to RETRY,
     * schedules the first retry 750 ms later and resets the count. Returns false without a link,
     * and in that case nothing is stored or changed.
     */
    public boolean sendFrameWithRetry(byte[] payload, int length, byte sequence) {
        if (this.connectedThread == null) {
            Logger.logDebug(" sendFrame No Connected");
            return false;
        } else {
            this.sentFrameStream = new ByteArrayOutputStream();
            FrameEncoder encoder = new FrameEncoder();
            encoder.encodeFrame(payload, length, sequence);
            byte[] frame = encoder.getBuffer();

            try {
                this.sentFrameStream.write(frame);
            } catch (IOException e) {
                Logger.logErrorThrowable(e);
            }

            if (this.payloadDumpEnabled) {
                Logger.logInfo("EV_SEND_PAYLOAD_DATA", Logger.reverseDirectionLabel() + " :" + HexUtil.joinHex(payload, " "));
            }

            if (this.frameDumpEnabled) {
                Logger.logInfo("EV_SEND_FRAME_DATA", Logger.reverseDirectionLabel() + " :" + HexUtil.joinHex(frame, " "));
            }

            this.connectedThread.writeFrame(frame);
            this.logPayload("SEND     DATA", frame);
            this.frameSendStatus = SppLinkService.FrameSendStatus.FRAME_SEND_STS_RETRY;
            // scheduleRetry gives -1 if the Timer refuses the task, and no retry message then
            // arrives for this frame.
            int timerId = this.retryTimer.scheduleRetry(new SppLinkService.RetryTask(), 750L);
            this.retryTimerId = timerId;
            this.retryCount = 0L;
            return true;
        }
    }

    /**
     * Unlike sendFrameWithRetry, this starts no retry timer and leaves frameSendStatus and the
     * frame kept for resends unchanged.
     */
    public boolean sendFrame(byte[] payload, int length) {
        if (this.connectedThread == null) {
            Logger.logDebug(" sendFrame No Connected");
            return false;
        } else {
            FrameEncoder encoder = new FrameEncoder();
            // No sequence number is passed here, and sendSequenceNum is neither used nor advanced.
            encoder.encodeData(payload, length);
            byte[] frame = encoder.getBuffer();

            if (this.payloadDumpEnabled) {
                Logger.logInfo("EV_SEND_PAYLOAD_DATA", Logger.reverseDirectionLabel() + " :" + HexUtil.joinHex(payload, " "));
            }

            if (this.frameDumpEnabled) {
                Logger.logInfo("EV_SEND_FRAME_DATA", Logger.reverseDirectionLabel() + " :" + HexUtil.joinHex(frame, " "));
            }

            this.connectedThread.writeFrame(frame);
            return true;
        }
    }

    /**
     * Writes the stored bytes unchanged and schedules the next retry. Because retryTimerId is
     * replaced, only the newest timer is acted on.
     */
    public boolean resendFrame(byte[] frame) {
        if (this.connectedThread == null) {
            Logger.logDebug(" sendFrame No Connected");
            return false;
        } else {
            this.connectedThread.writeFrame(frame);
            int timerId = this.retryTimer.scheduleRetry(new SppLinkService.RetryTask(), 750L);
            this.retryTimerId = timerId;
            return true;
        }
    }

    /**
     * Called straight from the binder, not through the handler. An accept thread that has already
     * handed off its socket is dropped from its field, but one that is still listening keeps
     * running. getRemoteDevice throws IllegalArgumentException for an address that is not valid.
     */
    public void connectBluetoothDevice(String address) {
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        if (this.serverAcceptThread != null && this.serverAcceptThread.isAccepted()) {
            this.serverAcceptThread = null;
        }

        if (this.clientConnectThread != null) {
            this.clientConnectThread.cancel();
            this.clientConnectThread = null;
        }

        BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
        this.clientConnectThread = new SppLinkService.ClientConnectThread(this.sppHandler, device);
        this.clientConnectThread.start();
    }

    /**
     * Called from the accept or connect worker thread once it holds a connected socket;
     * synchronized so two such calls cannot overlap. The connect and accept threads are dropped
     * without cancel, because cancelling them would close the socket that now carries the link.
     */
    public synchronized void startConnectedThread(Handler handler, BluetoothSocket socket) {
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        if (this.clientConnectThread != null) {
            this.clientConnectThread = null;
        }

        if (this.serverAcceptThread != null && this.serverAcceptThread.isAccepted()) {
            this.serverAcceptThread = null;
        }

        this.connectedThread = new SppLinkService.ConnectedThread(handler, socket);
        this.connectedThread.start();
    }

    /**
     * Frame dumps are on by default, and payload dumps and payload hex logs are off. Send state
     * starts as ENABLE with sequence 0, and receive state starts at -1.
     */
    public SppLinkService() {
        this.callbacks = new RemoteCallbackList();
        this.maxRetryCount = 8;
        this.notificationChannelId = "channel_acas";
        this.receiveStream = new ByteArrayOutputStream();
        this.escapeActive = false;
        this.connectedDeviceAddress = "";
        this.bluetoothAdapter = null;
        this.serverAcceptThread = null;
        this.clientConnectThread = null;
        this.connectedThread = null;
        this.frameSendStatus = SppLinkService.FrameSendStatus.FRAME_SEND_STS_ENABLE;
        this.sendSequenceNum = 0;
        this.receiveSequenceNum = -1;
        this.serverSocket = null;
        this.frameCodec = new FrameDecoder();
        this.serviceStatus = SppLinkService.ServiceStatus.SPP_BT_SERVICE_STS_DISABLE;
        this.bluetoothStatus = SppLinkService.BluetoothStatus.SPP_BT_ENABLE_STS_OFF;
        this.connectStatus = SppLinkService.ConnectStatus.SPP_BT_CONNECT_STS_DISABLE;
        this.payloadDumpEnabled = false;
        this.frameDumpEnabled = true;
        this.payloadLogEnabled = false;
        this.retryTimer = new SppLinkService.RetryTimer();
        this.retryTimerId = 0;
        this.binder = new SppLinkService.SppBinder();
    }

    /**
     * Every client gets the same binder, so all of them share one link and one set of callbacks.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.logDebug("onBind");
        return this.binder;
    }

    /**
     * Id 555 is the one used by startForeground, so this replaces the foreground notification with
     * texts read again under the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
        notificationManager.notify(555, this.buildNotification(1, "channel_acas"));
        super.onConfigurationChanged(configuration);
    }

    /**
     * Only records whether Bluetooth is on. Listening starts later, in onStartCommand or when the
     * state broadcast reports STATE_ON.
     */
    @Override
    public void onCreate() {
        Logger.init(this.getApplicationContext());
        super.onCreate();
        this.pendingFrames = new ArrayList();
        this.sppHandler = new SppLinkService.SppHandler(this);
        this.bluetoothStateReceiver = new SppLinkService.BluetoothStateReceiver();
        BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService("bluetooth");
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        if (this.bluetoothAdapter != null && this.bluetoothAdapter.getState() == 12) {
            this.bluetoothStatus = SppLinkService.BluetoothStatus.SPP_BT_ENABLE_STS_ON;
            Logger.logError("BT_ON!!!!");
        } else {
            this.bluetoothStatus = SppLinkService.BluetoothStatus.SPP_BT_ENABLE_STS_OFF;
            Logger.logError("BT_OFF!!!!");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("com.draratro.songpal.ev.payload.dump");
        filter.addAction("com.draratro.songpal.ev.action.payload");
        // Flag 4 is ContextCompat.RECEIVER_NOT_EXPORTED: the system's Bluetooth broadcasts and the
        // app's own still arrive, other apps' do not.
        ContextCompat.registerReceiver(this, this.bluetoothStateReceiver, filter, 4);
        this.serviceStatus = SppLinkService.ServiceStatus.SPP_BT_SERVICE_STS_ENABLE;
        this.connectStatus = SppLinkService.ConnectStatus.SPP_BT_CONNECT_STS_DISABLE;
        this.serverAcceptThread = null;
        this.clientConnectThread = null;
        this.connectedThread = null;
        this.resetSequence();
    }

    /**
     * Mode 1 is STOP_FOREGROUND_REMOVE, which removes the notification. Cancelling the link makes
     * its read loop post a disconnect after this point. kill unregisters every client, so no later
     * broadcast reaches them.
     */
    @Override
    public void onDestroy() {
        try {
            this.unregisterReceiver(this.bluetoothStateReceiver);
        } catch (IllegalArgumentException e) {
            Logger.logErrorThrowable(e);
        }

        Logger.logDebug("onDestroy");
        if (VERSION.SDK_INT >= 24) {
            this.stopForeground(1);
        } else {
            this.stopForeground(true);
        }

        if (this.serverAcceptThread != null) {
            this.serverAcceptThread.cancel();
        } else {
            BluetoothServerSocket socket = this.serverSocket;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Logger.logErrorThrowable(e);
                }
            }
        }

        if (this.clientConnectThread != null) {
            this.clientConnectThread.cancel();
        }

        SppLinkService.ConnectedThread thread = this.connectedThread;
        if (thread != null) {
            thread.cancel();
        }

        this.serverAcceptThread = null;
        this.clientConnectThread = null;
        this.connectedThread = null;
        this.bluetoothAdapter = null;
        this.callbacks.kill();
        super.onDestroy();
    }

    /**
     * Type 16 is ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE, needed on API 29 and later.
     * The return value 2 is START_NOT_STICKY, so the system does not restart the service after
     * killing it. When a link is up, listening is not restarted, because updateBluetoothState
     * would cancel that link.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug("onStartCommand");
        super.onStartCommand(intent, flags, startId);
        if (this.bluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService("bluetooth");
            this.bluetoothAdapter = bluetoothManager.getAdapter();
        }

        Notification notification = this.buildNotification(1, "channel_acas");
        if (VERSION.SDK_INT >= 29) {
            this.startForeground(555, notification, 16);
        } else {
            this.startForeground(555, notification);
        }

        if (this.connectStatus == ConnectStatus.SPP_BT_CONNECT_STS_ENABLE) {
            return 2;
        } else {
            this.updateBluetoothState();
            return 2;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logDebug("onUnbind");
        // After this the binder's connect and disconnect no longer start or stop listening.
        this.serviceStatus = SppLinkService.ServiceStatus.SPP_BT_SERVICE_STS_DISABLE;
        return super.onUnbind(intent);
    }

    static {
        // Used both for the listening service record and for outgoing sockets, so both ends of a
        // link use this same UUID.
        SPP_UUID = UUID.fromString("6841E2E2-174B-4dd6-B6A9-9AAC710073AC");
    }

    /**
     * Holds the service only weakly, so messages still queued do not keep a destroyed service
     * reachable. Codes: 0 to 2 are accept start, end and error; 3 and 4 are connect start and end;
     * 5 is connected; 6 is disconnected; 7 is connect failure; 8 is received bytes; 9 is a retry
     * timer; 10 is an acked send; 11 is an unacked send; 20 is a raw debug payload.
     */
    private static class SppHandler extends Handler {
        WeakReference<SppLinkService> serviceRef;

        public SppHandler(SppLinkService service) {
            this.serviceRef = new WeakReference(service);
        }

        @Override
        public void handleMessage(Message message) {
            SppLinkService service = this.serviceRef.get();
            // A worker thread's last message, such as the disconnect after onDestroy cancels the
            // link, can arrive when the service is already collected.
            if (service == null) {
                return;
            }

            // Message 4 is posted after both a failed and a successful connect, so clients always
            // see 3 and then 4.
            int what = message.what;
            int acceptStatus;
            switch (what) {
                case 0:
                    Logger.logDebug("ServerSocket Accept start");
                    acceptStatus = 0;
                    break;
                case 1:
                    Logger.logDebug("ServerSocket Accept end");
                    acceptStatus = 1;
                    break;
                case 2:
                    Logger.logDebug("ServerSocket Accept ErrorEnd");
                    acceptStatus = 2;
                    break;
                case 3:
                    Logger.logDebug("ClientSocket Connect Start");
                    service.notifyConnectStatus(3);
                    return;
                case 4:
                    Logger.logDebug("ClientSocket Connect end");
                    service.notifyConnectStatus(4);
                    return;
                case 5:
                    service.onConnected(message.getData());
                    return;
                case 6:
                    service.onDisconnected(message.getData());
                    return;
                // Binder methods also post 7 when Bluetooth is off. In every case
                // updateBluetoothState then either listens again or closes everything.
                case 7:
                    Logger.logDebug("ClientSocket Connect ErrorEnd");
                    service.notifyConnectStatus(5);
                    service.updateBluetoothState();
                    return;
                case 8:
                    service.parseReceivedBytes((byte[]) message.obj, message.arg1);
                    return;
                case 9:
                    service.onRetryTimer(message.arg1);
                    return;
                case 10:
                    service.sendFrameNow((byte[]) message.obj, message.arg1);
                    return;
                case 11:
                    service.sendPayloadNow((byte[]) message.obj, message.arg1);
                    return;
                default:
                    switch (what) {
                        case 20:
                            service.onRawPayload((byte[]) message.obj);
                            return;
                        default:
                            super.handleMessage(message);
                            return;
                    }
            }

            service.notifyAcceptStatus(acceptStatus);
        }
    }

    private enum ConnectStatus {
        SPP_BT_CONNECT_STS_ENABLE,
        SPP_BT_CONNECT_STS_DISABLE
    }

    private enum BluetoothStatus {
        SPP_BT_ENABLE_STS_ON,
        SPP_BT_ENABLE_STS_OFF
    }

    private enum ServiceStatus {
        SPP_BT_SERVICE_STS_ENABLE,
        SPP_BT_SERVICE_STS_DISABLE
    }

    private static enum FrameSendStatus {
        FRAME_SEND_STS_ENABLE,
        FRAME_SEND_STS_RETRY
    }

    /**
     * State 12 is STATE_ON, 10 is STATE_OFF and 13 is STATE_TURNING_OFF. A missing extra defaults
     * to 10 and counts as off. STATE_TURNING_ON (11) is ignored.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 10);
                if (state == 12) {
                    SppLinkService.this.bluetoothStatus = SppLinkService.BluetoothStatus.SPP_BT_ENABLE_STS_ON;
                    Logger.logError("BT_ON!!!!");
                    SppLinkService.this.startClientOrServer();
                } else if (state == 10 || state == 13) {
                    Logger.logError("BT_OFF!!!!");
                    SppLinkService.this.bluetoothStatus = SppLinkService.BluetoothStatus.SPP_BT_ENABLE_STS_OFF;
                    SppLinkService.this.closeAllConnections();
                }
            } else if ("com.draratro.songpal.ev.payload.dump".equals(action)) {
                // Each broadcast flips the flag, so two broadcasts restore the previous setting.
                SppLinkService.this.payloadDumpEnabled = !SppLinkService.this.payloadDumpEnabled;
            } else if ("com.draratro.songpal.ev.action.payload".equals(action)) {
                String hexData = intent.getStringExtra("payload_data");
                if (TextUtils.isEmpty(hexData)) {
                    return;
                }

                // An odd length is rejected before parsing, so every chunk read below is exactly
                // two characters long.
                if (hexData.length() % 2 != 0) {
                    Logger.logError("Input command Error.");
                    return;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                int position = 0;

                while (hexData.length() > position) {
                    String hexByte;
                    try {
                        hexByte = hexData.substring(position, position + 2);
                        ++position;
                        ++position;
                    } catch (StringIndexOutOfBoundsException e) {
                        hexByte = hexData.substring(position, hexData.length());
                    }

                    try {
                        // A non-hex pair such as "zz" makes parseInt throw, and the whole input is
                        // dropped without posting anything.
                        stream.write(Integer.parseInt(hexByte, 16) & 255);
                    } catch (NumberFormatException e) {
                        Logger.logError("Input command Error.");
                        return;
                    }
                }

                Logger.logWarnTagged("PAYLOAD_DUMP", "TA->SP :" + HexUtil.joinHex(stream.toByteArray(), " "));
                // Data starting with the frame start byte is a whole frame, anything else a bare payload
                if (62 == Integer.parseInt(hexData.substring(0, 2), 16)) {
                    SppLinkService.this.sppHandler.obtainMessage(8, stream.toByteArray().length, -1, stream.toByteArray()).sendToTarget();
                } else {
                    SppLinkService.this.sppHandler.obtainMessage(20, stream.toByteArray()).sendToTarget();
                }
            }

        }
    }

    /**
     * Used once per outgoing attempt. It is created on the caller's thread and run on its own
     * thread, and it reports through the handler.
     */
    private class ClientConnectThread extends Thread {
        boolean cancelled;
        private final BluetoothSocket socket;
        private final Handler handler;

        /**
         * The flag is set before the socket is closed, so when the blocked connect() throws, run
         * sees the cancel and posts no failure message 7.
         */
        public void cancel() {
            Logger.logDebug("ClientConnectThread close()");

            try {
                this.cancelled = true;
                if (this.socket != null) {
                    this.socket.close();
                    Logger.logDebug("ClientConnectThread SocketClose");
                }
            } catch (IOException e) {
            }

        }

        /**
         * On API 31 and later, a missing BLUETOOTH_CONNECT permission leaves the socket null and
         * creates nothing. A failure to create the socket also leaves it null.
         */
        public ClientConnectThread(Handler handler, BluetoothDevice device) {
            this.cancelled = false;
            this.handler = handler;
            BluetoothSocket createdSocket = null;
            boolean permissionDenied = false;
            if (VERSION.SDK_INT >= 31) {
                if (SppLinkService.this.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
                    Logger.logWarn("ClientConnectThread: Permission Error.");
                    permissionDenied = true;
                }

                if (permissionDenied) {
                    this.socket = null;
                    return;
                }
            }

            try {
                createdSocket = device.createRfcommSocketToServiceRecord(SppLinkService.SPP_UUID);
            } catch (IOException e) {
                Logger.logDebug("ClientConnectThread createRfcommSocketToServiceRecord Error");
            }

            this.socket = createdSocket;
        }

        @Override
        public void run() {
            // Discovery is cancelled before connecting because an ongoing discovery slows down a
            // connect.
            this.handler.obtainMessage(3).sendToTarget();
            boolean connectFailed = false;
            boolean permissionDenied = false;
            if (VERSION.SDK_INT >= 31) {
                if (SppLinkService.this.checkSelfPermission("android.permission.BLUETOOTH_SCAN") != 0) {
                    Logger.logWarn("ClientConnectThread run: Permission Error. can not cancelDiscovery.");
                } else {
                    SppLinkService.this.bluetoothAdapter.cancelDiscovery();
                }

                if (SppLinkService.this.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
                    permissionDenied = true;
                }
            } else {
                SppLinkService.this.bluetoothAdapter.cancelDiscovery();
            }

            // A null socket, left by a missing permission or a failed creation, fails the connect.
            if (!permissionDenied && this.socket != null) {
                try {
                    this.socket.connect();
                } catch (IOException e) {
                    connectFailed = true;
                }
            } else {
                connectFailed = true;
            }

            if (connectFailed) {
                this.handler.obtainMessage(4).sendToTarget();
                // A cancel is not a failure: no message 7 is posted, so the handler does not start
                // listening again.
                if (!this.cancelled) {
                    try {
                        if (this.socket != null) {
                            this.socket.close();
                            Logger.logDebug("ClientConnectThread SocketClose");
                        }
                    } catch (IOException e) {
                    }

                    this.handler.obtainMessage(7).sendToTarget();
                }

                return;
            }

            // The socket is handed to the read thread before message 4 is posted, so the link
            // exists by the time clients see the connect end.
            SppLinkService.this.startConnectedThread(this.handler, this.socket);
            this.handler.obtainMessage(4).sendToTarget();
            SppLinkService.this.onSocketReady(this.socket);
            Logger.logDebug("ClientConnectThread exit");
        }
    }

    /**
     * Owns the connected socket. Its run loop reads on this thread, while writeFrame is called
     * from whichever thread sends, mostly the handler thread.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;
        private final Handler handler;
        boolean cancelled;

        public ConnectedThread(Handler handler, BluetoothSocket socket) {
            this.cancelled = false;
            this.socket = socket;
            this.handler = handler;
            InputStream input = null;
            OutputStream output = null;

            // A stream that cannot be opened stays null.
            try {
                input = socket.getInputStream();
            } catch (IOException e) {
            }

            try {
                output = socket.getOutputStream();
            } catch (IOException e) {
                Logger.logErrorThrowable(e);
            }

            this.inputStream = input;
            this.outputStream = output;
        }

        /**
         * Closing the streams and the socket makes the blocked read throw, which ends the run loop
         * and posts the disconnect. The flag stops writes and makes run skip its own close.
         */
        public void cancel() {
            this.cancelled = true;

            try {
                Logger.logDebug("ConnectedThread close()");
                this.inputStream.close();
                this.outputStream.close();
                this.socket.close();
            } catch (IOException e) {
                Logger.logErrorThrowable(e);
            }

            Logger.logDebug("ConnectedThread Cancel req");
        }

        /**
         * Write errors are dropped. A lost data frame is then covered only by the retry timer, and
         * a lost ack by the peer resending.
         */
        public void writeFrame(byte[] frame) {
            if (this.cancelled) {
                return;
            }

            try {
                this.outputStream.write(frame);
            } catch (IOException e) {
            }

        }

        @Override
        public void run() {
            // Without an adapter the loop never starts, and a disconnect is reported at once.
            if (SppLinkService.this.bluetoothAdapter == null) {
                Message message = this.handler.obtainMessage(6);
                Bundle data = new Bundle();
                data.putString("MESSAGE_DISCONNECT", this.socket.getRemoteDevice().getAddress());
                message.setData(data);
                this.handler.sendMessage(message);
            } else {
                if (VERSION.SDK_INT >= 31) {
                    if (SppLinkService.this.checkSelfPermission("android.permission.BLUETOOTH_SCAN") != 0) {
                        Logger.logWarn("SppReadThread run: Permission Error. can not cancelDiscovery.");
                    } else {
                        SppLinkService.this.bluetoothAdapter.cancelDiscovery();
                    }
                } else {
                    SppLinkService.this.bluetoothAdapter.cancelDiscovery();
                }

                byte[] buffer = new byte[1024];
                // Set on this thread before message 5 is posted, so a frame still waiting from an
                // earlier link, and its queue, are forgotten.
                SppLinkService.this.frameSendStatus = SppLinkService.FrameSendStatus.FRAME_SEND_STS_ENABLE;
                SppLinkService.this.pendingFrames.clear();
                Message connectMessage = this.handler.obtainMessage(5);
                Bundle connectData = new Bundle();
                connectData.putString("MESSAGE_CONNECT", this.socket.getRemoteDevice().getAddress());
                connectMessage.setData(connectData);
                this.handler.sendMessage(connectMessage);

                while (true) {
                    try {
                        int read = this.inputStream.read(buffer);
                        // A new array per read is needed because buffer is reused by the next read
                        // while the handler may still be processing this message.
                        byte[] received = new byte[read];

                        for (int index = 0; index < read; ++index) {
                            received[index] = buffer[index];
                        }

                        this.handler.obtainMessage(8, read, -1, received).sendToTarget();
                    } catch (IOException readError) {
                        // After cancel the socket is already closed, so it is closed here only
                        // when the read failed on its own.
                        if (!this.cancelled) {
                            try {
                                this.socket.close();
                            } catch (IOException closeError) {
                                Logger.logErrorThrowable(readError);
                            }
                        }

                        Message disconnectMessage = this.handler.obtainMessage(6);
                        Bundle disconnectData = new Bundle();
                        disconnectData.putString("MESSAGE_DISCONNECT", this.socket.getRemoteDevice().getAddress());
                        disconnectMessage.setData(disconnectData);
                        this.handler.sendMessage(disconnectMessage);
                        Logger.logDebug("ReadThread exit");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Accepts a single connection and then ends. It does not close the server socket, so
     * serverSocket keeps the listening socket for the next startServerAccept.
     */
    private class ServerAcceptThread extends Thread {
        private final BluetoothServerSocket serverSocket;
        private final Handler handler;
        /**
         * Written on the accept thread and read from other threads through isAccepted, so both
         * sides synchronize on this thread object.
         */
        private boolean accepted = false;

        public ServerAcceptThread(Handler handler, BluetoothServerSocket serverSocket) {
            this.handler = handler;
            this.serverSocket = serverSocket;
            if (this.serverSocket == SppLinkService.this.serverSocket) {
                Logger.logError("V3 : thread start");
            }

        }

        /**
         * The service field is cleared only when it still refers to this thread's socket, so a
         * newer socket is left alone.
         */
        public void cancel() {
            try {
                Logger.logDebug("ServerAccept cancel");
                this.serverSocket.close();
                if (this.serverSocket == SppLinkService.this.serverSocket) {
                    SppLinkService.this.serverSocket = null;
                }

                Logger.logDebug("ServerAccept cancel end");
            } catch (IOException e) {
                Logger.logDebug("ServerAccept cancel error");
                return;
            }
        }

        public boolean isAccepted() {
            synchronized (this) {
                return this.accepted;
            }
        }

        @Override
        public void run() {
            this.handler.obtainMessage(0, 0, 0).sendToTarget();
            BluetoothSocket socket;
            try {
                Logger.logDebug("ServerSocket accept");
                socket = this.serverSocket.accept();
                Logger.logDebug("device address " + socket.getRemoteDevice().getAddress());
            } catch (IOException e) {
                Logger.logDebug("ServerSocket accept error");
                this.handler.obtainMessage(2, 0, 0).sendToTarget();
                Logger.logDebug("ExitServerConnectThread");
                return;
            }

            synchronized (this) {
                this.accepted = true;
            }

            if (this.serverSocket == SppLinkService.this.serverSocket) {
                Logger.logError("V3 : connect end");
            }

            SppLinkService.this.onSocketReady(socket);
            SppLinkService.this.startConnectedThread(this.handler, socket);
            this.handler.obtainMessage(1, 0, 0).sendToTarget();
        }
    }

    /**
     * Binder calls run on the caller's thread. Each send copies the payload into a new array and
     * posts it to the handler, so the caller's object is not read after the call returns.
     */
    private class SppBinder extends LinkService.Stub {
        @Override
        public void unregisterCallback(LinkCallback callback) {
            Logger.logDebug("Call unregisterCallback");
            if (callback == null) {
                return;
            }

            SppLinkService.this.callbacks.unregister(callback);
        }

        /**
         * The call itself posts an unacked send (message 11). It returns false when Bluetooth is
         * off, after also posting 7, and when no link is up. True means only that the send was
         * queued on the handler.
         */
        @Override
        public boolean isSupported(ParcelablePayload payload) {
            if (SppLinkService.this.bluetoothStatus == SppLinkService.BluetoothStatus.SPP_BT_ENABLE_STS_OFF) {
                Logger.logDebug("SendCommand Bluetooth OFF");
                SppLinkService.this.sppHandler.obtainMessage(7).sendToTarget();
                return false;
            } else if (SppLinkService.this.connectStatus == SppLinkService.ConnectStatus.SPP_BT_CONNECT_STS_DISABLE) {
                Logger.logDebug("Disconnect Don't Call SendCommand");
                return false;
            } else {
                byte[] source = payload.getPayload();
                byte[] copy = new byte[payload.getLength()];

                for (int index = 0; index < payload.getLength(); ++index) {
                    copy[index] = source[index];
                }

                SppLinkService.this.sppHandler.obtainMessage(11, payload.getLength(), -1, copy).sendToTarget();
                return true;
            }
        }

        /**
         * Returns the peer address of the current link. It is "" when Bluetooth is off or no link
         * exists.
         */
        @Override
        public String getDeviceName() {
            if (SppLinkService.this.bluetoothStatus == SppLinkService.BluetoothStatus.SPP_BT_ENABLE_STS_OFF) {
                return "";
            } else {
                if (SppLinkService.this.connectedDeviceAddress == null) {
                    SppLinkService.this.connectedDeviceAddress = "";
                }

                return SppLinkService.this.connectedDeviceAddress;
            }
        }

        /**
         * On API 24 and later, true maps to STOP_FOREGROUND_REMOVE (1) and false to
         * STOP_FOREGROUND_DETACH (2), which leaves the notification shown.
         */
        @Override
        public void setForegroundEnabled(boolean removeNotification) {
            Logger.logDebug("Call stopForegroundMode");
            if (VERSION.SDK_INT >= 24) {
                int stopFlags;
                if (removeNotification) {
                    stopFlags = 1;
                } else {
                    stopFlags = 2;
                }

                SppLinkService.this.stopForeground(stopFlags);
            } else {
                SppLinkService.this.stopForeground(removeNotification);
            }

        }

        /**
         * The call itself posts an acked send (message 10), with the same refusals as isSupported.
         * The frame is sent or queued later on the handler.
         */
        @Override
        public boolean isConnected(ParcelablePayload payload) {
            if (SppLinkService.this.bluetoothStatus == SppLinkService.BluetoothStatus.SPP_BT_ENABLE_STS_OFF) {
                Logger.logDebug("SendCommand Bluetooth OFF");
                SppLinkService.this.sppHandler.obtainMessage(7).sendToTarget();
                return false;
            } else if (SppLinkService.this.connectStatus == SppLinkService.ConnectStatus.SPP_BT_CONNECT_STS_DISABLE) {
                Logger.logDebug("Disconnect Don't Call SendCommand");
                return false;
            } else {
                byte[] source = payload.getPayload();
                byte[] copy = new byte[payload.getLength()];

                for (int index = 0; index < payload.getLength(); ++index) {
                    copy[index] = source[index];
                }

                SppLinkService.this.sppHandler.obtainMessage(10, payload.getLength(), -1, copy).sendToTarget();
                return true;
            }
        }

        /**
         * Starts an outgoing connect to the given address right away on this thread.
         */
        @Override
        public void setDeviceName(String address) {
            if (SppLinkService.this.bluetoothStatus == SppLinkService.BluetoothStatus.SPP_BT_ENABLE_STS_OFF) {
                Logger.logDebug("Bluetooth OFF");
                SppLinkService.this.sppHandler.obtainMessage(7).sendToTarget();
            } else {
                Logger.logDebug("Call ConnectBluetoothDevice" + address);
                SppLinkService.this.connectBluetoothDevice(address);
            }
        }

        /**
         * Starts listening only while the service is bound. onUnbind clears that status.
         */
        @Override
        public void connect() {
            Logger.logDebug("Call StartSppServer");
            if (SppLinkService.this.bluetoothStatus == SppLinkService.BluetoothStatus.SPP_BT_ENABLE_STS_OFF) {
                Logger.logDebug("Bluetooth OFF");
                SppLinkService.this.sppHandler.obtainMessage(7).sendToTarget();
            } else if (SppLinkService.this.serviceStatus == SppLinkService.ServiceStatus.SPP_BT_SERVICE_STS_ENABLE) {
                SppLinkService.this.startServerAccept();
            } else {
                Logger.logDebug("Don't Start Service");
            }

        }

        @Override
        public void registerCallback(LinkCallback callback) {
            Logger.logDebug("Call registerCallback");
            if (callback == null) {
                return;
            }

            SppLinkService.this.callbacks.register(callback);
        }

        @Override
        public void refresh() {
        }

        @Override
        public void disconnect() {
            Logger.logDebug("Call StopSppServer");
            if (SppLinkService.this.bluetoothStatus == SppLinkService.BluetoothStatus.SPP_BT_ENABLE_STS_OFF) {
                Logger.logDebug("Bluetooth OFF");
                SppLinkService.this.sppHandler.obtainMessage(7).sendToTarget();
            } else if (SppLinkService.this.serviceStatus == SppLinkService.ServiceStatus.SPP_BT_SERVICE_STS_ENABLE) {
                SppLinkService.this.stopServerAccept();
            } else {
                Logger.logDebug("Don't Start Service");
            }

        }

        /**
         * Returns 0 while a link is up and 1 otherwise, the same as getState.
         */
        @Override
        public int getVersion() {
            return SppLinkService.this.connectStatus == ConnectStatus.SPP_BT_CONNECT_STS_ENABLE ? 0 : 1;
        }

        @Override
        public int getState() {
            return SppLinkService.this.connectStatus == ConnectStatus.SPP_BT_CONNECT_STS_ENABLE ? 0 : 1;
        }

        /**
         * Uses the caller's id and notification, so it can replace the service's own notification
         * with id 555.
         */
        @Override
        public void startForeground2(int id, Notification notification) {
            Logger.logDebug("Call startForegroundMode");
            if (VERSION.SDK_INT >= 29) {
                SppLinkService.this.startForeground(id, notification, 16);
            } else {
                SppLinkService.this.startForeground(id, notification);
            }

        }

        /**
         * Cancelling the link ends its read loop, and the disconnect is then handled like any
         * other.
         */
        @Override
        public void stopForeground2() {
            Logger.logDebug("Call DisconnectBluetoothDevice");
            if (SppLinkService.this.bluetoothStatus == SppLinkService.BluetoothStatus.SPP_BT_ENABLE_STS_OFF) {
                Logger.logDebug("Bluetooth OFF");
                SppLinkService.this.sppHandler.obtainMessage(7).sendToTarget();
            } else if (SppLinkService.this.connectedThread != null) {
                SppLinkService.this.connectedThread.cancel();
            }

        }
    }

    /**
     * A daemon Timer whose thread runs every RetryTask. Retry ids go from 0 up to 30000 and then
     * start again at 0, which gives 30001 distinct ids.
     */
    private class RetryTimer extends Timer {
        private final int maxId = 30000;
        private int nextId = 0;

        public RetryTimer() {
            super(true);
        }

        /**
         * Returns the id given to the task. If Timer.schedule throws IllegalStateException,
         * because the timer or the task is cancelled or the task is already scheduled, it returns
         * -1 and the counter is left unchanged.
         */
        public int scheduleRetry(SppLinkService.RetryTask task, long delay) {
            try {
                task.setRetryId(this.nextId);
                this.schedule(task, delay);
                int scheduledId = this.nextId;
                this.nextId = scheduledId + 1;
                if (this.nextId > 30000) {
                    this.nextId = 0;
                }

                return scheduledId;
            } catch (IllegalStateException e) {
                return -1;
            }
        }
    }

    /**
     * Fires on the timer's thread and only posts message 9 with its id, so the retry itself runs
     * on the handler thread.
     */
    private class RetryTask extends TimerTask {
        private int retryId;

        @Override
        public void run() {
            Message message = SppLinkService.this.sppHandler.obtainMessage(9);
            message.arg1 = this.retryId;
            message.sendToTarget();
        }

        public void setRetryId(int retryId) {
            this.retryId = retryId;
        }
    }
}
