package com.draratro.songpal.ev.app.settings;

import android.os.Bundle;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.ev.app.ActivityInterface;
import com.draratro.songpal.ev.app.history.UniqueID;
import com.draratro.songpal.ev.util.TLog;
import com.draratro.songpal.ev.util.WeakHandler;

/**
 * Base fragment that tracks the device connection while resumed and calls onResumedAndConnected
 * once it is both resumed and connected, through a posted message.
 */
public class EvPluginBaseFragment extends Fragment implements
                                                 ActivityInterface.IConnectListener,
                                                 WeakHandler.WeakHandlerInterface {

    /** Bundle key. */
    public static final String BUNDLE_KEY_UNIQUE_ID = "BundleKeyUniqueId";

    /** Message. For extend.*/
    protected static final int MSG_START_FRAGMENT = 100;
    protected static final int MSG_CHILD_TOP = 200;

    /** Inner variable. */
    protected ActivityInterface mActivityIF = null;
    protected final int CONNECT_STATUS_CONNECT = 0;
    protected final int CONNECT_STATUS_DISCONNECT = 1;
    /**
     * Starts disconnected and is reset in onPause; it is only set to connected between onResume
     * and onPause.
     */
    protected int mConnectStatus = CONNECT_STATUS_DISCONNECT;
    /**
     * True until the first onPause; kept in the saved state so a recreated fragment keeps the
     * value.
     */
    protected boolean mInit = true;
    protected WeakHandler mHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityIF = null;
        mConnectStatus = CONNECT_STATUS_DISCONNECT;
        if (savedInstanceState == null) {
            mInit = true;
        } else {
            // A saved state without the key counts as a first start.
            mInit = savedInstanceState.getBoolean("VIEW_INIT", true);
        }
        // Messages are handled in onHandleMessage; the handler exists only from onCreate until
        // onDestroy.
        mHandler = new WeakHandler(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        mHandler = null;
        mActivityIF = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("VIEW_INIT", mInit);
    }

    /**
     * Start resume processing.
     */
    @Override
    public void onResume() {
        super.onResume();
        TLog.d();
        // Get mActivityIF
        mActivityIF = (ActivityInterface)getActivity();
        // Registered only while resumed, so connect and disconnect events reach this fragment only
        // between onResume and onPause.
        mActivityIF.addConnectListener(this);
        if(mActivityIF.isConnected()) {
            mConnectStatus = CONNECT_STATUS_CONNECT;
        }
        if (isConnected()) {
            // Posted rather than called, so onResumedAndConnected runs after onResume has
            // returned.
            mHandler.obtainMessage(MSG_START_FRAGMENT).sendToTarget();
        }
    }

    /**
     * Pause processing.
     */
    @Override
    public void onPause() {
        TLog.d();
        mActivityIF.removeConnectListener(this);
        // Reset so the next onResume reads the state from the activity again.
        mConnectStatus = CONNECT_STATUS_DISCONNECT;
        // Remove pending start message.
        mHandler.removeMessages(MSG_START_FRAGMENT);
        super.onPause();
        mInit = false;
    }

    /**
     * On handle message.
     * @return whether the message is treated or not.
     */
    @Override
    public boolean onHandleMessage(Message msg) {
        boolean res = true;
        switch (msg.what){
            case MSG_START_FRAGMENT:
                // The fragment may have paused between posting and delivery.
                if(isConnectedAndResumed()) {
                    onResumedAndConnected();
                }
                break;
            default:
                res = false;
        }
        return res;
    }

    // From ConnectListener.
    @Override
    public void onConnect() {
        TLog.d();
        mConnectStatus = CONNECT_STATUS_CONNECT;
        // While paused only the state changes; the start message is posted on the next onResume.
        if (isResumed()) mHandler.obtainMessage(MSG_START_FRAGMENT).sendToTarget();
    }

    // From ConnectListener.
    @Override
    public void onDisconnect() {
        TLog.d();
        mConnectStatus = CONNECT_STATUS_DISCONNECT;
    }
    /**
     * This function is called when backPressed event occurs.
     * @return true if the event is used.
     */
    public boolean onBackPressed() {
        TLog.d();
        return false;
    }

    /**
     * The fragment are ready to create and connected.
     */
    public void onResumedAndConnected() {
        TLog.d();
    }

    /**
     * Get Activity I/F.
     * @return Activity I/F.
     */
    protected ActivityInterface getActivityInterface() {
        // Returns null instead of throwing when there is no activity or it does not implement
        // ActivityInterface.
        ActivityInterface activityIF = null;
        try {
            activityIF = (ActivityInterface)getActivity();
        } catch(ClassCastException | NullPointerException e) {}
        return activityIF;
    }


    /**
     * Check connected and in Resumed.
     * @return TRUE : Connected and in Resumed.
     */
    protected boolean isConnectedAndResumed() {
        return isResumed() && (mConnectStatus == CONNECT_STATUS_CONNECT);
    }

    /**
     * Check connected in only.
     * @return TRUE : Connected.
     */
    protected boolean isConnected() {
        return (mConnectStatus == CONNECT_STATUS_CONNECT);
    }

    /**
     * Get unique ID.
     * @return unique ID.
     */
    @NonNull
    protected UniqueID getUniqueID() {
        // The arguments must carry a UniqueID under BUNDLE_KEY_UNIQUE_ID.
        return (UniqueID) getArguments().getSerializable(BUNDLE_KEY_UNIQUE_ID);
    }

    /**
     * Post message. If mHandler is not NULL.
     * @param message : message.
     */
    protected void postMessage(int message) {
        // Before onCreate and after onDestroy the message is dropped.
        if (mHandler != null) {
            mHandler.obtainMessage(message).sendToTarget();
        }
    }
}
