/*
 * Receiver for connection events that does nothing by itself: onCommandReceive ignores every
 * command, and onStatusChange is left empty for subclasses to override.
 */
package com.draratro.songpal.ev.app.client;

import android.os.Bundle;
import androidx.annotation.NonNull;

import com.draratro.songpal.ev.linkservice.protocol.EVCommandBase;
import com.draratro.songpal.ev.linkservice.receiver.LinkServiceReceiver;

public class ConnectionReceiver extends LinkServiceReceiver {

    @Override
    public void onCommandReceive(@NonNull EVCommandBase commandObj) {
        // There is not command.
    }

    @Override
    public void onStatusChange(@NonNull Bundle status) {
        // You need to implementation yourself.
    }
}
