/*
 * Connects registered listeners to fader balance information and status held by
 * DeviceInformationManager. The constructor builds the managers, two content observers and a
 * communication client; start(uniqueID) initializes the information manager and registers both
 * observers. Each observer change, while started, reads the current value and pushes it to every
 * listener. reqGetFaderBalanceInformation queues a message that the handler turns into a status
 * push and then an information push, each followed by a sync. stop unregisters and drops queued
 * messages, and recycle then releases the references; the listener list is shared across these
 * paths and locked on itself.
 */
package com.draratro.songpal.ev.app.function.faderbalance;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.ev.app.capability.DeviceCapabilityManager;
import com.draratro.songpal.ev.app.capability.FaderBalanceFunctionCapability;
import com.draratro.songpal.ev.app.client.FaderBalanceCommunicationClient;
import com.draratro.songpal.ev.app.client.FaderBalanceReceiver;
import com.draratro.songpal.ev.app.history.UniqueID;
import com.draratro.songpal.ev.app.information.DeviceInformationManager;
import com.draratro.songpal.ev.app.information.FaderBalanceContentProvider;
import com.draratro.songpal.ev.app.information.FaderBalanceInformation;
import com.draratro.songpal.ev.app.information.StatusInformation;
import com.draratro.songpal.ev.util.TLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FaderBalanceFunctionController {

    // FaderBalance情報取得イベント
    @EVENT_TYPE
    private static final int GET_FADERBALANCE_INFORMATION = 1;

    private FBControllHandler mHandler;
    /**
     * Every add, remove and iteration in the shown methods synchronizes on this list object, so
     * callbacks run while the lock is held.
     */
    private ArrayList<FaderBalanceListener> mListener;
    private DeviceInformationManager mDevInforMan;
    private DeviceCapabilityManager mDevCapMan;
    private ContentResolver mContentResolver;
    private UniqueID mUniqueID;

    private ContentObserver mFaderBalanceInfoObserver;
    private ContentObserver mFaderBalanceStatusObserver;
    private FaderBalanceCommunicationClient mFBClinet;
    /**
     * Starts from the client's bind state at construction and is later overwritten by the
     * receiver's onBind/onUnbind callbacks.
     */
    private @EVENT_TYPE boolean mBinded = false;
	/**
	 * Gates both observers: set true only after both registrations in start, and set false first
	 * thing in stop.
	 */
	private boolean mStarted = false;

    public FaderBalanceFunctionController(@NonNull Context context) {

        // The @NonNull annotation is not enforced at runtime, so the null check is explicit.
        if (context == null){
            throw new IllegalArgumentException();
        }

        // The no-arg Handler constructor binds to the current thread's Looper, so the controller
        // must be constructed on a thread that has one.
        mHandler = new FBControllHandler(this);
        mListener = new ArrayList<FaderBalanceListener>();
        mDevInforMan = new DeviceInformationManager(context);
        mDevCapMan = new DeviceCapabilityManager(context);
        mDevCapMan.initialize();
        mContentResolver = context.getContentResolver();

        // ContentProviderの変更時に送信されるFaderBalance情報を受取るためのObserver
        mFaderBalanceInfoObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // FaderBalance情報変更通知の受信
				if (FaderBalanceFunctionController.this.isStarted()) {
					FaderBalanceFunctionController.this.onNotifyFaderBalanceValueChanged();
				}
                super.onChange(selfChange);
            }
        };

        // ContentProviderの変更時に送信されるFaderBalanceステータスを受取るためのObserver
        mFaderBalanceStatusObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // FaderBalanceステータス変更通知の受信
				if (FaderBalanceFunctionController.this.isStarted()) {
					FaderBalanceFunctionController.this.onNotifyFaderBalanceStatusChanged();
				}
                super.onChange(selfChange);
            }
        };

        // FaderBalanceサービスのbind処理
        FaderBalanceEventReceiver Receiver = new FaderBalanceEventReceiver(this);
        mFBClinet = new FaderBalanceCommunicationClient(Receiver);
        if(mFBClinet.isClinetBinded()) {
            mBinded = true;
        } else {
            mBinded = false;
        }
    }
    
    /**
     * Creates a new controller on every call with no caching; each caller owns its instance and
     * must stop and recycle it.
     */
    public static FaderBalanceFunctionController getInstence(@NonNull Context context) {
        
        FaderBalanceFunctionController fadbalCont =  new FaderBalanceFunctionController( context);
        
        return fadbalCont;
    }

    /**
     * Writes only through the information manager; no listener is called directly here.
     */
    public void updateFaderBalanceValue(@NonNull FaderBalanceInformation information) {
        
        if (information == null){
            throw new IllegalArgumentException();
        }

        mDevInforMan.updateFaderBalanceInformation(information);
    }

    /**
     * FaderBalance変更通知のリスナを登録する。 <br/>
     * 既に登録済みのリスナが再登録されても何もしない。
     * 
     * @param listener
     *            リスナ。
     */
    public void addOnValueChangeListener(@NonNull FaderBalanceListener listener) {
        // The contains check keeps each listener at most once, so registering twice still yields
        // one callback per change.
        synchronized (mListener) {
            if (mListener.contains(listener) == false) {
                mListener.add(listener);
            }
        }
    }

    /**
     * FaderBalance変更通知のリスナの登録を解除する。 <br/>
     * 未登録のリスナが指定されても何もしない。
     * 
     * @param listener
     *            リスナ。
     */
    public void removeOnValueChangeListener(@NonNull FaderBalanceListener listener) {
        synchronized (mListener) {
            if (mListener.contains(listener) == true) {
                mListener.remove(listener);
            }
        }
    }

    public void start(@NonNull UniqueID uniqueID) {

		// Managerの初期化
        mDevInforMan.initialize(uniqueID);
        
        if (mContentResolver == null) {
            TLog.e("ContentResolver NULL");
            return;
        }

        // notifyForDescendants is true, so changes to URIs beneath either key also trigger the
        // observer.
        mContentResolver.registerContentObserver(
                FaderBalanceContentProvider.INFORMATION_KEY_TYPE_FADER_BALANCE_INFORMATION, true,
                mFaderBalanceInfoObserver);
        mContentResolver.registerContentObserver(
                FaderBalanceContentProvider.INFORMATION_KEY_TYPE_FADER_BALANCE_STATUS, true,
                mFaderBalanceStatusObserver);
        
        mStarted = true;
    }

    @Nullable
    public FaderBalanceFunctionCapability getFaderBalanceCapability(@NonNull UniqueID uniqueID) {
        return mDevCapMan.getFaderBalanceFunctionCapability(uniqueID);
    }

    /**
     * Returns false when the device has no fader balance capability; true only means the request
     * was queued, and results arrive later through listener callbacks on the handler thread.
     */
    public boolean reqGetFaderBalanceInformation(@NonNull UniqueID uniqueID) {
        boolean waiting = false;

        FaderBalanceFunctionCapability cap = mDevCapMan.getFaderBalanceFunctionCapability(uniqueID);


        // 機能が対応しているか確認
        if (cap == null) {
            return waiting;
        }
        // ステータス情報の最新化
        post(GET_FADERBALANCE_INFORMATION);
        return true;
    }

    /**
     * 機能情報の最新化を行う。
     */
    private void updateLatestFaderBalanceInformation() {
        // Listeners are skipped when no information is available, but the sync still runs in both
        // cases.
        FaderBalanceInformation informartion = mDevInforMan.getFaderBalanceInformation();
        if (informartion != null) {
            synchronized (mListener) {
                for (FaderBalanceListener listener : mListener) {
                    listener.updateFaderBalanceInformation(informartion);
                }
            }
        }

        // 最新の情報（Remote）からローカルDBの同期を取る。
        mDevInforMan.syncFaderBalanceInformation();
    }

    /**
     * ステータス情報の最新化を行う。
     */
    private void updateLatestFaderBalanceStatusInformation() {
        // Same pattern as the information update: notify only on a non-null value, then always
        // sync.
        StatusInformation statusInformation = mDevInforMan.getFaderBalanceStatusInformation();
        if (statusInformation != null) {
            synchronized (mListener) {
                for (FaderBalanceListener listener : mListener) {
                    listener.updateFaderBalanceStatusInformation(statusInformation);
                }
            }
        }

        // 最新の情報（Remote）からローカルDBの同期を取る。
        mDevInforMan.syncFaderBalanceStatusInformation();

    }

    /**
     * When nothing is cached locally this starts a sync but still returns null, so the first call
     * may yield null and later values arrive through the observer.
     */
    @Nullable
    public FaderBalanceInformation getFaderBalanceInformation() {
        FaderBalanceInformation information = mDevInforMan.getFaderBalanceInformation();
        if (information == null) {
            // 最新の情報（Remote）からローカルDBの同期を取る。
            mDevInforMan.syncFaderBalanceInformation();
        }
        
        return information;
    }

    @Nullable
    public StatusInformation getFaderBalanceStatusInformation() {
        StatusInformation statusInformation = mDevInforMan.getFaderBalanceStatusInformation();
        if (statusInformation == null) {
            // 最新の情報（Remote）からローカルDBの同期を取る。
            mDevInforMan.syncFaderBalanceStatusInformation();
        }
        
        return statusInformation;
    }

    private void post(@EVENT_TYPE int event) {
        // obtainMessage takes a pooled Message with what set to the event and targets this
        // handler.
        mHandler.obtainMessage(event).sendToTarget();
    }

    /**
     * stop must run before recycle, because it dereferences the fields recycle sets to null.
     */
    public void stop() {
		mStarted = false;

        mDevInforMan.finish();
        mContentResolver.unregisterContentObserver(mFaderBalanceInfoObserver);
        mContentResolver.unregisterContentObserver(mFaderBalanceStatusObserver);
        // Passing null removes every pending message, so queued GET requests issued before stop
        // are never handled.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Calls each listener's updateFaderBalanceInformation, not its
     * onNotifyFaderBalanceValueChanged; nothing is sent when the manager returns null.
     */
    public void onNotifyFaderBalanceValueChanged() {
        FaderBalanceInformation updateinfo = mDevInforMan.getFaderBalanceInformation();
        
        if (updateinfo != null) {
            synchronized (mListener) {
                for (FaderBalanceListener listener : mListener) {
                    listener.updateFaderBalanceInformation(updateinfo);
                }
            }
        }
    }

    /**
     * Unlike the information path, this calls the listener's onNotifyFaderBalanceStatusChanged.
     */
    public void onNotifyFaderBalanceStatusChanged() {
        StatusInformation information = mDevInforMan.getFaderBalanceStatusInformation();
        if (information != null) {
            synchronized (mListener) {
                for (FaderBalanceListener listener : mListener) {
                    listener.onNotifyFaderBalanceStatusChanged(information);
                }
            }
        }
    }

    /**
     * Clears listeners and releases both managers, then nulls the fields, after which no other
     * method can be called on this instance.
     */
    public void recycle() {
        mListener.clear();
        mDevInforMan.recycle();
        mDevCapMan.finish();
        mDevCapMan.recycle();
        
        mListener = null;
        mContentResolver = null;
        mDevInforMan = null;
        mDevCapMan = null;
        mHandler = null;
    }

	private boolean isStarted() {
		return mStarted;
	}

    /**
     * Holds the controller weakly so queued messages do not keep it alive; a message arriving
     * after collection does nothing.
     */
    private static class FBControllHandler extends Handler{
        WeakReference<FaderBalanceFunctionController> mRef;
        
        public FBControllHandler(FaderBalanceFunctionController controller){
            mRef = new WeakReference<>(controller);
        }
        
        private FaderBalanceFunctionController getController(){
            return mRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_FADERBALANCE_INFORMATION:
                if (getController() != null) {
                    // Status is pushed and synced before information for each GET request.
                    getController().updateLatestFaderBalanceStatusInformation();
                    getController().updateLatestFaderBalanceInformation();
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    }


    private static class FaderBalanceEventReceiver extends FaderBalanceReceiver{

        private WeakReference<FaderBalanceFunctionController> mRef;
        
        public FaderBalanceEventReceiver(FaderBalanceFunctionController object){
            mRef = new WeakReference<>(object);
        }
        
        /**
         * The flag is written only while the controller is still reachable through the weak
         * reference.
         */
        private void setBindFlag(boolean status){
            FaderBalanceFunctionController fbc = mRef.get();
            if (fbc !=null) {
                fbc.mBinded = status;
            }
        }
        
        @Override
        public void onBind() {
            setBindFlag(true);
        }

        @Override
        public void onUnbind() {
            setBindFlag(false);
            
        }
        
    }
    
    /**
     * Marker annotation with no members and default retention, used only to tag event codes.
     */
    private @interface EVENT_TYPE {
    }

}
