/*
 * Sends each message to a MessageCallback that is held only through a WeakReference, so the
 * handler does not keep its target alive. Once the target is collected, get returns null. The
 * NullPointerException that follows is caught and logged through DebugLog, and the message is
 * dropped.
 */
package app.log;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WeakHandler extends Handler {

    public interface MessageCallback {
        public boolean handle(Message msg);
    }

    private final WeakReference<MessageCallback> ref;
    private final ArrayList<Integer> ids;

    public WeakHandler(MessageCallback target) {
        this.ref = new WeakReference<MessageCallback>(target);
        ids = new ArrayList<Integer>();
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // The boolean that handle returns is ignored.
            ref.get().handle(msg);
        } catch (NullPointerException e) {
            DebugLog.errorTagged(DebugLog.currentFileName(), DebugLog.currentMethodName(), e);
        }
    }
}
