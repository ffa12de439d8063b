/*
 * Coordinates a device's speaker position, equalizer detail and subwoofer preset for registered
 * CalveZoListener objects. Live values are read and written through a DeviceInformationManager,
 * and stored layouts come from a SpeakerSettingsStore. After startObserving, four ContentObservers
 * turn provider changes into listener callbacks, while tryLoadPosition and tryLoadSubWoofer post
 * messages 1 and 2 that handle later turns into full refreshes. It also keeps an undo snapshot:
 * prepareUndo builds pendingUndo from current values, and the position and subwoofer observers
 * fill any slots still empty. Once complete, the snapshot is saved and onCleared is sent; undo
 * reads it back and reapplies it.
 */
package app.listening;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draratro.songpal.ev.app.information.CalveZoContentProvider;
import com.draratro.songpal.ev.app.information.SubWooferPresetContentProvider;

import app.device.PresetController;
import app.device.PresetListener;
import app.device2.UniqueId;
import app.device3.DeviceInformationManager;
import app.device3.DeviceSettings;
import app.device3.EnableMessage;
import app.device3.EqualizerState;
import app.device3.GainState;
import app.device3.SubWooferPreset;
import app.log.DebugLog;
import app.log.WeakHandler;
import app.speaker.SpeakerLayout;
import app.speaker.SpeakerSettingsStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CalveZoManager implements WeakHandler.MessageCallback {
    private DeviceInformationManager dataStore;
    private SpeakerSettingsStore dbHelper;

    private ArrayList<CalveZoListener> listeners;

    private ContentResolver contentResolver;
    private ContentObserver positionObserver;
    private ContentObserver positionDetailObserver;
    private ContentObserver subWooferObserver;
    private ContentObserver subWooferDetailObserver;
    /**
     * Device passed to startObserving; it is null before that call and after stopObserving, and
     * updatePendingUndo does nothing while it is null.
     */
    private UniqueId currentDevice;
    private boolean observing = false;
    private PresetController featureChecker;

    /**
     * Connection flag that SessionCallback sets through onSessionStart and onSessionEnd, seeded
     * from isConnected.
     */
    private boolean available = false;
    private WeakHandler messageHandler;

    /**
     * Undo snapshot being collected, or null when none is in progress. prepareUndo sets it and
     * finishUndoSave clears it after saving.
     */
    private DeviceSettings pendingUndo;

    /**
     * Throws IllegalArgumentException for a null context and opens the settings store, which
     * release closes. All observers post to Looper.myLooper(), so construct the manager on a
     * thread with a Looper.
     */
    public CalveZoManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        messageHandler = new WeakHandler(this);
        listeners = new ArrayList();

        dataStore = new DeviceInformationManager(context);
        dbHelper = new SpeakerSettingsStore(context);
        dbHelper.open();

        contentResolver = context.getContentResolver();

        // Information URI change: reports the position and then the detail, and each step may also
        // fill and complete pendingUndo.
        positionObserver = new ContentObserver(new Handler(Looper.myLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                if (isObserving()) {
                    onPositionChanged();
                    onDetailChanged();
                }
                super.onChange(selfChange);
            }
        };

        // Status URI change: sends the listening enable state as onDetailUpdated.
        positionDetailObserver = new ContentObserver(new Handler(
                Looper.myLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                if (isObserving()) {
                    onDetailUpdated();
                }
                super.onChange(selfChange);
            }
        };

        // Subwoofer information change: reports the preset and may fill pendingUndo.
        subWooferObserver = new ContentObserver(new Handler(Looper.myLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                if (isObserving()) {
                    onSubWooferPresetChanged();
                }
                super.onChange(selfChange);
            }
        };

        // Subwoofer status change: sends the preset enable state as onLoaded.
        subWooferDetailObserver = new ContentObserver(new Handler(
                Looper.myLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                if (isObserving()) {
                    onSubWooferChanged();
                }
                super.onChange(selfChange);
            }
        };

        featureChecker = new PresetController(new SessionCallback(this));
        available = featureChecker.isConnected();

        pendingUndo = null;
    }

    /**
     * Holds the manager weakly and forwards connect and disconnect to onSessionStart and
     * onSessionEnd; events that arrive after the manager is collected are dropped.
     */
    private static class SessionCallback extends PresetListener {

        private final WeakReference<CalveZoManager> outerRef;

        public SessionCallback(CalveZoManager outer) {
            outerRef = new WeakReference<CalveZoManager>(outer);

        }

        @Override
        public void onConnected() {
            CalveZoManager outer = outerRef.get();
            if (outer == null) {
                return;
            }
            outer.onSessionStart();
        }

        @Override
        public void onDisconnected() {
            CalveZoManager outer = outerRef.get();
            if (outer == null) {
                return;
            }
            outer.onSessionEnd();
        }
    }

    /**
     * Saves the completed snapshot, sends onCleared to each listener, then nulls pendingUndo so
     * later observer events stop filling it. Each caller invokes it only after isComplete returns
     * true.
     */
    private void finishUndoSave() {
        dataStore.saveDeviceSettings(pendingUndo);
        synchronized (listeners) {
            for (CalveZoListener listener : listeners) {
                listener.onCleared();
            }
        }

        pendingUndo = null;
    }

    /**
     * Sends the position as onPositionUpdated and the equalizer detail as onDetailSaved, each only
     * when present, then starts speaker position updates regardless.
     */
    private void notifyPositionChanges() {
        GainState state = dataStore.getSpeakerPosition();
        if (state != null) {
            notifyPositionInfo(state);
        }

        EqualizerState list = dataStore.getCalveZo();
        if (list != null) {
            notifyDetailInfo(list);
        }
        dataStore.startSpeakerPositionUpdates();
    }

    /**
     * Sends the listening enable state as onDetailChanged, then stops speaker position updates
     * whether or not anything was sent.
     */
    private void notifySubWooferChanges() {
        EnableMessage message = dataStore.getListeningEnable();
        if (message != null) {
            synchronized (listeners) {
                for (CalveZoListener listener : listeners) {
                    listener.onDetailChanged(message);
                }
            }
        }
        dataStore.stopSpeakerPositionUpdates();
    }

    /**
     * Sends the subwoofer preset when one is present, then pauses subwoofer updates.
     */
    private void notifySubWooferDetail() {
        SubWooferPreset preset = dataStore.getSubWooferPreset();
        if (preset != null) {
            notifySubWooferInfo(preset);
        }
        dataStore.pauseSubWoofer();
    }

    /**
     * Sends the subwoofer preset enable state as onDeviceChanged, then starts subwoofer preset
     * updates.
     */
    private void notifyDetailChanges() {
        EnableMessage message = dataStore.getSubWooferPresetEnable();
        if (message != null) {
            synchronized (listeners) {
                for (CalveZoListener listener : listeners) {
                    listener.onDeviceChanged(message);
                }
            }
        }
        dataStore.startSubWooferPresetUpdates();
    }

    /**
     * These three setters pass values straight to the store without notifying listeners; undo
     * sends its notifications separately after calling them.
     */
    public void applyCalveZoDetail(EqualizerState list) {
        dataStore.applyCalveZo(list);
    }

    public void applyCalveZo(GainState state) {
        dataStore.applySpeakerPosition(state);
    }

    public void applySubWooferPreset(SubWooferPreset preset) {
        dataStore.applySubWooferPreset(preset);
    }

    // リスナーの登録
    public void addListener(CalveZoListener listener) {
        // Duplicate adds are ignored. The notification loops iterate this list while holding its
        // lock, so a listener must not add or remove listeners from inside a callback, since that
        // would change the list mid-iteration.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Message 1 from tryLoadPosition sends the listening enable notice, which stops position
     * updates, then runs the position refresh, which restarts them. Message 2 from
     * tryLoadSubWoofer sends the preset enable state and starts preset updates, then sends the
     * preset and pauses them. Any other code returns false.
     */
    @Override
    public boolean handle(Message message) {
        switch (message.what) {
        case 1:
            // SpeakerPosition
            notifySubWooferChanges();
            notifyPositionChanges();
            break;
        case 2:
            notifyDetailChanges();
            notifySubWooferDetail();
            break;
        default:
            return false;
        }
        return true;
    }

    /**
     * True only when the stored layout has both speakers and subwoofers, but side effects occur
     * even on false. A layout with speakers but no subwoofers still queues message 1 before
     * returning false. With no speakers, the subwoofer check and message 2 are skipped.
     */
    public boolean canLoad(UniqueId id) {
        if (!tryLoadPosition(id)) {
            return false;
        }
        return tryLoadSubWoofer(id);
    }

    /**
     * Asks the store to delete the settings kept for currentDevice, which is null unless
     * startObserving has run.
     */
    public void loadDeviceState() {
        dataStore.deleteDeviceSettings(currentDevice);
    }

    /**
     * Reapplies the snapshot saved by finishUndoSave and notifies listeners directly. Any missing
     * required piece logs an error and stops, and a missing position or detail also skips the
     * subwoofer part.
     */
    public void undo() {
        DeviceSettings undo = dataStore.getDeviceSettings();
        if (undo == null) {
            DebugLog.error("UndoInformation is Null");
            return;
        }

        if (undo.hasPosition()) {
            GainState position = undo.getPosition();
            if (position == null) {
                DebugLog.error("CalveZoInformation of UndoInformation is Null");
                return;
            }

            EqualizerState detail = undo.getPositionDetail();
            if (detail == null) {
                DebugLog.error("CalveZoDetailInformation of UndoInformation is Null");
                return;
            }

            // A position type code of 5 restores through the equalizer detail, and any other code
            // restores the position. For example, a code of 3 calls only applyCalveZo(position),
            // yet both values are still sent to listeners.
            if (position.getType().getCode() != 5) {
                applyCalveZo(position);
            } else {
                applyCalveZoDetail(detail);
            }
            notifyPositionInfo(position);
            notifyDetailInfo(detail);
        }

        // Subwoofer restoration runs only when the snapshot recorded a subwoofer.
        if (!undo.hasSubWoofer()) {
            return;
        }
        SubWooferPreset preset = undo.getSubWoofer();
        if (preset == null) {
            DebugLog.error("SubWooferPresetInformation of UndoInformation is Null");
            return;
        }
        applySubWooferPreset(preset);
        notifySubWooferInfo(preset);
    }

    public SpeakerLayout getDeviceInfo(UniqueId id) {
        return dbHelper.loadCalveZo(id);
    }

    /**
     * True while the store holds a saved snapshot, the same value that undo requires.
     */
    public boolean hasUndoInfo() {
        return dataStore.getDeviceSettings() != null;
    }

    private boolean isObserving() {
        return observing;
    }

    /**
     * Replaces pendingUndo with an empty snapshot whose flags mark which parts to collect,
     * discarding any partly filled one. Each flag is true only for a non-null layout with a
     * non-empty list, so two speakers and no subwoofers give (true, false). With no currentDevice,
     * pendingUndo is left as it was.
     */
    private void updatePendingUndo() {
        if (currentDevice == null) {
            return;
        }
        SpeakerLayout si = dbHelper.loadCalveZo(currentDevice);
        boolean hasSpeakers = si != null && si.getSpeakers().size() != 0;
        boolean hasSubWoofer = si != null && si.getSubwoofers().size() != 0;
        pendingUndo = new DeviceSettings(hasSpeakers, hasSubWoofer);
    }

    /**
     * Starts a new snapshot and copies in whichever wanted values the store already has;
     * onPositionChanged, onDetailChanged and onSubWooferPresetChanged fill the rest later. It
     * relies on pendingUndo being non-null, which updatePendingUndo guarantees only when
     * currentDevice is set.
     */
    public void prepareUndo() {
        updatePendingUndo();

        GainState position = dataStore.getSpeakerPosition();
        if (position != null && pendingUndo.hasPosition()
                && pendingUndo.getPosition() == null) {
            pendingUndo.setPosition(position);
        }

        EqualizerState detail = dataStore.getCalveZo();
        if (detail != null && pendingUndo.hasPosition()
                && pendingUndo.getPositionDetail() == null) {
            pendingUndo.setPositionDetail(detail);
        }

        SubWooferPreset preset = dataStore.getSubWooferPreset();
        if (preset != null && pendingUndo.hasSubWoofer()
                && pendingUndo.getSubWoofer() == null) {
            pendingUndo.setSubWoofer(preset);
        }

        // When every wanted value was already available, the snapshot is saved immediately.
        if (pendingUndo.isComplete()) {
            finishUndoSave();
        }
    }

    private void notifyDetailInfo(EqualizerState list) {
        synchronized (listeners) {
            for (CalveZoListener listener : listeners) {
                listener.onDetailSaved(list);
            }
        }
    }

    private void notifyPositionInfo(GainState state) {
        synchronized (listeners) {
            for (CalveZoListener listener : listeners) {
                listener.onPositionUpdated(state);
            }
        }
    }

    private void notifySubWooferInfo(SubWooferPreset preset) {
        synchronized (listeners) {
            for (CalveZoListener listener : listeners) {
                listener.onSubWooferUpdated(preset);
            }
        }
    }

    void onSessionStart() {
        available = true;
    }

    /**
     * Runs after onPositionChanged in positionObserver. A null detail returns before touching
     * pendingUndo; otherwise an empty detail slot is filled and the snapshot is saved once
     * complete.
     */
    void onDetailChanged() {
        EqualizerState si = dataStore.getCalveZo();
        if (si == null) {
            return;
        }

        notifyDetailInfo(si);
        if (pendingUndo != null) {
            if (pendingUndo.hasPosition() && pendingUndo.getPositionDetail() == null) {
                pendingUndo.setPositionDetail(si);
            }
            if (pendingUndo.isComplete()) {
                finishUndoSave();
            }
        }

    }

    /**
     * Sends the listening enable state as onDetailUpdated, and nothing when it is absent.
     */
    void onDetailUpdated() {
        EnableMessage message = dataStore.getListeningEnable();
        if (message == null) {
            return;
        }
        synchronized (listeners) {
            for (CalveZoListener listener : listeners) {
                listener.onDetailUpdated(message);
            }
        }
    }

    /**
     * Only an empty position slot is filled, so the first position seen after prepareUndo is kept
     * and later changes do not overwrite it.
     */
    void onPositionChanged() {
        GainState state = dataStore.getSpeakerPosition();
        if (state == null) {
            return;
        }

        notifyPositionInfo(state);

        if (pendingUndo != null) {
            if (pendingUndo.hasPosition() && pendingUndo.getPosition() == null) {
                pendingUndo.setPosition(state);
            }
            if (pendingUndo.isComplete()) {
                finishUndoSave();
            }
        }
    }

    /**
     * Sends the preset enable state as onLoaded; unlike the preset handler, it leaves pendingUndo
     * alone.
     */
    void onSubWooferChanged() {
        EnableMessage state = dataStore.getSubWooferPresetEnable();
        if (state == null) {
            return;
        }

        synchronized (listeners) {
            for (CalveZoListener listener : listeners) {
                listener.onLoaded(state);
            }
        }
    }

    /**
     * Sends the preset and fills the subwoofer slot of pendingUndo, with the same first-value-wins
     * rule as onPositionChanged.
     */
    void onSubWooferPresetChanged() {
        SubWooferPreset info = dataStore.getSubWooferPreset();
        if (info == null) {
            return;
        }

        notifySubWooferInfo(info);
        if (pendingUndo != null) {
            if (pendingUndo.hasSubWoofer() && pendingUndo.getSubWoofer() == null) {
                pendingUndo.setSubWoofer(info);
            }
            if (pendingUndo.isComplete()) {
                finishUndoSave();
            }
        }
    }

    void onSessionEnd() {
        available = false;
    }

    /**
     * Queues an empty message carrying the given code for handle.
     */
    private void sendMessage(int what) {
        messageHandler.sendEmptyMessage(what);
    }

    /**
     * Nulls the fields and does not unregister the observers, so call stopObserving first; after
     * release, its resolver and handler are null.
     */
    public void release() {
        listeners.clear();
        dbHelper.close();
        dbHelper.releaseContext();
        dataStore.releaseResources();

        listeners = null;
        dbHelper = null;
        dataStore = null;
        contentResolver = null;
        messageHandler = null;
    }

    // リスナーの解除
    public void removeListener(CalveZoListener listener) {
        // Removing a listener that is absent is a no-op.
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Returns false without posting when no layout is stored or the layout lists no speakers.
     * Otherwise it queues message 1 and returns true before the refresh runs.
     */
    public boolean tryLoadPosition(UniqueId id) {
        SpeakerLayout resultInfo = dbHelper.loadCalveZo(id);
        if (resultInfo == null || resultInfo.getSpeakers().size() == 0) {
            return false;
        }

        sendMessage(1);
        return true;
    }

    /**
     * Applies the same check to the subwoofer list; success queues message 2.
     */
    public boolean tryLoadSubWoofer(UniqueId id) {
        SpeakerLayout resultInfo = dbHelper.loadCalveZo(id);
        if (resultInfo == null || resultInfo.getSubwoofers().size() == 0) {
            return false;
        }

        sendMessage(2);
        return true;
    }

    /**
     * Records the device and attaches the store before the resolver check, so both happen even
     * when registration is skipped and observing stays false. All four URIs are registered with
     * descendant notification on.
     */
    public void startObserving(UniqueId deviceRef) {
        currentDevice = deviceRef;
        dataStore.attach(deviceRef);

        if (contentResolver == null) {
            DebugLog.error("ContentResolver NULL");
            return;
        }

        contentResolver.registerContentObserver(
                CalveZoContentProvider.informationUri, true,
                positionObserver);
        contentResolver.registerContentObserver(
                CalveZoContentProvider.statusUri, true,
                positionDetailObserver);
        contentResolver.registerContentObserver(
                SubWooferPresetContentProvider.informationUri, true, subWooferObserver);
        contentResolver.registerContentObserver(
                SubWooferPresetContentProvider.statusUri, true, subWooferDetailObserver);
        observing = true;
    }

    /**
     * Turns observing off first so queued change callbacks are ignored, and drops pending load
     * messages. Clearing currentDevice means prepareUndo no longer rebuilds the snapshot.
     */
    public void stopObserving() {
        observing = false;
        dataStore.dispose();

        contentResolver.unregisterContentObserver(positionObserver);
        contentResolver.unregisterContentObserver(positionDetailObserver);
        contentResolver.unregisterContentObserver(subWooferObserver);
        contentResolver.unregisterContentObserver(subWooferDetailObserver);
        messageHandler.removeCallbacksAndMessages(null);

        currentDevice = null;
    }

}
