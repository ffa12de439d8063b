/*
 * Dispatches incoming commands to typed event callbacks by runtime class, and maps
 * connection-status bundles to connect and disconnect callbacks. Every callback is empty by
 * default, so a subclass overrides only the events it needs.
 */
package app.device;

import android.os.Bundle;

import app.command.Command;
import app.log.DebugLog;
import app.message.MessageHandler;
import app.protocol.CalveZoEnableEvent;
import app.protocol.CalveZoEnableUpdateEvent;
import app.protocol.CalveZoUpdateEvent;
import app.protocol.ResponseHolder;

public class PresetListener extends MessageHandler {
    @Override
    public void onEvent(Command command) {
        // Branches are tested in this order, so a command that is an instance of several listed
        // types reaches only the first match; other commands are dropped.
        if (command instanceof CalveZoUpdateEvent) {
            onCalveZoUpdate((CalveZoUpdateEvent) command);
        } else if (command instanceof CalveZoEnableUpdateEvent) {
            onCalveZoEnableUpdate((CalveZoEnableUpdateEvent) command);
        } else if (command instanceof ResponseHolder) {
            onResponse((ResponseHolder) command);
        } else if (command instanceof CalveZoEnableEvent) {
            onCalveZoEnable((CalveZoEnableEvent) command);
        }
    }

    public void onConnected() {
    }

    public void onResponse(ResponseHolder holder) {
    }

    public void onCalveZoEnable(CalveZoEnableEvent event) {
    }

    public void onCalveZoUpdate(CalveZoUpdateEvent event) {
    }

    public void onCalveZoEnableUpdate(CalveZoEnableUpdateEvent event) {
    }

    public void onDisconnected() { }

    @Override
    public void onBundle(Bundle bundle) {
        int key = bundle.getInt("receive_status_type_key");
        int result = bundle.getInt("receive_status_key");
        DebugLog.debug(String.format("connect result key=%d value=%d", key, result));

        // Status type 1 with result 0 calls onConnected and result 2 calls onDisconnected. Other
        // keys or results are only logged, and a missing key reads as 0.
        if (key == 1) {
            if (result == 0) {
                onConnected();
            } else if(2 == result) {
                onDisconnected();
            }
        }
    }
}
