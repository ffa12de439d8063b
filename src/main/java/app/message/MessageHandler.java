/*
 * Carries Command and Bundle objects onto the thread of this Handler's Looper: sendEvent and
 * sendBundle wrap each in a Message whose what is 74565 or 74566, and handleMessage later casts
 * obj back and calls the matching onEvent or onBundle that a subclass supplies. cancelPending
 * drops still-queued messages of both kinds, so their callbacks never run.
 */
package app.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.command.Command;

public abstract class MessageHandler extends Handler {
    public abstract void onBundle(Bundle bundle);

    public abstract void onEvent(Command command);

    public void sendEvent(Command command) {
        Message message = new Message();
        message.what = 74565;
        message.obj = command;
        sendMessage(message);
    }

    public void sendBundle(Bundle bundle) {
        Message message = new Message();
        message.what = 74566;
        message.obj = bundle;
        sendMessage(message);
    }

    public void cancelPending() {
        removeMessages(74565);
        removeMessages(74566);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 74565:
                onEvent((Command) message.obj);
                break;
            case 74566:
                onBundle((Bundle) message.obj);
                break;
        }
        // Runs for every what value; unmatched values get no abstract callback before reaching
        // here.
        super.handleMessage(message);
    }
}
