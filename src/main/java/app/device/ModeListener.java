/*
 * Dispatches commands by their numeric command type rather than by class, and maps
 * connection-status bundles to callbacks. The four message callbacks are empty by default.
 * onConnected and onDisconnected throw NullPointerException, so a subclass that can receive status
 * type 1 must override them.
 */
package app.device;

import android.os.Bundle;

import app.command.Command;
import app.log.DebugLog;
import app.message.MessageHandler;
import app.protocol.AltPayloadHolder;
import app.protocol.LinkMode;
import app.protocol.LinkStatus;
import app.protocol.PayloadHolder;

public class ModeListener extends MessageHandler {
    @Override
    public void onEvent(Command command) {
        DebugLog.debug("command type:" + command.getCommandType());
        // Each case casts to a fixed class, so a command whose type code does not match that class
        // throws ClassCastException. Codes other than 19, 14, 15 and 17 are ignored.
        switch (command.getCommandType()) {
            case 19:
                onStatusEvent((PayloadHolder)command);
                break;
            case 14:
                onNotice((LinkStatus) command);
                break;
            case 15:
                onQuery((LinkMode) command);
                break;
            case 17:
                onReport((AltPayloadHolder) command);
                break;
            default:
                break;

        }
    }

    public void onStatusEvent(PayloadHolder payload) {
    }

    @Override
    public void onBundle(Bundle bundle) {
        int key = bundle.getInt("receive_status_type_key");
        int result = bundle.getInt("receive_status_key");
        DebugLog.debug(String.format("connect result key=%d value=%d", key, result));

        // Result 0 means connected and 2 disconnected; a bundle without the result key reads as 0
        // and counts as connected.
        if (key == 1) {
            if (result == 0) {
                onConnected();
            } else if(2 == result) {
                onDisconnected();
            }
        }
    }

    public void onQuery(LinkMode command) {
    }

    public void onReport(AltPayloadHolder holder) {
    }

    public void onNotice(LinkStatus status) {
    }

    public void onConnected() {
        throw new NullPointerException();
    }

    public void onDisconnected() {
        throw new NullPointerException();
    }
}
