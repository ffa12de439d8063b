/*
 * Keeps registered FaderBalanceListener objects informed of a device's fader/balance values and
 * enable state, which it reads from a DeviceInformationManager. Updates arrive in two ways. After
 * startObserving, two ContentObservers push onInfoChanged and onStateChanged as the provider's
 * information and status URIs change. Separately, requestLoad posts message 1, and the handler
 * later sends onLoaded and then onInfoChanged. Every notification loop walks the listener list
 * while holding the list's own lock. The expected order is construct, startObserving, then
 * stopObserving before release, because release nulls the resolver and handler that stopObserving
 * uses.
 */
package app.fader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draratro.songpal.ev.app.information.FaderBalanceContentProvider;

import app.device.ModeListener;
import app.device.VolumeController;
import app.device2.UniqueId;
import app.device3.DeviceInformationManager;
import app.device3.EnableMessage;
import app.device3.FaderBalance;
import app.log.DebugLog;
import app.speaker.FaderBalanceInfo;
import app.speaker.SpeakerSettingsStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Manages Fader/Balance state and information.
 */
public class FaderBalanceManager {
    /**
     * Handles message 1 on the looper of the thread that built the manager. It holds the manager
     * only weakly, so a queued message does not keep the manager alive, and messages that arrive
     * after it is collected are ignored.
     */
    private static class MessageHandler extends Handler {
        WeakReference<FaderBalanceManager> outerRef;

        public MessageHandler(FaderBalanceManager outer) {
            super();
            outerRef = new WeakReference<FaderBalanceManager>(outer);
        }

        private FaderBalanceManager getOuter() {
            return outerRef.get();
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 1 && getOuter()!= null) {
                getOuter().notifyStateListeners();
                getOuter().notifyInfoListeners();
            }
            super.handleMessage(message);
        }
    }
    
    private MessageHandler messageHandler;

    /**
     * Registered listeners, kept without duplicates; the list is also the lock held by add, remove
     * and each notification loop.
     */
    private ArrayList<FaderBalanceListener> listeners;

    private DeviceInformationManager dataStore;
    private SpeakerSettingsStore dbHelper;

    private ContentResolver contentResolver;
    private ContentObserver observerOne;

    private ContentObserver observerTwo;
    
    private VolumeController featureChecker;
    /**
     * Mirrors the VolumeController connection: isConnected seeds it in the constructor and
     * AvailabilityCallback flips it afterwards.
     */
    private boolean available = false;

    /**
     * True only between a completed startObserving and stopObserving; the observers drop change
     * events while it is false.
     */
    private boolean observing = false;
    
    public static FaderBalanceManager create(Context context) {
        return new FaderBalanceManager(context);
    }

    /**
     * Throws IllegalArgumentException for a null context and opens the settings store at once,
     * which release closes. The observers are bound to Looper.myLooper(), so construct the manager
     * on a thread that has a Looper; their callbacks then run on that thread.
     */
    public FaderBalanceManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        messageHandler = new MessageHandler(this);
        listeners = new ArrayList();

        dataStore = new DeviceInformationManager(context);
        dbHelper = new SpeakerSettingsStore(context);
        dbHelper.open();

        contentResolver = context.getContentResolver();

        // Fires on changes under the information URI and forwards them as onInfoChanged, but only
        // while observing.
        observerOne = new ContentObserver(new Handler(Looper.myLooper())) {
            public void onChange(boolean selfChange) {
                if (isObserving()) {
                    notifyInfoChanged();
                }
                super.onChange(selfChange);
            }
        };

        // Fires on changes under the status URI and forwards them as onStateChanged, but only
        // while observing.
        observerTwo = new ContentObserver(new Handler(Looper.myLooper())) {
            public void onChange(boolean selfChange) {
                if (isObserving()) {
                    notifyChanged();
                }
                super.onChange(selfChange);
            }
        };

        // isConnected supplies the starting value before any connect or disconnect callback
        // arrives.
        featureChecker = new VolumeController(new AvailabilityCallback(this));
        if (featureChecker.isConnected()) {
            available = true;
        } else {
            available = false;
        }

    }
    
    private boolean isObserving() {
        return observing;
    }

    private void sendMessage(int what) {
        messageHandler.obtainMessage(what).sendToTarget();
    }
    
    /**
     * Holds the manager weakly so the VolumeController does not keep it alive; events that arrive
     * after the manager is collected are dropped.
     */
    private static class AvailabilityCallback extends ModeListener {
        private WeakReference<FaderBalanceManager> outerRef;

        public AvailabilityCallback(FaderBalanceManager outer) {
            outerRef = new WeakReference<FaderBalanceManager>(outer);
        }

        private void setAvailable(boolean value) {
            FaderBalanceManager outer = outerRef.get();
            if (outer != null) {
                outer.available = value;
            }
        }

        @Override
        public void onConnected() {
            setAvailable(true);
        }

        @Override
        public void onDisconnected() {
            setAvailable(false);
        }
    }

    /**
     * Sends the current FaderBalance as onInfoChanged when one is present, then calls
     * pauseFaderBalance even when nothing was sent.
     */
    private void notifyInfoListeners() {
        FaderBalance info = dataStore.getFaderBalance();
        if (info != null) {
            synchronized (listeners) {
                for (FaderBalanceListener listener : listeners) {
                    listener.onInfoChanged(info);
                }
            }
        }
        dataStore.pauseFaderBalance();
    }

    /**
     * Sends the current enable state as onLoaded rather than onStateChanged when present, then
     * calls resumeFaderBalance whatever the result.
     */
    private void notifyStateListeners() {
        EnableMessage state = dataStore.getFaderBalanceEnable();
        if (state != null) {
            synchronized (listeners) {
                for (FaderBalanceListener listener : listeners) {
                    listener.onLoaded(state);
                }
            }
        }
        dataStore.resumeFaderBalance();
    }

    // リスナーの登録
    public void addListener(FaderBalanceListener listener) {
        // Adding a listener that is already present is a no-op, so each listener receives each
        // event once.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Reads the stored fader/balance record for id from the settings store; requestLoad treats a
     * null result as no record.
     */
    public FaderBalanceInfo findInformation(UniqueId id) {
        return dbHelper.loadFaderBalance(id);
    }

    /**
     * Called by observerTwo on status changes; pushes the current enable state as onStateChanged
     * and sends nothing when the store has none.
     */
    public void notifyChanged() {
        EnableMessage message = dataStore.getFaderBalanceEnable();
        if (message == null) {
            return;
        }
        synchronized (listeners) {
            for (FaderBalanceListener listener : listeners) {
                listener.onStateChanged(message);
            }
        }

    }

    /**
     * Called by observerOne; a null value sends nothing. Unlike notifyInfoListeners, it leaves the
     * pause state untouched.
     */
    public void notifyInfoChanged() {
        FaderBalance message = dataStore.getFaderBalance();
        if (message == null) {
            return;
        }
        synchronized (listeners) {
            for (FaderBalanceListener listener : listeners) {
                listener.onInfoChanged(message);
            }
        }
    }

    /**
     * Nulls the fields, so any later call on this manager, stopObserving included, fails with
     * NullPointerException. Release does not unregister the observers, so stop observing first.
     */
    public void release() {
        listeners.clear();
        dataStore.releaseResources();
        dbHelper.close();
        dbHelper.releaseContext();
        
        listeners = null;
        contentResolver = null;
        dataStore = null;
        dbHelper = null;
        messageHandler = null;
    }

    // リスナーの解除
    public void removeListener(FaderBalanceListener listener) {
        // Removing a listener that is absent is a no-op.
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Returns false and posts nothing when no record is stored for id. Otherwise it queues message
     * 1 and returns true at once; the handler sends onLoaded and onInfoChanged later, on its
     * looper thread.
     */
    public boolean requestLoad(UniqueId id) {
        if (dbHelper.loadFaderBalance(id) == null) {
            return false;
        }
        sendMessage(1);
        return true;
    }

    /**
     * Attaches the store to deviceRef before the resolver check, so the attach happens even when
     * registration is skipped and observing stays false. Both URIs are registered with descendant
     * notification on.
     */
    public void startObserving(UniqueId deviceRef) {
        dataStore.attach(deviceRef);

        if (contentResolver == null) {
            DebugLog.error("ContentResolver NULL");
            return;
        }
        contentResolver.registerContentObserver(
                FaderBalanceContentProvider.informationUri, true, observerOne);
        contentResolver.registerContentObserver(
                FaderBalanceContentProvider.statusUri, true, observerTwo);
        observing = true;
    }
    
    /**
     * Clears observing first so that change callbacks still queued are ignored, and drops queued
     * load messages so that no notification follows the stop.
     */
    public void stopObserving() {
        observing = false;
        dataStore.dispose();
        
        contentResolver.unregisterContentObserver(observerOne);
        contentResolver.unregisterContentObserver(observerTwo);

        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Rejects null with IllegalArgumentException and hands the value to the store; this method
     * itself notifies no listener.
     */
    public void updateInfo(FaderBalance balance) {
        if (balance == null) {
            throw new IllegalArgumentException();
        }

        dataStore.applyFaderBalance(balance);
    }
}
