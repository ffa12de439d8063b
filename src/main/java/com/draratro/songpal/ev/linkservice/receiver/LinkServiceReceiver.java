/*
 * Moves command and status notifications onto the thread of this Handler's Looper.
 * onNotifyCommandReceive and onNotifyStatusChange may be called from any thread and only queue a
 * message. handleMessage later calls the subclass's onCommandReceive or onStatusChange with the
 * same object.
 */
package com.draratro.songpal.ev.linkservice.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;

import com.draratro.songpal.ev.linkservice.protocol.EVCommandBase;

public abstract class LinkServiceReceiver extends Handler {

    private static final int    MSG_NOTIFY_COMMAND_RECEIVE = 74565;
    private static final int    MSG_NOTIFY_STATUS_CHANGE = 74566;

    //--------------------------------------
    // Interface and abstract
    //--------------------------------------
    public abstract void onCommandReceive (@NonNull EVCommandBase _commandBase);

    public abstract void onStatusChange (@NonNull Bundle _bundle);


    /**
     * Recycle resource
     */
    public void recycle() {
        // Drops notifications still queued, so none reach the callbacks after this call; ones
        // already delivered are unaffected.
        removeMessages(MSG_NOTIFY_COMMAND_RECEIVE);
        removeMessages(MSG_NOTIFY_STATUS_CHANGE);
    }

    public void onNotifyCommandReceive(@NonNull EVCommandBase _commandBase) {

        // The object travels by reference, so changes the sender makes before delivery are seen by
        // the callback.
        Message msg = new Message();
        msg.what = MSG_NOTIFY_COMMAND_RECEIVE;
        msg.obj = _commandBase;
        sendMessage(msg);
    }

    public void onNotifyStatusChange(@NonNull Bundle _bundle) {


        Message msg = new Message();
        msg.what = MSG_NOTIFY_STATUS_CHANGE;
        msg.obj = _bundle;
        sendMessage(msg);
    }

    @Override
    public void handleMessage(@NonNull Message _msg) {
        // Messages with any other what code are ignored here.
        switch(_msg.what) {
            case MSG_NOTIFY_COMMAND_RECEIVE:
                onCommandReceive((EVCommandBase) _msg.obj);
                break;

            case MSG_NOTIFY_STATUS_CHANGE:
                onStatusChange((Bundle) _msg.obj);
                break;

            default:
                break;
        }
        super.handleMessage(_msg);
    }

}
