/*
 * Routes incoming commands to typed callbacks by runtime class, and turns connection-status
 * bundles into onConnected or onDisconnected calls. The four message callbacks throw
 * NullPointerException unless a subclass overrides them, while the two connection callbacks do
 * nothing by default.
 */
package app.device;

import android.os.Bundle;

import app.command.Command;
import app.log.DebugLog;
import app.message.MessageHandler;
import app.protocol.FlagPairAltMessage;
import app.protocol.FlagPairMessage;
import app.protocol.LimitMessage;
import app.protocol.SpeedMessage;

public class FilterListener extends MessageHandler {
    @Override
    public void onEvent(Command command) {
        // The instanceof tests run in this order, so a command matching more than one type goes to
        // the first matching branch; unmatched commands are dropped.
        if (command instanceof SpeedMessage) {
            onSpeed((SpeedMessage) command);
        } else if (command instanceof FlagPairAltMessage) {
            onFlagPairAlt((FlagPairAltMessage) command);
        } else if (command instanceof LimitMessage) {
            onLimit((LimitMessage) command);
        } else if (command instanceof FlagPairMessage) {
            onFlagPair((FlagPairMessage) command);
        }
    }

    public void onDisconnected() {
    }

    public void onConnected() {
    }

    public void onLimit(LimitMessage message) {
        throw new NullPointerException();
    }

    public void onFlagPair(FlagPairMessage message) {
        throw new NullPointerException();
    }

    public void onSpeed(SpeedMessage message) {
        throw new NullPointerException();
    }

    public void onFlagPairAlt(FlagPairAltMessage message) {
        throw new NullPointerException();
    }

    @Override
    public void onBundle(Bundle bundle) {
        int key = bundle.getInt("receive_status_type_key");
        int result = bundle.getInt("receive_status_key");
        DebugLog.debug(String.format("connect result key=%d value=%d", key, result));

        // Only status type 1 is acted on: result 0 calls onConnected, 2 calls onDisconnected, and
        // any other pair is only logged. A missing key reads as 0.
        if (key == 1) {
            if (result == 0) {
                onConnected();
            } else if(2 == result) {
                onDisconnected();
            }
        }
    }
}
