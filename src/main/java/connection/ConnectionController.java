/*
 * Runs a device connection handshake over two channels: broadcast intents exchanged with an
 * external plugin, and commands and status bundles that a DeviceConnection delivers through a
 * weakly held listener. start registers the receiver and opens the connector, and connect asks for
 * device status and arms a 30-second timeout. Incoming status and commands then move the
 * controller through numbered states, which are reported to listeners through the handler. Device
 * settings are either reused from the stored repositories or requested one slot type at a time,
 * collected in deviceStatusMap and saved when the queue empties. Commands can only be sent between
 * start and stop, since sendCommand throws outside that window.
 */
package connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.ev.R;

import app.device.ConnectionListener;
import app.device.DeviceConnection;
import app.device2.DeviceInfoRepository;
import app.device2.ModelType;
import app.device2.NonEmptyString;
import app.device2.ProtocolVersion;
import app.device2.UniqueId;
import app.device3.DeviceInformationManager;
import app.log.DebugLog;
import app.log.WeakHandler;
import app.res.PreferenceHelper;
import app.speaker.DeviceType;
import app.speaker.FaderBalanceInfo;
import app.speaker.FaderSettingType;
import app.speaker.FilterState;
import app.speaker.ListeningSettingType;
import app.speaker.SettingValue;
import app.speaker.SpeakerLayout;
import app.speaker.SpeakerPosition;
import app.speaker.SpeakerSettingsStore;
import app.speaker.StatusEvent;
import app.speaker.StepCount;
import app.speaker.StepRange;
import app.speaker.VolumeSetting;
import app.protocol.AckMessage;
import app.protocol.ChannelConfig;
import app.protocol.DeviceInfo;
import app.protocol.ErrorMessage;
import app.protocol.Heartbeat;
import app.protocol.HelloMessage;
import app.protocol.NameMessage;
import app.protocol.PingMessage;
import app.protocol.RangeConfig;
import app.protocol.RangeMessage;
import app.protocol.ResetMessage;
import app.protocol.SlotList;
import app.protocol.VersionMessage;
import app.util.HexUtil;
import app.session.ProtocolSession;
import app.message.BaseMessage;
import app.command.Command;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements MessageCallback so the WeakHandler can be built on it; handle declines every message,
 * and the handler is used only to post runnables.
 */
public class ConnectionController implements WeakHandler.MessageCallback {
    private Context context = null;
    private WeakHandler handler = null;
    /**
     * Listeners are called on the handler, never directly from the method that changes state;
     * addListener keeps each listener at most once.
     */
    private ArrayList<EventListener2> listeners = new ArrayList<>();
    private BroadcastReceiver receiver = null;
    private DeviceConnection connector = null;
    private WeakListener listener = null;
    private DeviceInfoRepository requestManager = null;
    private SpeakerSettingsStore deviceRepository = null;
    private app.device2.DeviceInfo currentSession = null;
    private UniqueId currentDevice = null;
    private ProtocolVersion protocol = null;
    private String pluginName = null;
    private ModelType pluginInfo = null;
    private int protocolType = -1;
    private NonEmptyString deviceInfo = null;
    /**
     * Setting values gathered for currentDevice, keyed by slot type; replaced with an empty map
     * when a SlotList arrives and filled by the range and channel replies before finishConnection
     * saves it.
     */
    private HashMap<DeviceType, SettingValue> deviceStatusMap = null;
    private ArrayList<DeviceType> pendingSteps = new ArrayList<>();
    /**
     * Slot types still waiting for a request; sendNextQueued takes from the head, so requests go
     * out in SlotList order, one per reply received.
     */
    private ArrayList<DeviceType> pendingCommands = new ArrayList<>();
    /**
     * Armed after a Ping by startTimeout, it reports state 9 after 10 seconds unless
     * finishConnection cancels it first.
     */
    private Runnable shortTimeout = null;
    /**
     * Armed by connect, it reports state 10 after 30 seconds unless a device status of 0 with an
     * idle connector, a type 5 status bundle, stop or clearPluginData cancels it.
     */
    private Runnable longTimeout =  null;
    private boolean started = false;
    /**
     * Last state number passed to notifyState; 255 stands for no state, both as the preference
     * default in start and after stop.
     */
    private int connectStatus = 255;
    /**
     * When true, rejection reports and long-timeout scheduling are skipped.
     */
    private boolean stopRequested = false;

    public ConnectionController(Context context) {
        super();

        this.context = context;
        this.listeners.clear();

        this.deviceRepository = new SpeakerSettingsStore(context);
        // The store stays open for the controller's lifetime and is closed only in destroy.
        this.deviceRepository.open();
        this.handler = new WeakHandler(this);

        // Registered in start and unregistered in stop, so broadcasts are handled only while the
        // controller is started.
        this.receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                DebugLog.debug("action=" + action);

                if ("com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_CONNECT_RESPONSE".equals(action)) {
                    // A missing extra yields -1, which onConnectResponse treats like any other
                    // nonzero result, as a rejection.
                    int result = intent.getIntExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_RESULT",
                            -1);
                    ConnectionController.this.onConnectResponse(result);
                } else if ("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_RESPONSE".equals(action) ||
                            "com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_NOTIFY".equals(action)) {
                    // A missing extra yields -1, which matches neither 0 nor 2, so onDeviceStatus
                    // ignores it.
                    int status = intent.getIntExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS",
                            -1);
                    ConnectionController.this.onDeviceStatus(status);
                }
            }
        };

        // The connector receives this wrapper rather than the controller itself, so it holds the
        // controller only through a WeakReference.
        this.listener = new WeakListener(this);
        this.requestManager = new DeviceInfoRepository(context);
    }

    private boolean isStopRequested() {
        return this.stopRequested;
    }

    private boolean hasPendingCommands() {
        return !this.pendingCommands.isEmpty();
    }

    private boolean isStarted() {
        return this.started;
    }

    /**
     * Decides whether stored data must be discarded and the full handshake run. It is true with no
     * stored session, when the stored capability counter differs from the level the device now
     * reports, when the stored type list and the loaded value map differ in size, or when the
     * settings store reports listening ready. For example, a stored counter of 2 and a reported
     * level of 3 force a fresh handshake.
     */
    private boolean needsReconnect(app.device2.DeviceInfo session, List<DeviceType> types, HashMap<DeviceType, SettingValue> statusMap, int level) {
        if (session == null) {
            return true;
        }
        if (session.getCapabilityCounter() != level) {
            return true;
        }
        // buildStatusMap skips any type that is not one of the three known kinds, so a stored type
        // with no loaded entry makes the sizes differ.
        if (types.size() != statusMap.size()) {
            return true;
        }
        if (this.deviceRepository.isListeningReady()) {
            return true;
        }
        return false;
    }

    /**
     * Called after each setting reply: another request goes out while types remain queued, and the
     * last reply leads to saving and state 4.
     */
    private void dispatchNext() {
        if (this.hasPendingCommands()) {
            this.sendNextQueued();
        } else {
            this.finishConnection();
        }
    }

    private void notifyLongTimeout() {
        this.notifyState(10);
    }

    private void notifyRejected() {
        this.notifyState(7);
        this.unregisterDeviceStatus();
    }

    private void notifyShortTimeout() {
        this.notifyState(9);
    }

    /**
     * connectStatus changes at once, so getConnectStatus sees the new value before listeners do;
     * the listener callbacks run later, when the handler's queue reaches the posted runnable.
     */
    private void notifyState(final int state) {
        this.connectStatus = state;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<EventListener2> iterator = ConnectionController.this.listeners.iterator();

                while(iterator.hasNext()) {
                    EventListener2 eventListener = iterator.next();
                    eventListener.onStateChanged(state);
                }

            }
        });
    }

    /**
     * Does nothing unless started. Heartbeat and NameMessage build a reply that is sent at the
     * end. DeviceInfo, SlotList and the setting replies return early, after doing their own
     * sending, queueing or finishing.
     */
    private void onCommandReceived(Command command) {
        if (this.isStarted()) {
            BaseMessage reply;
            if (command instanceof Heartbeat) {
                reply = new HelloMessage();
            } else if (command instanceof DeviceInfo) {
                DeviceInfo info = (DeviceInfo)command;
                // The device is identified only by the name it reports, so two devices reporting
                // the same name share stored settings.
                UniqueId uniqueId = new UniqueId(info.getName());
                app.device2.DeviceInfo storedSession = this.findConnectionInfo(new UniqueId(info.getName()));
                List<DeviceType> storedTypes = this.deviceRepository.loadSettingTypes(uniqueId);
                HashMap<DeviceType, SettingValue> storedStatus = this.buildStatusMap(uniqueId);
                int version = info.getVersion();
                // Protocol versions above 0x1010 are not supported
                if (4112 < version) {
                    DebugLog.error("protocol version = " + HexUtil.toHexByte(version));
                    // For example, version 0x1011 is 4113, so state 8 is reported, nothing is sent
                    // and no state is changed.
                    this.notifyState(8);
                    return;
                }

                // On this path the stored settings for the device are deleted, and the level and
                // version are kept for the session that NameMessage builds later. A Ping is then
                // sent and the 10-second timer armed along with state 3.
                if (this.needsReconnect(storedSession, storedTypes, storedStatus, info.getLevel())) {
                    this.deviceRepository.deleteAll(uniqueId);
                    this.currentDevice = uniqueId;
                    this.protocolType = info.getLevel();
                    this.protocol = new ProtocolVersion(info.getVersion());
                    this.sendCommand(new PingMessage());
                    this.startTimeout();
                    return;
                }

                // On this path the stored session and settings become current, and
                // finishConnection writes them back and reports state 4 without any further
                // exchange with the device.
                this.currentDevice = uniqueId;
                this.currentSession = storedSession;
                this.deviceStatusMap = storedStatus;
                this.pendingSteps = new ArrayList<>(storedTypes);
                this.finishConnection();
                return;
            } else {
                if (command instanceof NameMessage) {
                    NameMessage nameMessage = (NameMessage)command;
                    this.pluginName = nameMessage.getText();
                    this.pluginInfo = new ModelType(nameMessage.getText());
                    // A device name taken from a status bundle with type 4 and value 0 takes
                    // precedence; the connector's name is used only when no bundle set one.
                    if (this.deviceInfo == null) {
                        this.deviceInfo = new NonEmptyString(this.connector.getDeviceName());
                    }

                    // Relies on the fresh DeviceInfo path having set currentDevice, protocol and
                    // protocolType, and combines them with the name from this message.
                    this.currentSession = new app.device2.DeviceInfo(this.currentDevice, this.pluginName, this.pluginInfo, this.protocol, this.protocolType, this.deviceInfo);
                    reply = new VersionMessage();
                } else {
                    DeviceType type;
                    if (command instanceof SlotList) {
                        // Each listed slot becomes one queued request: the first goes out at once
                        // through processQueue, and each later one goes out after the previous
                        // reply, through dispatchNext.
                        this.pendingSteps = this.buildDeviceTypes((SlotList)command);
                        if (!this.pendingSteps.isEmpty()) {
                            Iterator<DeviceType> iterator = this.pendingSteps.iterator();

                            while(iterator.hasNext()) {
                                type = iterator.next();
                                this.pendingCommands.add(type);
                            }

                            this.deviceStatusMap = new HashMap<>();
                            this.processQueue();
                            return;
                        }

                        // With no known slot there is nothing to request, so state 4 is reported
                        // directly, without the save and timer cancel that finishConnection
                        // performs.
                        this.notifyState(4);
                        return;
                    }

                    SettingValue value;
                    HashMap<DeviceType, SettingValue> statusMap;
                    if (command instanceof RangeMessage) {
                        value = this.convertPairInfo((RangeMessage)command);
                        statusMap = this.deviceStatusMap;
                        type = new FaderSettingType();
                        statusMap.put(type, value);
                    } else if (command instanceof RangeConfig) {
                        value = this.buildInfoPayload((RangeConfig)command);
                        statusMap = this.deviceStatusMap;
                        type = new ListeningSettingType();
                        statusMap.put(type, value);
                    } else {
                        if (!(command instanceof ChannelConfig)) {
                            // Any other command is ignored and does not advance the request queue.
                            return;
                        }

                        value = this.buildStatusEntry((ChannelConfig)command);
                        // A channel mode outside 0 to 2 stores nothing, yet the queue still
                        // advances below.
                        if (value != null) {
                            statusMap = this.deviceStatusMap;
                            type = new StatusEvent();
                            statusMap.put(type, value);
                        }
                    }

                    this.dispatchNext();
                    return;
                }
            }

            this.sendCommand(reply);
        }

    }

    /**
     * Result 0 means the plugin accepted the request, and the controller then subscribes to device
     * status updates; any other result is reported as state 7 unless a stop was requested.
     */
    private void onConnectResponse(int result) {
        DebugLog.debug("result=" + result);
        if (result != 0) {
            if (this.isStopRequested()) {
                return;
            }

            this.notifyRejected();
        } else {
            this.registerDeviceStatus();
        }

    }

    /**
     * Status 0 with connector.isIdle() true ends the long timer and opens the exchange with a
     * HelloMessage; status 0 otherwise sends a connect request to the plugin instead. Status 2 is
     * handled as a rejection, and any other value is ignored.
     */
    private void onDeviceStatus(int status) {
        if (status == 0) {
            if (this.connector.isIdle()) {
                this.cancelLongTimeout();
                this.sendCommand(new HelloMessage());
            } else {
                this.sendConnectRequest();
            }
        } else if (status == 2) {
            if (this.isStopRequested()) {
                return;
            }

            this.notifyRejected();
        }

    }

    private void notifyDeviceDisconnected() {
        this.notifyState(5);
        this.unregisterDeviceStatus();
    }

    /**
     * Maps connector bundles to states. Type 1 gives state 1 for value 0 and state 6 for value 2.
     * Type 4 gives state 2, keeping the device name, for value 0, and a disconnect for value 2.
     * Type 5 only cancels the long timer. Other pairs, such as type 4 with value 1, change
     * nothing.
     */
    private void onStatusBundle(Bundle bundle) {
        int statusType = bundle.getInt("receive_status_type_key");
        int statusValue = bundle.getInt("receive_status_key");
        DebugLog.debug(String.format("connect result type=%d value=%d", statusType, statusValue));
        if (statusType != 1) {
            if (statusType != 4) {
                if (statusType == 5) {
                    this.cancelLongTimeout();
                }
            } else if (statusValue == 2) {
                this.notifyDeviceDisconnected();
            } else if (statusValue == 0) {
                this.deviceInfo = new NonEmptyString(bundle.getString("receive_status_device_key"));
                this.notifyState(2);
            }
        } else if (statusValue == 0) {
            this.notifyState(1);
        } else if (statusValue == 2) {
            this.notifyState(6);
        }

    }

    private void sendConnectRequest() {
        Intent intent = new Intent("com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_CONNECT_REQUEST");
        intent.putExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_TYPE", 1);
        this.context.sendBroadcast(intent);
    }

    private void requestDeviceStatus() {
        Intent intent = new Intent("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_REQUEST");
        intent.putExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS_PACKAGENAME", this.context.getPackageName());
        this.context.sendBroadcast(intent);
    }

    private void registerDeviceStatus() {
        // Paired with unregisterDeviceStatus, which stop, the rejection path and the disconnect
        // path call.
        Intent intent = new Intent("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_REGIST_DEVICE_CONNECTION_STATUS");
        intent.putExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS_PACKAGENAME", this.context.getPackageName());
        this.context.sendBroadcast(intent);
    }

    private void unregisterDeviceStatus() {
        Intent intent = new Intent("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_UNREGIST_DEVICE_CONNECTION_STATUS");
        intent.putExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS_PACKAGENAME", this.context.getPackageName());
        this.context.sendBroadcast(intent);
    }

    /**
     * Throws when not started; otherwise the connector's result is returned, which the callers
     * here do not check.
     */
    private boolean sendCommand(Command command) {
        DebugLog.debug("sendCommand: " + command);
        if (this.isStarted()) {
            return this.connector.send(command);
        } else {
            throw new IllegalStateException("Does not start ConnectionController yet");
        }
    }

    /**
     * Precondition: the queue is not empty, since get(0) throws on an empty list; processQueue
     * runs only after a non-empty SlotList, and dispatchNext checks first. Each slot type maps to
     * one request: fader to AckMessage, listening to ResetMessage and status to ErrorMessage.
     */
    private void sendNextQueued() {
        DeviceType type = this.pendingCommands.get(0);
        this.pendingCommands.remove(type);
        BaseMessage request;
        if (type instanceof FaderSettingType) {
            request = new AckMessage();
        } else if (type instanceof ListeningSettingType) {
            request = new ResetMessage();
        } else {
            if (!(type instanceof StatusEvent)) {
                // buildDeviceTypes creates only the three kinds handled above, so this branch is
                // reached only if another DeviceType enters the queue.
                throw new IllegalArgumentException();
            }

            request = new ErrorMessage();
        }

        this.sendCommand(request);
    }

    private void processQueue() {
        this.sendNextQueued();
    }

    /**
     * Nulling the field after removal turns later cancel calls into no-ops.
     */
    private void cancelLongTimeout() {
        if (this.longTimeout != null) {
            this.handler.removeCallbacks(this.longTimeout);
            this.longTimeout = null;
        }
    }

    private void cancelShortTimeout() {
        if (this.shortTimeout != null) {
            this.handler.removeCallbacks(this.shortTimeout);
            this.shortTimeout = null;
        }
    }

    /**
     * Replaces any pending long timer, so repeated connect calls restart the 30-second window
     * instead of stacking runnables.
     */
    private void scheduleLongTimeout() {
        if (!this.isStopRequested()) {
            this.cancelLongTimeout();
            this.longTimeout = new Runnable() {
                @Override
                public void run() {
                    ConnectionController.this.notifyLongTimeout();
                    // Clearing the field once the timer has fired keeps cancelLongTimeout from
                    // acting on a spent runnable.
                    ConnectionController.this.longTimeout = null;
                }

            };
            this.handler.postDelayed(this.longTimeout, 30000L);
        }
    }

    private FaderBalanceInfo convertPairInfo(RangeMessage message) {
        StepCount first = new StepCount(message.getFirstValue());
        StepCount second = new StepCount(message.getSecondValue());
        return new FaderBalanceInfo(first, second);
    }

    /**
     * Keeps slot order and drops unknown slot codes; for example, slots FADER_BALANCE, an unknown
     * code and SUBWOOFER give FaderSettingType then StatusEvent. The subwoofer slot maps to
     * StatusEvent, which sendNextQueued turns into an ErrorMessage request.
     */
    private ArrayList<DeviceType> buildDeviceTypes(SlotList slotList) {
        ArrayList<DeviceType> types = new ArrayList<>();
        int[] slots = slotList.getSlots();
        int count = slots.length;
        DeviceType type;
        for(int index = 0; index < count; ++index) {
            int slot = slots[index];
            if (slot != SlotList.FADER_BALANCE) {
                if (slot != SlotList.SUBWOOFER) {
                    if (slot != SlotList.LISTENING_POSITION) {
                        continue;
                    }

                    type = new ListeningSettingType();
                } else {
                    type = new StatusEvent();
                }
            } else {
                type = new FaderSettingType();
            }

            types.add(type);
        }

        return types;
    }

    /**
     * Mode 1 yields speaker positions 0 through 4 and mode 2 yields positions 0 through 5; any
     * other mode leaves the list empty.
     */
    private SpeakerLayout buildInfoPayload(RangeConfig config) {
        SpeakerLayout.Builder builder = new SpeakerLayout.Builder();
        ArrayList<SpeakerPosition> speakers = new ArrayList<SpeakerPosition>();
        int mode = config.getMode();
        if (mode != 1) {
            if (mode == 2) {
                speakers.add(new SpeakerPosition(0));
                speakers.add(new SpeakerPosition(1));
                speakers.add(new SpeakerPosition(2));
                speakers.add(new SpeakerPosition(3));
                speakers.add(new SpeakerPosition(4));
                speakers.add(new SpeakerPosition(5));
            }
        } else {
            speakers.add(new SpeakerPosition(0));
            speakers.add(new SpeakerPosition(1));
            speakers.add(new SpeakerPosition(2));
            speakers.add(new SpeakerPosition(3));
            speakers.add(new SpeakerPosition(4));
        }

        builder.setSpeakers(speakers);
        // StepRange takes the maximum first and the minimum second here, and likewise stop before
        // start for the subwoofer step below.
        builder.setSpeakerStep(new StepRange(config.getMaxValue(), config.getMinValue(), config.getPeriod()));
        builder.setSubwooferPosition(config.getKind());
        builder.setSubwooferStep(new StepRange(config.getStopValue(), config.getStartValue(), config.getStepValue()));
        ArrayList<FilterState> filters = new ArrayList<>();

        int kind = config.getKind();
        FilterState filter;
        // getKind also sets the subwoofer position above; kind 1 gives filters 0, 1 and 2, kind 2
        // gives only filter 4, and any other kind gives none.
        if (kind != 1) {
            if (kind == 2) {
                filter = new FilterState(4);
                filters.add(filter);
            }
        } else {
            filters.add(new FilterState(0));
            filters.add(new FilterState(1));
            filter = new FilterState(2);
            filters.add(filter);
        }

        builder.setSubwoofers(filters);
        return builder.build();
    }

    /**
     * Modes 0, 1 and 2 map to the same setting numbers, and any other mode returns null, which the
     * caller treats as no entry. For example, mode 1 with primary 10, secondary 0 and tertiary 1
     * gives VolumeSetting(1, StepRange(10, 0, 1)).
     */
    private VolumeSetting buildStatusEntry(ChannelConfig config) {
        int mode = config.getMode();
        int setting;
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    return null;
                } else {
                    setting = 2;
                }
            } else {
                setting = 1;
            }
        } else {
            setting = 0;
        }

        return new VolumeSetting(setting, new StepRange(config.getPrimary(), config.getSecondary(), config.getTertiary()));
    }

    /**
     * Loads the stored value for each stored type from the matching table; unknown types are
     * skipped, which is what needsReconnect detects through the size check.
     */
    private HashMap<DeviceType, SettingValue> buildStatusMap(UniqueId uniqueId) {
        HashMap<DeviceType, SettingValue> statusMap = new HashMap<>();
        Iterator<DeviceType> iterator = this.deviceRepository.loadSettingTypes(uniqueId).iterator();

        while(iterator.hasNext()) {
            DeviceType type = iterator.next();
            Object value;
            if (type instanceof FaderSettingType) {
                value = this.deviceRepository.loadFaderBalance(uniqueId);
            } else if (type instanceof ListeningSettingType) {
                value = this.deviceRepository.loadCalveZo(uniqueId);
            } else {
                if (!(type instanceof StatusEvent)) {
                    continue;
                }

                value = this.deviceRepository.loadBalance(uniqueId);
            }

            statusMap.put(type, (SettingValue)value);
        }

        return statusMap;
    }

    private app.device2.DeviceInfo findConnectionInfo(UniqueId uniqueId) {
        return this.requestManager.findByUniqueId(uniqueId);
    }

    /**
     * Both the reuse path and the end of the slot queue end here; the 10-second timer is stopped
     * before the session and collected settings are saved and state 4 is reported.
     */
    private void finishConnection() {
        this.cancelShortTimeout();
        this.requestManager.save(this.currentSession);
        this.deviceRepository.saveAll(this.currentDevice, this.deviceStatusMap);
        this.notifyState(4);
    }

    /**
     * Does not cancel an earlier short timer, so this is expected to run once per fresh handshake.
     */
    private void startTimeout() {
        this.shortTimeout = new Runnable() {
            @Override
            public void run() {
                ConnectionController.this.notifyShortTimeout();
                ConnectionController.this.shortTimeout = null;
            }

        };
        this.handler.postDelayed(this.shortTimeout, 10000L);
        this.notifyState(3);
    }

    @Override
    public boolean handle(Message message) {
        // Returning false leaves every message unhandled; the handler serves only to post
        // runnables.
        return false;
    }

    public void addListener(EventListener2 eventListener) {
        if (!this.listeners.contains(eventListener)) {
            this.listeners.add(eventListener);
        }

    }

    /**
     * Does nothing with a null context or no current device. Otherwise it stops both timers,
     * stores state 5 in preferences so a later start restores it, and deletes every stored setting
     * kind for the current device through a manager built from the given context.
     */
    public void clearPluginData(Context context) {
        if (context != null) {
            if (this.currentDevice == null) {
                return;
            }

            this.cancelLongTimeout();
            this.cancelShortTimeout();
            SharedPreferences.Editor editor = PreferenceHelper.getPreferences(this.context).edit();
            editor.putInt(this.context.getString(R.string.CONNECT_STATUS_KEY), 5);
            editor.apply();
            DeviceInformationManager manager = new DeviceInformationManager(context);
            manager.deleteFaderBalance(this.currentDevice);
            manager.deleteSubWoofer(this.currentDevice);
            manager.deleteCalveZo(this.currentDevice);
            manager.deleteSubWooferPreset(this.currentDevice);
            manager.deleteDeviceSettings(this.currentDevice);
        }

    }

    /**
     * Must follow start. It sends a status request, restarts the 30-second timer that reports
     * state 10 and reports state 0; it returns true whenever it does not throw.
     */
    public boolean connect() {
        if (this.isStarted()) {
            this.requestDeviceStatus();
            this.scheduleLongTimeout();
            this.notifyState(0);
            return true;
        } else {
            throw new IllegalStateException("Does not start ConnectionController yet");
        }
    }

    /**
     * Undoes the constructor by closing the settings store and dropping references;
     * removeCallbacksAndMessages(null) discards every pending timer and listener notification. It
     * does not unregister the receiver or close the connector, which stop does.
     */
    public void destroy() {
        this.listener = null;
        this.deviceRepository.close();
        this.deviceRepository.releaseContext();
        this.deviceRepository = null;
        this.context = null;
        this.listeners.clear();
        this.requestManager = null;
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
    }

    public void enablePlugin() {
        ProtocolSession.register(this.context);
    }

    public void disablePlugin() {
        ProtocolSession.unregister(this.context);
    }

    public app.device2.DeviceInfo getCurrentSession() {
        return this.currentSession;
    }

    public int getConnectStatus() {
        return this.connectStatus;
    }

    /**
     * Returns a new list that callers may modify; it is empty until a session exists.
     */
    public ArrayList<DeviceType> getSupportedTypes() {
        ArrayList<DeviceType> types = new ArrayList<>();
        if (this.getCurrentSession() != null) {
            types.addAll(this.deviceRepository.loadSettingTypes(this.getCurrentSession().getUniqueId()));
        }

        return types;
    }

    public void removeListener(EventListener2 eventListener) {
        this.listeners.remove(eventListener);
    }

    /**
     * Throws if already started. It restores the last saved state, or 255 when none was saved,
     * registers the receiver as exported for the three plugin actions and opens the connector;
     * started is set last.
     */
    public void start() {
        if (this.isStarted()) {
            throw new IllegalStateException("ConnectionController is already started");
        } else {
            this.connectStatus = PreferenceHelper.getPreferences(this.context).getInt(this.context.getString(R.string.CONNECT_STATUS_KEY), 255);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_CONNECT_RESPONSE");
            intentFilter.addAction("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_RESPONSE");
            intentFilter.addAction("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_NOTIFY");
            ContextCompat.registerReceiver(context, receiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
            this.connector = new DeviceConnection(this.context, this.listener);
            this.started = true;
        }
    }

    /**
     * Saves connectStatus so the next start restores it, then resets it to 255 and clears started
     * before tearing down, so commands arriving afterwards are ignored and sendCommand throws.
     */
    public void stop() {
        if (this.isStarted()) {
            SharedPreferences.Editor editor = PreferenceHelper.getPreferences(this.context).edit();
            editor.putInt(this.context.getString(R.string.CONNECT_STATUS_KEY), this.connectStatus);
            editor.apply();
            this.connectStatus = 255;
            this.started = false;
            this.unregisterDeviceStatus();
            this.context.unregisterReceiver(this.receiver);
            this.cancelLongTimeout();
            this.cancelShortTimeout();
            this.connector.close();
            this.connector = null;
        } else {
            throw new IllegalStateException("Does not start ConnectionController yet");
        }
    }

    // Forwards connection callbacks without keeping the controller alive
    private static class WeakListener extends ConnectionListener {
        private WeakReference<ConnectionController> controller =  null;

        public WeakListener(ConnectionController controller) {
            super();
            this.controller = new WeakReference<>(controller);
        }

        @Override
        public void onBundle(Bundle bundle) {
            try {
                // get() returns null once the controller has been collected; the resulting
                // NullPointerException is caught and logged, and the bundle is dropped.
                this.controller.get().onStatusBundle(bundle);
            } catch (NullPointerException exception) {
                DebugLog.error("WeakReference null Pointer Exception");
            }

        }

        @Override
        public void onEvent(Command command) {
            try {
                // The same null case as onBundle: a command arriving after the controller has been
                // collected is logged and dropped.
                this.controller.get().onCommandReceived(command);
            } catch (NullPointerException exception) {
                DebugLog.error("WeakReference null Pointer Exception");
            }

        }
    }
}
