/*
 * Passes subwoofer volume data held by a DeviceInformationManager to registered
 * SubWooferVolumeListener callbacks. Data reaches listeners by two paths. Content observers,
 * registered in start, fire when the provider's subwoofer information or status keys change.
 * reqGetSubWooferInformation posts a message whose handler pushes the current status and
 * information, then asks the manager to sync each. The controller must be constructed, then
 * started with a device ID before the observer callbacks do anything, stopped to unregister, and
 * recycled last. A communication client reports binding through a receiver that only updates
 * mBinded; the receiver's parameter and status callbacks do nothing.
 */
package com.draratro.songpal.ev.app.function.subwoofervolume;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.ev.app.capability.DeviceCapabilityManager;
import com.draratro.songpal.ev.app.capability.SubWooferFunctionCapability;
import com.draratro.songpal.ev.app.client.SubWooferCommunicationClient;
import com.draratro.songpal.ev.app.client.SubWooferReceiver;
import com.draratro.songpal.ev.app.history.UniqueID;
import com.draratro.songpal.ev.app.information.DeviceInformationManager;
import com.draratro.songpal.ev.app.information.StatusInformation;
import com.draratro.songpal.ev.app.information.SubWooferContentProvider;
import com.draratro.songpal.ev.app.information.SubWooferInformation;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferNotifyParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferNotifyStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferRetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferRetStatus;
import com.draratro.songpal.ev.util.TLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SubWooferVolumeFunctionController {

    /**
     * Event types posted to the handler
     *
     */
    private @interface EVENT_TYPE {}
    /**
     * The only message code the handler acts on; reqGetSubWooferInformation posts it.
     */
    private static final int GET_SUBWOOFER_INFORMATION = 0x00000001;

    private DeviceInformationManager mDevInforMan;
    private DeviceCapabilityManager mDevCapMan;
    @EVENT_TYPE
    private boolean mBinded = false;
    /**
     * Gates both content observers: it becomes true only after start has registered them, and stop
     * clears it as its first step.
     */
    private boolean mStarted = false;
    /**
     * Guarded by synchronizing on the list itself; it never holds the same listener twice.
     */
    private ArrayList<SubWooferVolumeListener> mListener;
    private SWControllHandler mHandler;
    private ContentResolver mContentResolver;
    private ContentObserver mSubWooferInfoObserver;
    private ContentObserver mSubWooferStatusObserver;
    private UniqueID mUniqueID;

    private SubWooferCommunicationClient mSWClinet;


    /**
     * Must run on a thread with a Looper, because the observers and the message handler use no-arg
     * Handler constructors, which take the current thread's Looper and throw without one. A null
     * context is rejected outright. The capability manager is initialized here, so capability
     * lookups work before start.
     */
    public SubWooferVolumeFunctionController(Context context){
        if (context == null) {
            throw new IllegalArgumentException();
        }
        mHandler = new SWControllHandler(this);
        mListener = new ArrayList<>();
        mDevInforMan = new DeviceInformationManager(context);
        mDevCapMan = new DeviceCapabilityManager(context);
        mDevCapMan.initialize();
        mContentResolver = context.getContentResolver();
        // Observer callbacks run on the constructing thread; notifications that arrive before
        // start or after stop are dropped by the isStarted check.
        mSubWooferInfoObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if(isStarted()){
                    onNotifySubWooferValueChanged();
                }
                super.onChange(selfChange);
            }
        };

        mSubWooferStatusObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if(isStarted()){
                    onNotifySubWooferStatusChanged();
                }
                super.onChange(selfChange);
            }
        };

        SubWooferEventReceiver Receiver = new SubWooferEventReceiver(this);
        // The receiver holds this controller only weakly, so the client's reference to the
        // receiver does not keep the controller alive.
        mSWClinet = new SubWooferCommunicationClient(Receiver);
        if(mSWClinet.isClientBinded()){
            mBinded = true;
        }else{
            mBinded = false;
        }
    }

    /**
     * get the instance
     *
     */
    public static SubWooferVolumeFunctionController getInstence(Context context) {
        // Each call builds a new controller with its own observers and client; no instance is
        // cached or shared.
        return new SubWooferVolumeFunctionController(context);
    }

    /**
     * get the instance
     *
     */
    public static SubWooferVolumeFunctionController getInstance(Context context) {
        // Like getInstence, this returns a fresh controller on every call.
        return new SubWooferVolumeFunctionController(context);
    }


    /**
     * Update SubWoofer Information Data
     *
     */
    public void updateSubWooferValue(@NonNull SubWooferInformation subWoofer) {
        // The @NonNull annotation is not checked at runtime, so a null is rejected here before it
        // reaches the manager.
        if (subWoofer == null) {
            throw new IllegalArgumentException();
        }
        mDevInforMan.updateSubWooferInformation(subWoofer);
    }

    /**
     * Register OnValueChangeListener
     *
     */
    public void addOnValueChangeListener(@NonNull SubWooferVolumeListener listener) {
        synchronized (mListener) {
            // Adding a listener that is already present does nothing, so each listener gets each
            // callback once.
            if (!mListener.contains(listener)) {
                mListener.add(listener);
            }
        }
    }

    /**
     * Remove OnValueChangeListener
     *
     */
    public void removeOnValueChangeListener(@NonNull SubWooferVolumeListener listener) {
        synchronized (mListener) {
            if (mListener.contains(listener)) {
                mListener.remove(listener);
            }
        }
    }

    /**
     * Start ctrl.
     *
     */
    public void start(@NonNull UniqueID unique) {
        // The manager is initialized for the device even when the resolver is missing; in that
        // case no observers are registered and the controller stays not started.
        mDevInforMan.initialize(unique);

        if(mContentResolver == null){
            TLog.e("ContentResolver NULL");
        } else {
            // Registered with notifyForDescendants set to true, so changes to URIs below either
            // key also trigger the observers.
            mContentResolver.registerContentObserver(SubWooferContentProvider.INFORMATION_KEY_TYPE_SUB_WOOFER_VOLUME_INFORMATION,
                    true, mSubWooferInfoObserver);
            mContentResolver.registerContentObserver(SubWooferContentProvider.INFORMATION_KEY_TYPE_SUB_WOOFER_VOLUME_STATUS,
                    true, mSubWooferStatusObserver);

            mStarted = true;
        }
    }

    /**
     * Stop ctrl.
     *
     */
    public void stop() {
        // Cleared before unregistering, so a callback already queued on an observer's handler sees
        // the controller stopped and does nothing.
        mStarted = false;
        mDevInforMan.finish();
        mContentResolver.unregisterContentObserver(mSubWooferInfoObserver);
        mContentResolver.unregisterContentObserver(mSubWooferStatusObserver);
        // Drops any pending GET_SUBWOOFER_INFORMATION message, so no listener update runs after
        // stop.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * get SubWooferFunctionCapability
     *
     */
    @Nullable
    public SubWooferFunctionCapability getSubWooferCapability(@NonNull UniqueID unique) {
        return mDevCapMan.getSubWooferFunctionCapability(unique);
    }

    /**
     * Returns false without posting when the capability manager has no subwoofer capability for
     * the device. Otherwise listeners are updated later on the constructing thread's Looper, so
     * true means only that a request was queued.
     */
    public boolean reqGetSubWooferInformation(@NonNull UniqueID unique) {
        SubWooferFunctionCapability subWooferFunctionCapability;
        subWooferFunctionCapability =mDevCapMan.getSubWooferFunctionCapability(unique);
        if (subWooferFunctionCapability == null) {
            return false;
        } else {
            post(GET_SUBWOOFER_INFORMATION);
            return true;
            }
    }

    /**
     * Update Latest SubWoofer Information
     *
     */
    private void updateLatestSubWooferInformation() {

        SubWooferInformation info = mDevInforMan.getSubWooferInformation();
        if(info != null){
            synchronized (mListener) {
                // Iterates a copy, so a listener may add or remove listeners inside its callback;
                // the lock is reentrant, so doing that on the same thread does not block.
                for (SubWooferVolumeListener client : new ArrayList<>(mListener)) {
                    client.updateSubWooferInformation(info);
                }
            }
        }
        // The sync request runs even when no information was available and no listener was called.
        mDevInforMan.syncSubWooferInformation();
    }
    /**
     * Update Latest SubWoofer Status Information
     *
     */
    private void updateLatestSubWooferVolumeStatusInformation() {

        StatusInformation statusinfo = mDevInforMan.getSubWooferVolumeStatusInformation();
        if(statusinfo != null){
            synchronized (mListener) {
                for (SubWooferVolumeListener client : new ArrayList<>(mListener)) {
                    client.updateSubWooferStatusInformation(statusinfo);
                }
            }
        }
        // As on the information path, the sync runs whether or not any listener was called.
        mDevInforMan.syncSubWooferVolumeStatusInformation();
    }

    /**
     * get the subwoofer volume information
     *
     */
    @Nullable
    public SubWooferInformation getSubwooferInformation(){
        SubWooferInformation subWooferInformation;
        subWooferInformation = mDevInforMan.getSubWooferInformation();
        // On null the manager is asked to sync, but this call still returns that null; the sync
        // does not change the result.
        if (subWooferInformation == null) {
            mDevInforMan.syncSubWooferInformation();
        }
        return subWooferInformation;
    }


    /**
     * get the subwoofer status change information
     *
     */
    @Nullable
    public StatusInformation getSubWooferVolumeStatusInformation(){
        StatusInformation statusinfo;

        statusinfo = mDevInforMan.getSubWooferVolumeStatusInformation();
        if (statusinfo == null) {
            mDevInforMan.syncSubWooferVolumeStatusInformation();
        }
        return statusinfo;
    }

    /**
     * Post message to Handler
     *
     */
    private void post(@EVENT_TYPE int event){
        // obtainMessage takes a pooled Message and sendToTarget queues it on the handler's Looper,
        // so processing is asynchronous even when called from that thread.
        mHandler.obtainMessage(event).sendToTarget();
    }


    /**
     * Notify listeners of changed subwoofer information
     *
     */
    public void onNotifySubWooferValueChanged(){
        // Unlike the handler path, this sends no sync request, and it calls no listener when the
        // manager has no information.
        SubWooferInformation updateinfo = mDevInforMan.getSubWooferInformation();
        if(updateinfo != null){
            synchronized (mListener) {
                for (SubWooferVolumeListener client : new ArrayList<>(mListener)) {
                    client.updateSubWooferInformation(updateinfo);
                }
            }
        }
    }



    /**
     * Pushed status changes go to onNotifySubWooferStatusInformation, while the handler path
     * delivers the same kind of data through updateSubWooferStatusInformation, so listeners can
     * tell pushed changes from requested ones.
     */
    public void onNotifySubWooferStatusChanged(){
        StatusInformation statusInformation = mDevInforMan.getSubWooferVolumeStatusInformation();
        if(statusInformation != null){
            synchronized (mListener) {
                for (SubWooferVolumeListener client : new ArrayList<>(mListener)) {
                    client.onNotifySubWooferStatusInformation(statusInformation);
                }
            }
        }
    }

    /**
     * SubWooferVolumeFunctionController receive the reply from  SubWooferCommunicationClient
     *
     */
    private static class SubWooferEventReceiver extends SubWooferReceiver {

        private WeakReference<SubWooferVolumeFunctionController> mRef;

        public SubWooferEventReceiver(SubWooferVolumeFunctionController object) {
            mRef = new WeakReference<SubWooferVolumeFunctionController>(object);
        }

        /**
         * If the controller has already been garbage collected, the flag update is dropped.
         */
        private void setBindFlag(boolean isBinded) {
            SubWooferVolumeFunctionController contoroller = mRef.get();
            if (contoroller != null) {
                contoroller.mBinded = isBinded;
            }
        }

        /**
         * Parameter and status replies and notifications are received here but not acted on.
         */
        @Override
        public void onReceiveSubWooferParam(@NonNull EVCommandSubwooferRetParam command) {
        }

        @Override
        public void onReceiveSubWooferStatus(@NonNull EVCommandSubwooferRetStatus command) {
        }

        @Override
        public void onBind() {
            setBindFlag(true);
        }

        @Override
        public void onUnbind() {
            setBindFlag(false);
        }

        @Override
        public void onNotifySubWooferParam(@NonNull EVCommandSubwooferNotifyParam command) {
        }

        @Override
        public void onNotifySubWooferStatus(@NonNull EVCommandSubwooferNotifyStatus command) {
        }

    }


    /**
     * under is the Handler Class of SubWooferVolumeFunctionController
     *
     */
    private static class SWControllHandler extends Handler {
        WeakReference<SubWooferVolumeFunctionController> mRef;
        public SWControllHandler(SubWooferVolumeFunctionController contoroller) {
            mRef = new WeakReference<SubWooferVolumeFunctionController>(contoroller);
        }

        /**
         * Returns null once the controller has been garbage collected, and queued messages are
         * then ignored.
         */
        private SubWooferVolumeFunctionController getController() {
            return mRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_SUBWOOFER_INFORMATION:
                    if (getController() != null) {
                        // Status is pushed before information, and each is followed by its own
                        // sync request.
                        getController().updateLatestSubWooferVolumeStatusInformation();
                        getController().updateLatestSubWooferInformation();
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    }

    /**
     * SubWooferVolumeFunction's destruct method
     *
     */
    public void recycle(){
        // Clears the listeners, releases the information manager, and drops the handler, the
        // managers and the resolver. Any later call that uses them, stop included, throws
        // NullPointerException, so stop has to come before recycle.
        mListener.clear();
        mDevInforMan.recycle();
        mListener = null;
        mContentResolver = null;
        mDevInforMan = null;
        mDevCapMan = null;
        mHandler = null;
    }

    private boolean isStarted(){
        return mStarted;
    }

}
