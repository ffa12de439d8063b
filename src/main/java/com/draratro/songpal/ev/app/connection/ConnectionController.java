/*
 * Runs the connection handshake between the app, an external plugin service and a device.
 * Broadcasts ask the service for the connection state and, when needed, a connection. A
 * ConnectionReceiver then delivers status bundles and protocol commands, which drive an initial
 * sequence: protocol info, device info, supported content, then one capability request per reply.
 * The sequence state is kept in shared fields (mUniqueID, mDevice, mCapabilities and the
 * capabilityFunction queue). Two handler timeouts guard the sequence, and listeners hear each
 * numeric status through handler posts. start() must precede connectRequest() and any command
 * send, and stop() must run while mContext is still set.
 */
package com.draratro.songpal.ev.app.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.ev.R;
import com.draratro.songpal.ev.app.capability.DeviceCapabilityManager;
import com.draratro.songpal.ev.app.capability.EvPluginFunction;
import com.draratro.songpal.ev.app.capability.FaderBalanceFunction;
import com.draratro.songpal.ev.app.capability.FaderBalanceFunctionCapability;
import com.draratro.songpal.ev.app.capability.FunctionCapabilityBase;
import com.draratro.songpal.ev.app.capability.CalveZoFunction;
import com.draratro.songpal.ev.app.capability.CalveZoFunctionCapability;
import com.draratro.songpal.ev.app.capability.SpeakerPreset;
import com.draratro.songpal.ev.app.capability.StepCapability;
import com.draratro.songpal.ev.app.capability.SubWooferFunctionCapability;
import com.draratro.songpal.ev.app.capability.SubWooferPreset;
import com.draratro.songpal.ev.app.capability.SubWooferVolumeFunction;
import com.draratro.songpal.ev.app.capability.TotalStepCapability;
import com.draratro.songpal.ev.app.client.ConnectionCommunicationClient;
import com.draratro.songpal.ev.app.client.ConnectionReceiver;
import com.draratro.songpal.ev.app.history.BluetoothAddress;
import com.draratro.songpal.ev.app.history.EvPluginDevice;
import com.draratro.songpal.ev.app.history.HistoryManager;
import com.draratro.songpal.ev.app.history.ModelType;
import com.draratro.songpal.ev.app.history.ProtocolVersion;
import com.draratro.songpal.ev.app.history.UniqueID;
import com.draratro.songpal.ev.app.information.DeviceInformationManager;
import com.draratro.songpal.ev.linkservice.client.evplugin.EVPluginBluetoothProtocolClient;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectGetDeviceInfo;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectGetFaderBalanceCapability;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectGetPositionCapability;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectGetProtocolInfo;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectGetSubwooferCapability;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectGetSupportContent;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectRetDeviceInfo;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectRetFaderBalanceCapability;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectRetPositionCapability;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectRetProtocolInfo;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectRetSubwooferCapability;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectRetSupportContent;
import com.draratro.songpal.ev.linkservice.command.EVCommandConnectSessionStart;
import com.draratro.songpal.ev.linkservice.protocol.EVCommandBase;
import com.draratro.songpal.ev.linkservice.util.ByteDump;
import com.draratro.songpal.ev.util.TLog;
import com.draratro.songpal.ev.util.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The handler only runs posted and delayed runnables; onHandleMessage ignores messages.
 */
public class ConnectionController implements WeakHandler.WeakHandlerInterface{
    private static final String TAG = ConnectionController.class.getSimpleName();
    /**
     * Armed by initialSequenceStart and cancelled by initialSequenceFinish,
     * cancelInitialSequenceTimeOut, stop or disconnectRequest; on expiry, status 9 is reported.
     */
    private static final int INITIAL_SEQUENCE_WAITING_TIME_MS = 10 * 1000;
    /**
     * Armed by connectRequest. It is cancelled when a connected state reply arrives with the
     * device connected, on status bundle type 5, or by stop or disconnectRequest; on expiry,
     * status 10 is reported.
     */
    private static final int CONNECT_WAITING_TIME_MS = 30 * 1000;
    /**
     * Highest protocol version accepted from the device; a larger value in a protocol info reply
     * ends the handshake with status 8.
     */
    private static final int VERSION = 0x1010;

    private Context mContext = null;
    private WeakHandler mHandler = null;
    /**
     * Notified in registration order on the handler's thread; registerListener keeps out
     * duplicates.
     */
    private ArrayList<ConnectionStatusListener> mListeners = new ArrayList<>();
    /**
     * Handles the plugin service's connect responses and connection state broadcasts; it is
     * registered in start and unregistered in stop.
     */
    private BroadcastReceiver mConnectionReceiver = null;
    private ConnectionCommunicationClient mClient = null;
    private ConnectionControllerCommandReceiver mCommandReceiver = null;
    private HistoryManager mHistoryManager = null;
    private DeviceCapabilityManager mDeviceCapabilityManager = null;

    private EvPluginDevice mDevice = null;
    private UniqueID mUniqueID = null;
    private ProtocolVersion mVersion = null;
    private String mModelName = null;
    private ModelType mModelType = null;
    /**
     * Set from the protocol info reply when a fresh sequence starts, and copied into the
     * EvPluginDevice built from the device info reply.
     */
    private int mCapabilityCounter = -1;
    /**
     * Filled from status bundle type 4 value 0; if still null when device info arrives, it is
     * taken from the client instead.
     */
    private BluetoothAddress mBluetoothAddress = null;
    /**
     * Either built reply by reply during the sequence or loaded from DeviceCapabilityManager when
     * stored data is current; written back in initialSequenceFinish.
     */
    private HashMap<EvPluginFunction, FunctionCapabilityBase> mCapabilities = null;
    private ArrayList<EvPluginFunction> mFunctions = new ArrayList<>();
    /**
     * Work queue of functions still needing a capability request; sendGetCapability takes from its
     * head, one request per reply.
     */
    private ArrayList<EvPluginFunction> capabilityFunction = new ArrayList<>();

    private Runnable mInitialSequenceTimeOutRunnable = null;
    private Runnable mConnectWaitingTimeOutRunnable = null;

    private boolean mStarted = false;
    /**
     * Last status given to listeners; restored from preferences by start, saved and reset to 255
     * by stop.
     */
    private int mConnectStatus = 255;
    /**
     * When set, disconnect and connect-error broadcasts do not report a disconnect, and the
     * connect timeout is never armed.
     */
    private boolean mDebugMode = false;

    /**
     * Holds the controller weakly so the client's receiver does not keep it alive, and forwards
     * both callbacks to it.
     */
    private static class ConnectionControllerCommandReceiver extends ConnectionReceiver {
        private WeakReference<ConnectionController> mRef = null;

        public ConnectionControllerCommandReceiver(ConnectionController connectionController) {
            mRef = new WeakReference<>(connectionController);
        }

        @Override
        public void onStatusChange(@NonNull Bundle status) {
            try {
                // After the controller is collected, get() returns null and the call throws
                // NullPointerException; the catch logs it and drops the callback.
                ConnectionController connectionController = mRef.get();
                connectionController.onStatusChange(status);

            } catch (NullPointerException e) {
                TLog.e("WeakReference null Pointer Exception");
            }
        }

        @Override
        public void onCommandReceive(@NonNull EVCommandBase commandObj) {
            try {
                ConnectionController connectionController = mRef.get();
                connectionController.onReceiveCommand(commandObj);

            } catch (NullPointerException e) {
                TLog.e("WeakReference null Pointer Exception");
            }
        }
    }

    /**
     * Builds the collaborators and the broadcast receiver, but registers nothing and creates no
     * client; that happens in start.
     */
    public ConnectionController(@NonNull Context context) {
        mContext = context;
        mListeners.clear();

        mDeviceCapabilityManager = new DeviceCapabilityManager(context);
        mDeviceCapabilityManager.initialize();

        mHandler = new WeakHandler(this);

        mConnectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;

                String action = intent.getAction();
                if (action == null) return;

                TLog.d("action=" + action);

                // Result 0 leads to registering for state notifications; any other value,
                // including the default -1 for a missing extra, is treated as an error.
                if ("com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_CONNECT_RESPONSE".equals(action)) {
                    int result = intent.getIntExtra(
                            "com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_RESULT", -1);
                    onReceiveConnectResponse(result);

                } else if ("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_RESPONSE".equals(action)
                        || "com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_NOTIFY".equals(action)) {
                    int result = intent.getIntExtra(
                            "com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS", -1);
                    onReceiveConnectionState(result);
                }
            }
        };

        mCommandReceiver = new ConnectionControllerCommandReceiver(this);
        mHistoryManager = new HistoryManager(context);
    }

    /**
     * Throws if already started; restores the saved status, registers the receiver and creates the
     * client that carries commands.
     */
    public void start() {
        if (isStarted()) {
            throw new IllegalStateException("ConnectionController is already started");
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // 255 is used when no status has been saved.
        mConnectStatus = sharedPref.getInt(mContext.getString(R.string.CONNECT_STATUS_KEY), 255);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_CONNECT_RESPONSE");
        filter.addAction("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_RESPONSE");
        filter.addAction("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_NOTIFY");

        mContext.registerReceiver(mConnectionReceiver, filter);
        mClient = new ConnectionCommunicationClient(mContext, mCommandReceiver);

        mStarted = true;
    }

    /**
     * Throws if not started. The status is saved before the flag is cleared, so later commands are
     * ignored by onReceiveCommand; then both timers are cancelled and the client is released.
     */
    public void stop() {
        if (!isStarted()) {
            throw new IllegalStateException("Does not start ConnectionController yet");
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(mContext.getString(R.string.CONNECT_STATUS_KEY), mConnectStatus);
        editor.apply();
        mConnectStatus = 255;

        mStarted = false;

        // The unregister broadcast is sent before the local receiver goes away, and it needs
        // mContext, so stop must run before recycle.
        sendBroadcastUnregisterDeviceConnectionStatus();
        mContext.unregisterReceiver(mConnectionReceiver);

        cancelConnectRequestTimeOut();
        cancelInitialSequenceTimeOut();

        mClient.recycle();
        mClient = null;
    }

    /**
     *
     * ExternalPlugin start service
     */
    public void startService() {
        EVPluginBluetoothProtocolClient.doStartService(mContext);
    }

    /**
     *
     * External Plugin stop service
     */
    public void stopService() {
        EVPluginBluetoothProtocolClient.doStopService(mContext);
    }

    public void setEnabledDebugMode(boolean enabled) {
        mDebugMode = enabled;
    }

    private boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * Releases the capability manager, context, listeners, history manager and handler; nothing
     * here rebuilds them, so the controller is not reusable afterwards.
     */
    public void recycle() {
        mCommandReceiver = null;
        mDeviceCapabilityManager.finish();
        mDeviceCapabilityManager.recycle();
        mDeviceCapabilityManager = null;
        mContext = null;
        mListeners.clear();
        mHistoryManager = null;
        // Passing null drops every pending post, including queued listener notifications and both
        // timeout runnables.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    public int getConnectStatus() {
        return mConnectStatus;
    }

    /**
     * Asks the plugin service for the connection state, arms the 30-second timer and reports
     * status 0; it always returns true and throws if not started.
     */
    public boolean connectRequest() {
        if (!isStarted()) {
            throw new IllegalStateException("Does not start ConnectionController yet");
        }

        sendBroadcastConnectionState();
        connectRequestTimerStart();

        onNotifyConnectStatus(0);

        return true;
    }

    /**
     * Acts only once a protocol info reply has set mUniqueID. It stores status 5 in preferences
     * but leaves mConnectStatus and the listeners untouched, and it deletes that device's stored
     * information.
     */
    public void disconnectRequest(Context context) {
        if ((context != null) && (mUniqueID != null)) {
            cancelConnectRequestTimeOut();
            cancelInitialSequenceTimeOut();

            // Preferences are read through mContext, while the passed context only feeds
            // DeviceInformationManager.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(mContext.getString(R.string.CONNECT_STATUS_KEY), 5);
            editor.apply();

            DeviceInformationManager mDevInforMan = new DeviceInformationManager(context);
            mDevInforMan.deleteFaderBalanceInformation(mUniqueID);
            mDevInforMan.deleteSubWooferInformation(mUniqueID);
            mDevInforMan.deleteCalveZoInformation(mUniqueID);
            mDevInforMan.deleteSubWooferPresetInformation(mUniqueID);
            mDevInforMan.deleteUndoInformation(mUniqueID);
        }
    }

    public void registerListener(ConnectionStatusListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(ConnectionStatusListener listener) {
        mListeners.remove(listener);
    }

    public EvPluginDevice getConnectDevice() {
        return mDevice;
    }

    /**
     * Returns a new list each call, empty when no device is known, so callers can change it
     * without touching stored data.
     */
    public ArrayList<EvPluginFunction> getFunctions() {
        ArrayList<EvPluginFunction> functions = new ArrayList<>();
        if (getConnectDevice() != null) {
            functions.addAll(mDeviceCapabilityManager.getFunctionList(getConnectDevice().getUniqueID()));
        }
        return functions;
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        // Do nothing
        return false;
    }

    private boolean isStarted() {
        return mStarted;
    }

    /**
     * mConnectStatus changes at once, but listeners run later on the handler thread and see the
     * listener list as it is at that time.
     */
    private void onNotifyConnectStatus(int status) {
        mConnectStatus = status;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Post the connection state.
                for (ConnectionStatusListener listener : mListeners) {
                    listener.onNotifyConnectStatusChanged(status);
                }
            }
        });
    }

    private void sendBroadcastConnectionState() {
        Intent intent = new Intent("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_REQUEST");
        intent.putExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS_PACKAGENAME",
                mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * State 0 starts the handshake if the client already reports a device, else asks the service
     * to connect; state 2 is a disconnect unless in debug mode; any other value, including -1, is
     * ignored.
     */
    private void onReceiveConnectionState(int state) {
        if (state == 0) {
            // already connected
            if (mClient.isDeviceConnected()) {
                cancelConnectRequestTimeOut();

                sendCommand(new EVCommandConnectGetProtocolInfo());

            } else {
                // The answer comes back as a connect response broadcast handled by
                // onReceiveConnectResponse.
                sendBroadcastConnectRequest();
            }

        } else if (state == 2) {
            if (!isDebugMode()) {
                onDeviceDisconnected();
            }
        }
    }

    private void sendBroadcastConnectRequest() {
        Intent intent = new Intent("com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_CONNECT_REQUEST");
        intent.putExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_TYPE", 1);
        mContext.sendBroadcast(intent);
    }

    /**
     * On result 0, registering for state notifications lets later notify broadcasts reach
     * onReceiveConnectionState.
     */
    private void onReceiveConnectResponse(int result) {
        TLog.d("result=" + result);

        if (result == 0) {
            sendBroadcastRegisterDeviceConnectionStatus();
        } else {
            // Error
            if (!isDebugMode()) {
                onDeviceDisconnected();
            }
        }
    }

    /**
     * Reports status 7 and stops state notifications; onSppDisconnected does the same with status
     * 5.
     */
    private void onDeviceDisconnected() {
        onNotifyConnectStatus(7);
        sendBroadcastUnregisterDeviceConnectionStatus();
    }

    private void onSppDisconnected() {
        onNotifyConnectStatus(5);
        sendBroadcastUnregisterDeviceConnectionStatus();
    }

    /**
     * Missing keys read as 0, so such a bundle is type 0 and ignored. For example, type 4 value 0
     * records the device address and reports status 2, while type 4 value 2 reports 5; type 1 maps
     * value 0 to status 1 and value 2 to status 6.
     */
    private void onStatusChange(@NonNull Bundle status) {
        int type = status.getInt("receive_status_type_key");
        int value = status.getInt("receive_status_key");
        TLog.d(String.format("connect result type=%d value=%d", type, value));
        switch (type) {
            case 1:
            {
                if (value == 0) {
                    onNotifyConnectStatus(1);
                } else if (value == 2) {
                    onNotifyConnectStatus(6);
                }
                break;
            }

            case 4:
            {
                if (value == 2) {
                    onSppDisconnected();

                } else if (value == 0 ) {
                    mBluetoothAddress =
                            new BluetoothAddress(status.getString("receive_status_device_key"));
                    onNotifyConnectStatus(2);
                }
                break;
            }

            // Type 5 cancels the connect timeout whatever its value is.
            case 5:
            {
                cancelConnectRequestTimeOut();
            }
            break;

            default:
                break;
        }
    }

    private void sendBroadcastRegisterDeviceConnectionStatus() {
        Intent intent = new Intent("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_REGIST_DEVICE_CONNECTION_STATUS");
        intent.putExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS_PACKAGENAME",
                mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    private void sendBroadcastUnregisterDeviceConnectionStatus() {
        Intent intent = new Intent("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_UNREGIST_DEVICE_CONNECTION_STATUS");
        intent.putExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS_PACKAGENAME",
                mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Ignored after stop. Each reply triggers the next request: session start asks for protocol
     * info, whose reply either starts a fresh sequence or reuses stored data; device info leads to
     * a content request, and content leads to capability requests.
     */
    private void onReceiveCommand(@NonNull EVCommandBase command) {
        if (!isStarted()) {
            // Do nothing.
            return;
        }
        if (command instanceof EVCommandConnectSessionStart) {
            sendCommand(new EVCommandConnectGetProtocolInfo());
        } else if (command instanceof EVCommandConnectRetProtocolInfo) {
            EVCommandConnectRetProtocolInfo retProtocolInfo = ((EVCommandConnectRetProtocolInfo) command);
            UniqueID uID = new UniqueID(retProtocolInfo.getUniqueID());
            EvPluginDevice historyDevice = historyDevice(new UniqueID(retProtocolInfo.getUniqueID()));
            List<EvPluginFunction> functions = mDeviceCapabilityManager.getFunctionList(uID);
            // Loads the history device and stored functions and capabilities for this ID to decide
            // whether they can be reused.
            HashMap<EvPluginFunction, FunctionCapabilityBase> capabilities = getDeviceCapabilities(uID);

            int mServiceVersion = retProtocolInfo.getVersion();
            // For example, a device reporting 0x1011 exceeds 0x1010 and gets status 8 with nothing
            // further sent, while 0x1010 or lower goes on.
            if (VERSION < mServiceVersion) {
                // Fatal error
                TLog.e("protocol version = " + ByteDump.IntToHex(mServiceVersion));
                onNotifyConnectStatus(8);

            } else if (needGetDeviceCapability(historyDevice, functions, capabilities,
                    retProtocolInfo.getCapabilityCounter())) {
                // start initial sequence
                mDeviceCapabilityManager.clearDeviceCapabilities(uID);

                // These values are consumed when the device info reply builds mDevice, so they
                // must be set before that reply arrives.
                mUniqueID = uID;
                mCapabilityCounter = retProtocolInfo.getCapabilityCounter();
                mVersion = new ProtocolVersion(retProtocolInfo.getVersion());

                sendCommand(new EVCommandConnectGetDeviceInfo());

                // Reports status 3 and arms the 10-second timer after the first request has gone
                // out.
                initialSequenceStart();

            } else {
                // Stored capabilities are up to date.
                mUniqueID = uID;
                // No command is sent on this path; initialSequenceFinish saves the same data back
                // and reports status 4.
                mDevice = historyDevice;
                mCapabilities = capabilities;
                mFunctions = new ArrayList<>(functions);
                initialSequenceFinish();
            }
        } else if (command instanceof EVCommandConnectRetDeviceInfo) {
            EVCommandConnectRetDeviceInfo retDeviceInfo = ((EVCommandConnectRetDeviceInfo) command);
            mModelName = retDeviceInfo.getModelName();
            mModelType = new ModelType(retDeviceInfo.getModelName());
            // An address from a status bundle takes priority over the client's.
            if (mBluetoothAddress == null) {
                mBluetoothAddress = new BluetoothAddress(mClient.getBluetoothAddress());
            }
            mDevice = new EvPluginDevice(mUniqueID, mModelName, mModelType, mVersion,
                    mCapabilityCounter, mBluetoothAddress);

            sendCommand(new EVCommandConnectGetSupportContent());
        } else if (command instanceof EVCommandConnectRetSupportContent) {
            // Unknown content codes are dropped, so a device reporting only unknown codes ends up
            // here with an empty list.
            mFunctions = createFunctionList((EVCommandConnectRetSupportContent) command);
            if (!mFunctions.isEmpty()) {
                for(EvPluginFunction  f : mFunctions){
                    capabilityFunction.add(f);
                }
                // A fresh map each sequence, so capabilities from an earlier device do not carry
                // over.
                mCapabilities = new HashMap<>();
                startGetCapability();

            } else {
                // can not get function
                onNotifyConnectStatus(4);
            }
        } else if (command instanceof EVCommandConnectRetFaderBalanceCapability) {
            FaderBalanceFunctionCapability cap = createFaderBalanceCapability((EVCommandConnectRetFaderBalanceCapability)command);
            mCapabilities.put(new FaderBalanceFunction(), cap);
            nextStep();
        } else if (command instanceof  EVCommandConnectRetPositionCapability) {
            CalveZoFunctionCapability cap = createCalveZoCapability((EVCommandConnectRetPositionCapability) command);
            mCapabilities.put(new CalveZoFunction(), cap);
            nextStep();
        } else if (command instanceof  EVCommandConnectRetSubwooferCapability) {
            SubWooferFunctionCapability cap = createSubWooferFunctionCapability((EVCommandConnectRetSubwooferCapability) command);
            // A null capability from an unknown volume type is not stored, yet the sequence
            // advances. The stored function count then exceeds the capability count, so
            // needGetDeviceCapability asks for a new sequence on the next connection.
            if (cap != null) mCapabilities.put(new SubWooferVolumeFunction(), cap);
            nextStep();
        }
    }

    private void startGetCapability() {
        sendGetCapability();
    }

    /**
     * For example, content [1, 3] queues FaderBalance and CalveZo. startGetCapability sends the
     * fader request; its reply sends the position request; that reply finds the queue empty and
     * finishes.
     */
    private void nextStep() {
        if (isNextCapability()) {
            sendGetCapability();
        } else {
            initialSequenceFinish();
        }
    }

    private boolean isNextCapability() {
        return !capabilityFunction.isEmpty();
    }

    private void sendGetCapability() {
        // Precondition: the queue is non-empty, which callers check through isNextCapability or a
        // non-empty mFunctions.
        EvPluginFunction function = capabilityFunction.get(0);
        capabilityFunction.remove(function);

        if (function instanceof FaderBalanceFunction) {
            sendCommand(new EVCommandConnectGetFaderBalanceCapability());
        } else if (function instanceof CalveZoFunction) {
            sendCommand(new EVCommandConnectGetPositionCapability());
        } else if (function instanceof SubWooferVolumeFunction) {
            sendCommand(new EVCommandConnectGetSubwooferCapability());
        } else {
            // createFunctionList only creates these three types, so any other type here ends the
            // sequence with an exception.
            throw new IllegalArgumentException();
        }
    }

    private EvPluginDevice historyDevice(@NonNull UniqueID uniqueID) {
        return mHistoryManager.findEvPluginDeviceWithUniqueId(uniqueID);
    }

    /**
     * Pairs each stored function with its stored capability; functions of any other type get no
     * entry, and that size gap also forces a new sequence.
     */
    private HashMap<EvPluginFunction, FunctionCapabilityBase> getDeviceCapabilities(@NonNull  UniqueID uniqueID) {
        HashMap<EvPluginFunction, FunctionCapabilityBase> capabilities = new HashMap<>();
        List<EvPluginFunction> functions = mDeviceCapabilityManager.getFunctionList(uniqueID);

        for (EvPluginFunction function : functions) {
            FunctionCapabilityBase cap;
            if (function instanceof FaderBalanceFunction) {
                cap = mDeviceCapabilityManager.getFaderBalanceFunctionCapability(uniqueID);
                capabilities.put(function, cap);
            } else if (function instanceof CalveZoFunction) {
                cap = mDeviceCapabilityManager.getCalveZoFunctionCapability(uniqueID);
                capabilities.put(function, cap);
            } else if (function instanceof SubWooferVolumeFunction) {
                cap = mDeviceCapabilityManager.getSubWooferFunctionCapability(uniqueID);
                capabilities.put(function, cap);
            }
        }
        return capabilities;
    }

    /**
     * Any one condition forces a fresh sequence; for example, a history counter of 3 against a
     * reported 4, or a pending calve-zo database update.
     */
    private boolean needGetDeviceCapability(EvPluginDevice device, List<EvPluginFunction> functions,
                                            HashMap<EvPluginFunction, FunctionCapabilityBase> caps, int capabilityCounter) {
        return  ((device == null) || (device.getCapabilityCounter() != capabilityCounter) ||
                (functions.size() != caps.size()) ||
                mDeviceCapabilityManager.isCalveZoDbUpdated());
    }

    private void connectRequestTimerStart() {
        if (!isDebugMode()) {
            // Cancelling first keeps a single timer pending when connectRequest is repeated.
            cancelConnectRequestTimeOut();
            mConnectWaitingTimeOutRunnable = new Runnable() {
                @Override
                public void run() {
                    onConnectRequestTimeOut();
                    // Cleared after firing so a later cancel does not try to remove a runnable
                    // that has already run.
                    mConnectWaitingTimeOutRunnable = null;
                }
            };
            mHandler.postDelayed(mConnectWaitingTimeOutRunnable, CONNECT_WAITING_TIME_MS);
        }
    }

    private void onConnectRequestTimeOut() {
        onNotifyConnectStatus(10);
    }

    private void cancelConnectRequestTimeOut() {
        if (mConnectWaitingTimeOutRunnable != null) {
            mHandler.removeCallbacks(mConnectWaitingTimeOutRunnable);
            mConnectWaitingTimeOutRunnable = null;
        }
    }

    private void initialSequenceStart() {
        mInitialSequenceTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                onInitialSequenceTimedOut();
                mInitialSequenceTimeOutRunnable = null;
            }
        };
        mHandler.postDelayed(mInitialSequenceTimeOutRunnable, INITIAL_SEQUENCE_WAITING_TIME_MS);

        onNotifyConnectStatus(3);
    }

    private void onInitialSequenceTimedOut() {
        onNotifyConnectStatus(9);
    }

    /**
     * On the reuse path, mDevice is the history device itself, so the history entry is refreshed
     * with unchanged data.
     */
    private void initialSequenceFinish() {
        cancelInitialSequenceTimeOut();

        // Update device and capabilities
        mHistoryManager.addHistoryDevice(mDevice);
        mDeviceCapabilityManager.updateDeviceCapabilities(mUniqueID, mCapabilities);

        onNotifyConnectStatus(4);
    }

    private void cancelInitialSequenceTimeOut() {
        if (mInitialSequenceTimeOutRunnable != null) {
            mHandler.removeCallbacks(mInitialSequenceTimeOutRunnable);
            mInitialSequenceTimeOutRunnable = null;
        }
    }

    /**
     * Keeps the device's order, maps codes 1, 2 and 3, and ignores any other code; a repeated code
     * yields a repeated function and a repeated request.
     */
    private ArrayList<EvPluginFunction> createFunctionList(EVCommandConnectRetSupportContent command) {
        ArrayList<EvPluginFunction> functions = new ArrayList<>();
        int[] contentList = command.getEVContentList();
        for (int content : contentList) {
            switch (content) {
                case 1:
                    functions.add(new FaderBalanceFunction());
                    break;
                case 2:
                    functions.add(new SubWooferVolumeFunction());
                    break;
                case 3:
                    functions.add(new CalveZoFunction());
                    break;
            }
        }
        return functions;
    }

    private FaderBalanceFunctionCapability createFaderBalanceCapability(EVCommandConnectRetFaderBalanceCapability command) {
        TotalStepCapability faderStep = new TotalStepCapability(command.getFaderStep());
        TotalStepCapability balanceStep = new TotalStepCapability(command.getBalanceStep());
        return new FaderBalanceFunctionCapability(faderStep, balanceStep);
    }

    private CalveZoFunctionCapability createCalveZoCapability(EVCommandConnectRetPositionCapability command) {
        CalveZoFunctionCapability.Builder builder = new CalveZoFunctionCapability.Builder();
        ArrayList<SpeakerPreset> presets = new ArrayList<>();
        // Type 1 gives presets 0 to 4 and type 2 gives presets 0 to 5; any other type leaves the
        // list empty.
        switch (command.getSpeakerPositionType()) {
            case 1:
                presets.add(new SpeakerPreset(0));
                presets.add(new SpeakerPreset(1));
                presets.add(new SpeakerPreset(2));
                presets.add(new SpeakerPreset(3));
                presets.add(new SpeakerPreset(4));
                break;
            case 2:
                presets.add(new SpeakerPreset(0));
                presets.add(new SpeakerPreset(1));
                presets.add(new SpeakerPreset(2));
                presets.add(new SpeakerPreset(3));
                presets.add(new SpeakerPreset(4));
                presets.add(new SpeakerPreset(5));
                break;
        }
        builder.setSpeakerPositionType(presets);
        // StepCapability takes maximum, minimum and interval, in that order.
        builder.setSpeakerStep(new StepCapability(
                command.getSpeakerStepMax(), command.getSpeakerStepMin(), command.getSpeakerStepInterval()));
        builder.setSubWooferPositionType(command.getSWPositionType());
        builder.setSubWooferStep(new StepCapability(
                command.getSWStepMax(), command.getSWStepMin(), command.getSWStepInterval()));

        ArrayList<SubWooferPreset> subWooferPresets = new ArrayList<>();
        // Type 1 gives subwoofer presets 0, 1 and 2, type 2 gives only preset 4, and other types
        // leave the list empty.
        switch (command.getSWPositionType()) {
            case 1:
                subWooferPresets.add(new SubWooferPreset(0));
                subWooferPresets.add(new SubWooferPreset(1));
                subWooferPresets.add(new SubWooferPreset(2));
                break;
            case 2:
                subWooferPresets.add(new SubWooferPreset(4));
                break;
            default:
                break;
        }
        builder.setSubWooferPositionPresets(subWooferPresets);
        return builder.build();
    }

    @Nullable
    private SubWooferFunctionCapability createSubWooferFunctionCapability(EVCommandConnectRetSubwooferCapability command) {
        int volumeType;
        // Types 0 to 2 pass through unchanged; any other value returns null, and the caller then
        // stores no subwoofer capability.
        switch (command.getSWVolummeType()) {
            case 0:
                volumeType = 0;
                break;
            case 1:
                volumeType = 1;
                break;
            case 2:
                volumeType = 2;
                break;
            default:
                return null;
        }
        return new SubWooferFunctionCapability(volumeType, new StepCapability(
                command.getSWVolumeMax(), command.getSWVolumeMin(), command.getSWVolumeStepInterval()));
    }

    /**
     * Throws if not started; it returns the client's result, which the callers in this class do
     * not check.
     */
    private boolean sendCommand(EVCommandBase command) {
        TLog.d("sendCommand: " + command);

        if (!isStarted()) {
            throw new IllegalStateException("Does not start ConnectionController yet");
        }
        return mClient.doSendCommand(command);
    }
}
