/*
 * Mediates between a UI and the device-information store for one device's listening-position
 * (speaker and detail) settings, subwoofer presets and their status. start registers four content
 * observers; while started, each change read back from DeviceInformationManager is passed on to
 * registered CalveZoListener instances, and the req* methods queue handler messages that push
 * cached values and trigger syncs. Writes go straight to DeviceInformationManager. An undo
 * snapshot is built in mTmpUndoInformation from cached values and later observer callbacks, then
 * stored once complete. Calls are expected in the order construct, start, stop, recycle.
 */
package com.draratro.songpal.ev.app.function.calvezo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.ev.app.capability.DeviceCapabilityManager;
import com.draratro.songpal.ev.app.capability.CalveZoFunctionCapability;
import com.draratro.songpal.ev.app.client.CalveZoCommunicationClient;
import com.draratro.songpal.ev.app.client.CalveZoReceiver;
import com.draratro.songpal.ev.app.history.UniqueID;
import com.draratro.songpal.ev.app.information.DeviceInformationManager;
import com.draratro.songpal.ev.app.information.CalveZoContentProvider;
import com.draratro.songpal.ev.app.information.CalveZoDetailInformation;
import com.draratro.songpal.ev.app.information.CalveZoInformation;
import com.draratro.songpal.ev.app.information.StatusInformation;
import com.draratro.songpal.ev.app.information.SubWooferPresetContentProvider;
import com.draratro.songpal.ev.app.information.SubWooferPresetInformation;
import com.draratro.songpal.ev.app.information.UndoInformation;
import com.draratro.songpal.ev.util.TLog;
import com.draratro.songpal.ev.util.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CalveZoFunctionController implements WeakHandler.WeakHandlerInterface {
    private DeviceCapabilityManager mDevCapMan;

    private DeviceInformationManager mDevInfoMan;

    /**
     * Registered listeners without duplicates; every add, remove and notification loop locks on
     * this list.
     */
    private ArrayList<CalveZoListener> mListener;

    private ContentResolver mContentResolver;

    /**
     * Fires on listening-position information changes and passes both the speaker value and the
     * detail value on to listeners.
     */
    private ContentObserver mCalveZoInfoObserver;


    private ContentObserver mCalveZoStatusObserver;


    private ContentObserver mSubWooferPresetInfoObserver;


    private ContentObserver mSubWooferPresetStatusObserver;

    /**
     * Undo snapshot being built; null when none is pending. Each slot keeps the first value seen,
     * and once the snapshot reports it has what it needs it is stored and reset to null.
     */
    private @Nullable UndoInformation mTmpUndoInformation;

    private CalveZoCommunicationClient mClient;
    /**
     * Binding state of mClient, seeded at construction and then updated through the receiver's
     * onBind and onUnbind callbacks.
     */
    private boolean mBound = false;
    /**
     * Set only by start once observers are registered and cleared by stop; observer callbacks
     * ignore changes while it is false.
     */
    private boolean mStarted = false;

    /**
     * Device given to start and cleared by stop; snapshot building and undo deletion use it.
     */
    private @Nullable UniqueID mUniqueID;

    private WeakHandler mHandler;

    /**
     * Handler message codes, sent as Message.what by post and dispatched in onHandleMessage.
     */
    private static final int GET_LISTENING_POSITION_INFORMATION = 1;
    private static final int GET_SUBWOOFER_PRESET_INFORMATION = 2;

    @IntDef({
            GET_LISTENING_POSITION_INFORMATION,
            GET_SUBWOOFER_PRESET_INFORMATION,
    })
    private @interface EventType {};

    public CalveZoFunctionController(Context context) {
        // A null context is rejected at once, before any manager is created.
        if(context == null) {
            throw new IllegalArgumentException();
        }

        mHandler = new WeakHandler(this);
        mListener = new ArrayList<>();

        mDevInfoMan = new DeviceInformationManager(context);

        mDevCapMan = new DeviceCapabilityManager(context);
        mDevCapMan.initialize();

        mContentResolver = context.getContentResolver();
        // Each observer gets a Handler made here, so onChange runs on the looper of the thread
        // that constructs the controller, and that thread must have a looper.
        mCalveZoInfoObserver = new ContentObserver(new Handler()) {
            @Override

            public void onChange(boolean selfChange) {
                // Both the speaker and detail values are pushed because they share this one
                // observed key.
                if(isStarted()) {
                    onNotifyCalveZoValueChanged();
                    onNotifyCalveZoDetailValueChanged();
                }
                super.onChange(selfChange);
            }
        };
        mCalveZoStatusObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if(isStarted()) {
                    onNotifyCalveZoStatusChanged();
                }
                super.onChange(selfChange);
            }
        };

        mSubWooferPresetInfoObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if(isStarted()) {
                    onNotifySubWooferPresetValueChanged();
                }
                super.onChange(selfChange);
            }
        };

        mSubWooferPresetStatusObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if(isStarted()) {
                    onNotifySubWooferPresetStatusChanged();
                }
                super.onChange(selfChange);
            }
        };

        // The receiver holds this controller only weakly, so the client holding the receiver does
        // not keep the controller reachable.
        CalveZoReceiver receiver = new CalveZoEventReceiver(this);
        mClient = new CalveZoCommunicationClient(receiver);
        mBound = mClient.isClientBinded();

        mTmpUndoInformation = null;
    }

    @NonNull
    public static CalveZoFunctionController getInstance(Context context) {
        return new CalveZoFunctionController(context);
    }

    /**
     * Releases the managers and drops references. Call it after stop, because stop uses
     * mContentResolver and mHandler, which are nulled here; after this the controller cannot be
     * used again.
     */
    public void recycle() {
        mListener.clear();
        mDevCapMan.finish();
        mDevCapMan.recycle();
        mDevInfoMan.recycle();

        mListener = null;
        mContentResolver = null;
        mDevInfoMan = null;
        mDevCapMan = null;
        mHandler = null;
    }

    /**
     * Binds the information manager to the device and registers all four observers with
     * notifyForDescendants true, so changes under each key's child URIs also fire. If the resolver
     * is missing, only an error is logged and mStarted stays false, so no change is passed on.
     */
    public void start(@NonNull UniqueID uniqueID) {
        mUniqueID = uniqueID;
        mDevInfoMan.initialize(uniqueID);

        if (mContentResolver == null) {
            TLog.e("ContentResolver NULL");
        } else {
            mContentResolver.registerContentObserver(
                    CalveZoContentProvider.INFORMATION_KEY_TYPE_LISTENING_POSITION_INFORMATION
                    , true
                    , mCalveZoInfoObserver
            );

            mContentResolver.registerContentObserver(
                    CalveZoContentProvider.INFORMATION_KEY_TYPE_LISTENING_POSITION_STATUS
                    , true
                    , mCalveZoStatusObserver
            );
            mContentResolver.registerContentObserver(
                    SubWooferPresetContentProvider.INFORMATION_KEY_TYPE_SUBWOOFER_PRESET_INFORMATION
                    , true
                    , mSubWooferPresetInfoObserver
            );
            mContentResolver.registerContentObserver(
                    SubWooferPresetContentProvider.INFORMATION_KEY_TYPE_SUBWOOFER_PRESET_STATUS
                    , true
                    , mSubWooferPresetStatusObserver
            );
            mStarted = true;
        }
    }

    /**
     * Clears mStarted first so observer callbacks still queued are ignored, then unregisters the
     * observers and asks mHandler to drop all pending messages, which discards queued req*
     * requests.
     */
    public void stop() {
        mStarted = false;
        mDevInfoMan.finish();
        mContentResolver.unregisterContentObserver(mCalveZoInfoObserver);
        mContentResolver.unregisterContentObserver(mCalveZoStatusObserver);
        mContentResolver.unregisterContentObserver(mSubWooferPresetInfoObserver);
        mContentResolver.unregisterContentObserver(mSubWooferPresetStatusObserver);

        mHandler.removeCallbacksAndMessages(null);
        mUniqueID = null;
    }

    /**
     * Adding a listener that is already present does nothing.
     */
    public void addOnValueChangeListener(@NonNull CalveZoListener listener) {
        synchronized (mListener) {
            if (!mListener.contains(listener)) {
                mListener.add(listener);
            }
        }
    }

    public void removeOnValueChangeListener(@NonNull CalveZoListener listener) {
        synchronized (mListener) {
            if (mListener.contains(listener)) {
                mListener.remove(listener);
            }
        }
    }

    /**
     * Writes through mDevInfoMan only; neither listeners nor the undo snapshot are touched here.
     */
    public void updateCalveZoSpeakerValue(@NonNull CalveZoInformation calveZoInformation) {
        mDevInfoMan.updateCalveZoInformation(calveZoInformation);
    }

    public void updateCalveZoSubWooferValue(@NonNull SubWooferPresetInformation subWooferPresetInformation) {
        mDevInfoMan.updateCalveZoSubWooferInformation(subWooferPresetInformation);
    }

    public void updateCalveZoSpeakerDetailValue(@NonNull CalveZoDetailInformation detailInformation) {
        mDevInfoMan.updateCalveZoDetailInformation(detailInformation);
    }


    @Nullable
    public CalveZoFunctionCapability getCalveZoCapability(@NonNull UniqueID uniqueID) {
        return mDevCapMan.getCalveZoFunctionCapability(uniqueID);
    }
    /**
     * Short-circuit &&: if the speaker request fails, the subwoofer request is never made. For
     * example, a capability with no speaker position types but two subwoofer presets returns false
     * and posts nothing.
     */
    public boolean reqGetAllCalveZoInformation(@NonNull UniqueID uniqueID) {
        return (reqGetCalveZoSpeakerInformation(uniqueID) && reqGetCalveZoSubWooferInformation(uniqueID));

    }
    /**
     * Succeeds only when the device's capability lists at least one speaker position type; then a
     * GET_LISTENING_POSITION_INFORMATION message is queued and true is returned, and the data
     * reaches listeners later.
     */
    public boolean reqGetCalveZoSpeakerInformation(@NonNull UniqueID uniqueID) {

        CalveZoFunctionCapability cap = mDevCapMan.getCalveZoFunctionCapability(uniqueID);
        if (cap == null || cap.getSpeakerPositionType().size() == 0) {
            return false;
        }

        post(GET_LISTENING_POSITION_INFORMATION);
        return true;
    }
    /**
     * Succeeds only when the capability lists at least one subwoofer preset; a null capability or
     * an empty list returns false without posting.
     */
    public boolean reqGetCalveZoSubWooferInformation(@NonNull UniqueID uniqueID) {
        boolean isSupported;
        CalveZoFunctionCapability cap = mDevCapMan.getCalveZoFunctionCapability(uniqueID);
        if (cap == null || cap.getSubWooferPositionPresets().size() == 0) {
            isSupported = false;
        } else {
            isSupported = true;
            post(GET_SUBWOOFER_PRESET_INFORMATION);
        }
        return isSupported;
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case GET_LISTENING_POSITION_INFORMATION:
                updateLatestCalveZoStatusInformation();
                updateLatestCalveZoPresetAndDetailInformation();
                break;
            case GET_SUBWOOFER_PRESET_INFORMATION:
                updateLatestSubWooferPresetStatusInformation();
                updateLatestSubWooferPresetInformation();
                break;
            default:
                return false;
        }
        return true;
    }
    @Nullable
    public CalveZoInformation getCalveZoInformation() {
        CalveZoInformation info =  mDevInfoMan.getCalveZoInformation();
        if(info == null) {
            mDevInfoMan.syncCalveZoInformation();
        }
        return info;
    }
    @Nullable
    public SubWooferPresetInformation getSubWooferPresetInformation() {
        SubWooferPresetInformation info = mDevInfoMan.getSubWooferPresetInformation();
        if(info == null) {
            mDevInfoMan.syncSubWooferPresetInformation();
        }
        return info;
    }

    @Nullable
    public StatusInformation getSubWooferPresetStatusInformation() {
        StatusInformation information = mDevInfoMan.getSubWooferPresetStatusInformation();
        if (information == null) {
            mDevInfoMan.syncSubWooferPresetStatusInformation();
        }
        return information;
    }

    @Nullable
    public CalveZoDetailInformation getCalveZoDetailInformation() {
        CalveZoDetailInformation info = mDevInfoMan.getCalveZoDetailInformation();

        if(info == null) {
            mDevInfoMan.syncCalveZoInformation();
        }
        return info;
    }




    @Nullable
    public StatusInformation getCalveZoStatusInformation() {
        StatusInformation information = mDevInfoMan.getCalveZoStatusInformation();
        if (information == null) {

            mDevInfoMan.syncCalveZoStatusInformation();
        }
        return information;
    }


    /**
     * Starts an undo snapshot of the current values. makeUndoInformation sets which slots apply
     * from the device capability, and each applicable slot is filled from the cache if a value is
     * present. If the snapshot is already complete it is stored now; otherwise the
     * onNotify*ValueChanged methods fill the rest as changes arrive. Call start first, since the
     * snapshot is built only while mUniqueID is set.
     */
    public void memorizeUndoInformationRequest() {
        makeUndoInformation();

        CalveZoInformation calveZoInformation = mDevInfoMan.getCalveZoInformation();
        if (calveZoInformation != null) {
            if(mTmpUndoInformation.isSupportCalveZo()){
                if(mTmpUndoInformation.getUndoCalveZoInformation() == null){
                    mTmpUndoInformation.setUndoCalveZoInformation(calveZoInformation);
                }
            }
        }

        CalveZoDetailInformation calveZoDetailInformation = mDevInfoMan.getCalveZoDetailInformation();
        if(calveZoDetailInformation != null){
            if(mTmpUndoInformation.isSupportCalveZo()){
                if(mTmpUndoInformation.getUndoCalveZoDetailInformation() == null){
                    mTmpUndoInformation.setUndoCalveZoDetailInformation(calveZoDetailInformation);
                }
            }
        }

        SubWooferPresetInformation subWooferPresetInformation = mDevInfoMan.getSubWooferPresetInformation();
        if (subWooferPresetInformation != null) {
            if (mTmpUndoInformation.isSupportSubWooferPreset()) {
                if (mTmpUndoInformation.getUndoSubWooferPresetInformation() == null) {
                    mTmpUndoInformation.setUndoSubWooferPresetInformation(subWooferPresetInformation);
                }
            }
        }

        if(mTmpUndoInformation.hasNecessaryUndoInformation()) {
            undoPreparationComplete();
        }
    }

    /**
     * True once a snapshot has been stored with the manager, which undoPreparationComplete does.
     */
    public boolean isCompletedUndoRegistration() {
        UndoInformation undoInformation = mDevInfoMan.getUndoInformation();
        return undoInformation != null;
    }

    @Nullable
    public void doUndo() {
        UndoInformation undoInformation = mDevInfoMan.getUndoInformation();
        if(undoInformation == null) {
            TLog.e("UndoInformation is Null");
            return;
        }
        if(undoInformation.isSupportCalveZo()) {
            CalveZoInformation undoCalveZoInformation = undoInformation.getUndoCalveZoInformation();
            if(undoCalveZoInformation == null) {
                TLog.e("CalveZoInformation of UndoInformation is Null");
                return;
            }

            CalveZoDetailInformation undoCalveZoDetailInformation = undoInformation.getUndoCalveZoDetailInformation();
            if(undoCalveZoDetailInformation == null) {
                TLog.e("CalveZoDetailInformation of UndoInformation is Null");
                return;
            }

            // Preset type 5 is restored from the detail information
            if(undoCalveZoInformation.getSpeakerPositionPreset().getPresetType() != 5) {
                // With a stored preset type of 3, for example, the speaker value is written and
                // the detail value is not.
                updateCalveZoSpeakerValue(undoCalveZoInformation);
            }
            else {
                updateCalveZoSpeakerDetailValue(undoCalveZoDetailInformation);
            }

            // Listeners get both restored values, whichever one was written.
            notifyCalveZoInformation(undoCalveZoInformation);
            notifyCalveZoDetailInformation(undoCalveZoDetailInformation);
        }
        if (undoInformation.isSupportSubWooferPreset()) {
            SubWooferPresetInformation undoSubWooferPresetInformation = undoInformation.getUndoSubWooferPresetInformation();
            if (undoSubWooferPresetInformation == null) {
                TLog.e("SubWooferPresetInformation of UndoInformation is Null");
                return;
            }

            updateCalveZoSubWooferValue(undoSubWooferPresetInformation);
            notifySubWooferPresetInformation(undoSubWooferPresetInformation);
        }
    }

    /**
     * Builds a new empty snapshot with support flags taken from the capability: a slot is needed
     * only if the capability lists at least one entry, and a null capability needs neither.
     * Nothing is built while mUniqueID is null.
     */
    private void makeUndoInformation() {
        if(mUniqueID != null) {
            boolean supportSpeakerPosition = false;
            boolean supportSWPreset = false;
            CalveZoFunctionCapability cap = mDevCapMan.getCalveZoFunctionCapability(mUniqueID);
            if(cap != null && cap.getSpeakerPositionType().size() != 0) {
                supportSpeakerPosition = true;
            }
            if(cap != null && cap.getSubWooferPositionPresets().size() != 0) {
                supportSWPreset = true;
            }
            mTmpUndoInformation = new UndoInformation(supportSpeakerPosition, supportSWPreset);
        }
    }

    /**
     * Deletes the stored snapshot for the device given to start.
     */
    public void deleteUndoInformation() {
        mDevInfoMan.deleteUndoInformation(mUniqueID);
    }

    /**
     * Hands the snapshot to the manager, tells every listener, and clears the pending snapshot so
     * later changes are not captured into it.
     */
    private void undoPreparationComplete() {
        mDevInfoMan.memorizeUndoInformation(mTmpUndoInformation);
        synchronized (mListener) {
            for(CalveZoListener listener : mListener) {
                listener.notifyMemorizeUndoInformationComplete();
            }
        }
        mTmpUndoInformation = null;
    }

    /**
     * Pushes whatever is cached now, then asks for a sync of the speaker information.
     */
    private void updateLatestCalveZoPresetAndDetailInformation() {

        CalveZoInformation info = mDevInfoMan.getCalveZoInformation();
        if (info != null) {
            notifyCalveZoInformation(info);
        }

        CalveZoDetailInformation detailInfo = mDevInfoMan.getCalveZoDetailInformation();
        if (detailInfo != null) {
            notifyCalveZoDetailInformation(detailInfo);
        }

        mDevInfoMan.syncCalveZoInformation();
    }

    private void updateLatestSubWooferPresetInformation() {
        SubWooferPresetInformation info = mDevInfoMan.getSubWooferPresetInformation();

        if (info != null) {
            notifySubWooferPresetInformation(info);
        }
        mDevInfoMan.syncSubWooferPresetInformation();
    }

    private void updateLatestSubWooferPresetStatusInformation() {
        StatusInformation information = mDevInfoMan.getSubWooferPresetStatusInformation();
        if(information != null) {
            synchronized (mListener) {
                for (CalveZoListener listener : mListener) {
                    listener.updateSubWooferPresetStatusInformation(information);
                }
            }
        }
        mDevInfoMan.syncSubWooferPresetStatusInformation();
    }

    private void updateLatestCalveZoStatusInformation() {
        StatusInformation information = mDevInfoMan.getCalveZoStatusInformation();
        if(information != null) {
            synchronized (mListener) {
                for (CalveZoListener listener : mListener) {
                    listener.updateCalveZoStatusInformation(information);
                }
            }
        }
        mDevInfoMan.syncCalveZoStatusInformation();
    }

    /**
     * Observer path for the speaker value: notifies listeners, then fills the undo slot only if it
     * is still empty, so the snapshot keeps the first value after the request. Completion is
     * checked on every change.
     */
    void onNotifyCalveZoValueChanged() {
        CalveZoInformation updateinfo = mDevInfoMan.getCalveZoInformation();
        if(updateinfo!= null) {
            notifyCalveZoInformation(updateinfo);
            if(mTmpUndoInformation != null) {
                if(mTmpUndoInformation.isSupportCalveZo()){
                    if(mTmpUndoInformation.getUndoCalveZoInformation() == null){
                        mTmpUndoInformation.setUndoCalveZoInformation(updateinfo);
                    }
                }
                if(mTmpUndoInformation.hasNecessaryUndoInformation()) {
                    undoPreparationComplete();
                }
            }
        }
    }

    /**
     * Same as the speaker path, for the subwoofer preset slot.
     */
    void onNotifySubWooferPresetValueChanged() {
        SubWooferPresetInformation updateinfo = mDevInfoMan.getSubWooferPresetInformation();
        if (updateinfo != null) {
            notifySubWooferPresetInformation(updateinfo);

            if (mTmpUndoInformation != null) {
                if (mTmpUndoInformation.isSupportSubWooferPreset()) {
                    if (mTmpUndoInformation.getUndoSubWooferPresetInformation() == null) {
                        mTmpUndoInformation.setUndoSubWooferPresetInformation(updateinfo);
                    }
                }
                if (mTmpUndoInformation.hasNecessaryUndoInformation()) {
                    undoPreparationComplete();
                }
            }
        }
    }
    /**
     * Status changes from observers go to onNotify* callbacks, while handler-driven reads go to
     * update* callbacks.
     */
    void onNotifySubWooferPresetStatusChanged() {
        StatusInformation information = mDevInfoMan.getSubWooferPresetStatusInformation();
        if(information != null) {
            synchronized (mListener) {
                for (CalveZoListener listener : mListener) {
                    listener.onNotifySubWooferPresetStatusInformation(information);
                }
            }
        }
    }

    void onNotifyCalveZoDetailValueChanged() {
        CalveZoDetailInformation updateInfo = mDevInfoMan.getCalveZoDetailInformation();

        if (updateInfo != null) {
            notifyCalveZoDetailInformation(updateInfo);

            if (mTmpUndoInformation != null) {
                if(mTmpUndoInformation.isSupportCalveZo()){
                    if(mTmpUndoInformation.getUndoCalveZoDetailInformation() == null){
                        mTmpUndoInformation.setUndoCalveZoDetailInformation(updateInfo);
                    }
                }
                if(mTmpUndoInformation.hasNecessaryUndoInformation()) {
                    undoPreparationComplete();
                }
            }
        }
    }
    void onNotifyCalveZoStatusChanged() {
        StatusInformation information = mDevInfoMan.getCalveZoStatusInformation();
        if(information != null) {
            synchronized (mListener) {
                for (CalveZoListener listener : mListener) {
                    listener.onNotifyCalveZoStatusInformation(information);
                }
            }
        }
    }

    /**
     * Callbacks run while the list lock is held, so a listener must not add or remove listeners
     * from inside them; the for-each iterator would throw ConcurrentModificationException.
     */
    private void notifyCalveZoInformation(@NonNull CalveZoInformation updateInfo) {
        synchronized (mListener) {
            for(CalveZoListener listener : mListener) {
                listener.updateCalveZoInformation(updateInfo);
            }
        }
    }

    private void notifyCalveZoDetailInformation(@NonNull CalveZoDetailInformation updateInfo) {
        synchronized (mListener) {
            for (CalveZoListener listener : mListener) {
                listener.updateCalveZoDetailInformation(updateInfo);
            }
        }
    }

    private void notifySubWooferPresetInformation(@NonNull SubWooferPresetInformation updateInfo) {
        synchronized (mListener) {
            for (CalveZoListener listener : mListener) {
                listener.updateSubWooferPresetInformation(updateInfo);
            }
        }
    }

    void onBind(){
        mBound = true;
    }
    void onUnbind(){
        mBound = false;
    }

    /**
     * The event type becomes the message's what, which onHandleMessage switches on.
     */
    private void post(@EventType int type){
        mHandler.sendEmptyMessage(type);
    }

    private boolean isStarted(){
        return mStarted;
    }
    /**
     * Passes client binding callbacks on to the controller while it is still reachable; once it
     * has been collected, they are dropped.
     */
    private static class CalveZoEventReceiver extends CalveZoReceiver {
        @NonNull
        private final WeakReference<CalveZoFunctionController> mRef;

        public CalveZoEventReceiver(@NonNull CalveZoFunctionController parent){
            mRef = new WeakReference<>(parent);
        }
        @Override
        public void onBind() {
            CalveZoFunctionController parent = mRef.get();
            if(parent!= null){
                parent.onBind();
            }
        }

        @Override
        public void onUnbind() {
            CalveZoFunctionController parent = mRef.get();
            if(parent!= null){
                parent.onUnbind();
            }
        }
    }
}
