/*
 * Keeps sub-woofer listeners informed from two sources. One is a load requested through
 * requestLoad, which posts message 1 to a handler that reports the stored status and volume. The
 * other is a pair of content observers on SubWooferContentProvider's information and status URIs,
 * active between startObserving and stopObserving. Values come from a DeviceInformationManager,
 * and capabilities come from an opened SpeakerSettingsStore. The expected order is construction,
 * startObserving, then requestLoad or updateInfo as needed, stopObserving, and finally release.
 */
package app.volume;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draratro.songpal.ev.app.information.SubWooferContentProvider;

import app.device2.UniqueId;
import app.device3.DeviceInformationManager;
import app.device3.EnableMessage;
import app.device3.FilterConfig;
import app.speaker.SpeakerSettingsStore;
import app.speaker.VolumeSetting;

import java.util.ArrayList;

/**
 * Manages the sub-woofer volume and its status, as FaderBalanceManager does fader and balance.
 */
public class BalanceController {
    /**
     * Runs on the looper of the thread that built the controller; the null check on listeners
     * keeps a message still queued after release from touching the cleared list.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1 && listeners != null) {
                notifyStateListeners();
                notifyInfoListeners();
            }
        }
    };
    private ArrayList<BalanceListener> listeners = new ArrayList<>();
    private DeviceInformationManager dataStore;
    private SpeakerSettingsStore dbHelper;
    private ContentResolver contentResolver;
    /**
     * Cleared first in stopObserving, so an onChange already queued on an observer's handler is
     * dropped rather than reported.
     */
    private boolean observing = false;

    /**
     * An information change reports only the stored volume, unlike a requested load, which also
     * calls stopSubWooferPresetUpdates.
     */
    private final ContentObserver infoObserver = new ContentObserver(new Handler(Looper.myLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            if (observing) {
                notifyInfoChanged();
            }
        }
    };

    private final ContentObserver statusObserver = new ContentObserver(new Handler(Looper.myLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            if (observing) {
                notifyChanged();
            }
        }
    };

    public static BalanceController create(Context context) {
        return new BalanceController(context);
    }

    public BalanceController(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        dataStore = new DeviceInformationManager(context);
        dbHelper = new SpeakerSettingsStore(context);
        // Opened here and closed only by release, so findInformation and requestLoad work from
        // construction until release.
        dbHelper.open();
        contentResolver = context.getContentResolver();
    }

    /** Reports the stored volume, then asks the device for its volume. */
    private void notifyInfoListeners() {
        notifyInfoChanged();
        dataStore.stopSubWooferPresetUpdates();
    }

    /** Reports the stored status, then asks the device for its status. */
    private void notifyStateListeners() {
        EnableMessage state = dataStore.getSubWooferEnable();
        if (state != null) {
            // Iterating a copy lets a listener add or remove listeners inside the callback without
            // a ConcurrentModificationException.
            for (BalanceListener listener : new ArrayList<>(listeners)) {
                listener.onLoaded(state);
            }
        }
        dataStore.resumeSubWoofer();
    }

    private void notifyInfoChanged() {
        FilterConfig config = dataStore.getSubWoofer();
        if (config != null) {
            for (BalanceListener listener : new ArrayList<>(listeners)) {
                listener.onInfoChanged(config);
            }
        }
    }

    private void notifyChanged() {
        EnableMessage state = dataStore.getSubWooferEnable();
        if (state != null) {
            for (BalanceListener listener : new ArrayList<>(listeners)) {
                listener.onStateChanged(state);
            }
        }
    }

    public void addListener(BalanceListener listener) {
        // Duplicates are detected with equals, so a listener added twice is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BalanceListener listener) {
        listeners.remove(listener);
    }

    /** The sub-woofer volume capability stored for the device. */
    public VolumeSetting findInformation(UniqueId id) {
        return dbHelper.loadBalance(id);
    }

    /**
     * Returns false when no capability is stored for id; otherwise listeners are notified later on
     * the handler's thread.
     */
    public boolean requestLoad(UniqueId id) {
        // The capability is read only to test that it is present; the status and volume reported
        // later come from dataStore.
        if (dbHelper.loadBalance(id) == null) {
            return false;
        }
        // With a stored capability this returns true at once; later the handler calls onLoaded and
        // then onInfoChanged on each listener, each only when dataStore has a value.
        handler.sendEmptyMessage(1);
        return true;
    }

    public void startObserving(UniqueId device) {
        dataStore.attach(device);
        contentResolver.registerContentObserver(SubWooferContentProvider.informationUri, true, infoObserver);
        contentResolver.registerContentObserver(SubWooferContentProvider.statusUri, true, statusObserver);
        observing = true;
    }

    public void stopObserving() {
        observing = false;
        dataStore.dispose();
        contentResolver.unregisterContentObserver(infoObserver);
        contentResolver.unregisterContentObserver(statusObserver);
        // Drops a pending load message, so no onLoaded follows stopObserving.
        handler.removeCallbacksAndMessages(null);
    }

    /** Sends the volume to the device. */
    public void updateInfo(FilterConfig config) {
        if (config == null) {
            throw new IllegalArgumentException();
        }
        dataStore.applySubWoofer(config);
    }

    /** Call once and last, after stopObserving. */
    public void release() {
        listeners.clear();
        dataStore.releaseResources();
        dbHelper.close();
        dbHelper.releaseContext();
        // After this the stores and resolver are null, so further calls such as requestLoad or
        // stopObserving throw NullPointerException.
        listeners = null;
        contentResolver = null;
        dataStore = null;
        dbHelper = null;
    }
}
