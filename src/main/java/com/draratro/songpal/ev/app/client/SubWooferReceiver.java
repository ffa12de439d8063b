/*
 * Base receiver for subwoofer traffic. onCommandReceive dispatches each command by its runtime
 * class to one of four empty hooks. onStatusChange turns status key 1 with value 0 or 2 into
 * onBind or onUnbind. Subclasses override only the hooks they care about.
 */
package com.draratro.songpal.ev.app.client;

import android.os.Bundle;
import androidx.annotation.NonNull;

import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferNotifyParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferNotifyStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferRetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferRetStatus;
import com.draratro.songpal.ev.linkservice.protocol.EVCommandBase;
import com.draratro.songpal.ev.linkservice.receiver.LinkServiceReceiver;
import com.draratro.songpal.ev.util.TLog;

public class SubWooferReceiver extends LinkServiceReceiver {

    @Override
    public void onCommandReceive(@NonNull EVCommandBase commandObj) {
        // The first matching instanceof wins, and a command of any other class is dropped without
        // logging.
        if (commandObj instanceof EVCommandSubwooferRetParam) {
            onReceiveSubWooferParam((EVCommandSubwooferRetParam) commandObj);
        } else if (commandObj instanceof EVCommandSubwooferRetStatus) {
            onReceiveSubWooferStatus((EVCommandSubwooferRetStatus) commandObj);
        } else if (commandObj instanceof EVCommandSubwooferNotifyParam) {
            onNotifySubWooferParam((EVCommandSubwooferNotifyParam) commandObj);
        } else if (commandObj instanceof EVCommandSubwooferNotifyStatus) {
            onNotifySubWooferStatus((EVCommandSubwooferNotifyStatus) commandObj);
        }
    }

    @Override
    public void onStatusChange(@NonNull Bundle status) {
        // Bundle.getInt returns 0 when a key is missing, so a missing value key counts as 0.
        int key = status.getInt("receive_status_type_key");
        int value = status.getInt("receive_status_key");
        TLog.d(String.format("connect result key=%d value=%d", key, value));

        // Key 1 with value 0 calls onBind, and key 1 with value 2 calls onUnbind; every other
        // combination is ignored.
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

    public void onReceiveSubWooferParam(@NonNull EVCommandSubwooferRetParam command) {

    }

    public void onReceiveSubWooferStatus(@NonNull EVCommandSubwooferRetStatus command) {

    }

    public void onNotifySubWooferParam(@NonNull EVCommandSubwooferNotifyParam command) {

    }

    public void onNotifySubWooferStatus(@NonNull EVCommandSubwooferNotifyStatus command) {

    }
}
