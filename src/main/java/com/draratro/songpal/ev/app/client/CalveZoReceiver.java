/*
 * Base receiver for listening-position traffic. onCommandReceive sorts each incoming command by
 * its runtime class into one of four empty hooks. onStatusChange reads two ints from the status
 * Bundle and calls onBind or onUnbind. Subclasses override the hooks they need and hand the
 * instance to CalveZoCommunicationClient, which registers it with ClientCore.
 */
package com.draratro.songpal.ev.app.client;

import android.os.Bundle;
import androidx.annotation.NonNull;

import com.draratro.songpal.ev.linkservice.command.EVCommandPositionNotifyParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionNotifyStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionRetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionRetStatus;
import com.draratro.songpal.ev.linkservice.protocol.EVCommandBase;
import com.draratro.songpal.ev.linkservice.receiver.LinkServiceReceiver;
import com.draratro.songpal.ev.util.TLog;

public class CalveZoReceiver extends LinkServiceReceiver {

    @Override
    public void onCommandReceive(@NonNull EVCommandBase commandObj) {
        // This is an instanceof chain, so the first matching class wins, and a command of any
        // other class is dropped without logging.
        if (commandObj instanceof EVCommandPositionRetParam) {
            onReceiveCalveZoParamResponse((EVCommandPositionRetParam) commandObj);
        } else if (commandObj instanceof EVCommandPositionRetStatus) {
            onReceiveCalveZoStatusResponse((EVCommandPositionRetStatus) commandObj);
        } else if (commandObj instanceof EVCommandPositionNotifyParam) {
            onNotifyCalveZoParam((EVCommandPositionNotifyParam) commandObj);
        } else if (commandObj instanceof EVCommandPositionNotifyStatus) {
            onNotifyCalveZoStatus((EVCommandPositionNotifyStatus) commandObj);
        }
    }

    @Override
    public void onStatusChange(@NonNull Bundle status) {
        // Bundle.getInt returns 0 for a missing key, so a missing type key matches no case, while
        // a missing value key reads as 0.
        int key = status.getInt("receive_status_type_key");
        int value = status.getInt("receive_status_key");
        TLog.d(String.format("connect result key=%d value=%d", key, value));

        // Only key 1 is handled: value 0 calls onBind, value 2 calls onUnbind, and any other value
        // does nothing. Case 1 has no break, but it falls only into default's break.
        switch (key) {
            case 1:
                if (0 == value) {
                    onBind();
                } else if (2 == value) {
                    onUnbind();
                }
            default:
                break;
        }
    }

    /**
     * Empty hook for subclasses, reached from onStatusChange when key 1 arrives with value 0.
     */
    public void onBind() {

    }

    public void onUnbind() {

    }

    public void onReceiveCalveZoParamResponse(@NonNull EVCommandPositionRetParam command) {

    }

    public void onReceiveCalveZoStatusResponse(@NonNull EVCommandPositionRetStatus command) {

    }

    public void onNotifyCalveZoParam(@NonNull EVCommandPositionNotifyParam command) {

    }

    public void onNotifyCalveZoStatus(@NonNull EVCommandPositionNotifyStatus command) {

    }
}
