/*
 * Forwards each message to a weakly held WeakHandlerInterface, so the handler does not keep its
 * receiver alive. releaseHandleMessage drops queued messages whose codes were registered through
 * addHandleMessageType, then forgets those codes.
 */
package com.draratro.songpal.ev.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WeakHandler extends Handler {

    private final ArrayList<Integer> mWhatList;
    private final WeakReference<WeakHandlerInterface> mRef;

    public WeakHandler(final WeakHandlerInterface i) {
        mRef = new WeakReference<WeakHandlerInterface>(i);
        mWhatList = new ArrayList<Integer>();
    }

    public void addHandleMessageType(final int what) {
        mWhatList.add(what);
    }

    public void releaseHandleMessage() {
        for (final Integer what : mWhatList) {
            if (true == this.hasMessages(what.intValue())) {
                this.removeMessages(what.intValue());
            }
        }
        mWhatList.clear();
    }

    @Override
    public void handleMessage(final Message msg) {
        try {
            final WeakHandlerInterface i = mRef.get();
            // After the receiver is collected, get returns null and this call throws a
            // NullPointerException, which is logged. The boolean result is not used.
            i.onHandleMessage(msg);
        } catch (final NullPointerException e) {
            TLog.e(TLog.getSimpleName(), TLog.getMethodName(), e);
        }
    }

    public interface WeakHandlerInterface {
        public boolean onHandleMessage(Message msg);
    }
}
