/*
 * Base receiver for fader and balance traffic. onCommandReceive routes each command by its numeric
 * command type rather than by its class. onStatusChange maps the status Bundle to onBind or
 * onUnbind. The four command hooks and the two binding hooks are empty for subclasses to fill.
 */
package com.draratro.songpal.ev.app.client;

import android.os.Bundle;
import androidx.annotation.NonNull;

import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceNotifyParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceNotifyStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceRetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceRetStatus;
import com.draratro.songpal.ev.linkservice.protocol.EVCommandBase;
import com.draratro.songpal.ev.linkservice.receiver.LinkServiceReceiver;
import com.draratro.songpal.ev.util.TLog;

public class FaderBalanceReceiver extends LinkServiceReceiver {

    @Override
    public void onCommandReceive(@NonNull EVCommandBase commandObj) {
        TLog.d("command type:" + commandObj.getCommandType());
        // Each case casts to a fixed class, so a command reporting 19, 15, 17 or 14 must be of
        // that class or the cast throws ClassCastException. Any other type is logged above and
        // then ignored.
        switch (commandObj.getCommandType()) {
            case 19:
                onReceiveNotifyParams((EVCommandFaderBalanceNotifyParam) commandObj);
                break;
            case 15:
                onReceiveNotifyStatus((EVCommandFaderBalanceNotifyStatus) commandObj);
                break;
            case 17:
                onReceiveRetrunParams((EVCommandFaderBalanceRetParam) commandObj);
                break;
            case 14:
                onReceiveReturnStatus((EVCommandFaderBalanceRetStatus) commandObj);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStatusChange(@NonNull Bundle status) {
        // Bundle.getInt yields 0 for a missing key.
        int key = status.getInt("receive_status_type_key");
        int value = status.getInt("receive_status_key");
        TLog.d(String.format("connect result key=%d value=%d", key, value));


        // Key 1 with value 0 calls onBind, and key 1 with value 2 calls onUnbind. The missing
        // break only falls into default's break.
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

    public void onBind() {

    }

    public void onUnbind() {

    }

    public void onReceiveReturnStatus(EVCommandFaderBalanceRetStatus retStatus) {

    }

    public void onReceiveNotifyStatus(EVCommandFaderBalanceNotifyStatus notifyStatus) {

    }

    public void onReceiveRetrunParams(EVCommandFaderBalanceRetParam retParems) {

    }

    public void onReceiveNotifyParams(EVCommandFaderBalanceNotifyParam notifyPrams) {

    }
}
