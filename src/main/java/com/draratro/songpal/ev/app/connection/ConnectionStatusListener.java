/*
 * Defines the integer codes that describe where a device connection stands and the one callback
 * that reports a change of code to a listener. The codes 0 to 10 are consecutive and UNKNOWN sits
 * apart from them.
 */
package com.draratro.songpal.ev.app.connection;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ConnectionStatusListener {

    int CONNECT_STATUS_CONNECTION_RESPONSE_WAIT = 0;
    int CONNECT_STATUS_SERVICE_BIND = 1;
    int CONNECT_STATUS_SPP_CONNECTED = 2;
    int CONNECT_STATUS_INITIAL_SEQUENCE_START = 3;
    int CONNECT_STATUS_INITIAL_SEQUENCE_FINISH = 4;
    int CONNECT_STATUS_SPP_DISCONNECTED = 5;
    int CONNECT_STATUS_SERVICE_UNBIND = 6;
    int CONNECT_STATUS_DEVICE_DISCONNECT = 7;
    int CONNECT_STATUS_PROTOCOL_VERSION_ERROR = 8;
    int CONNECT_STATUS_INITIAL_SEQUENCE_ABORT = 9;
    int CONNECT_STATUS_CONNECT_REQUEST_ABOUT = 10;
    int CONNECT_STATUS_UNKNOWN = 0xFF;

    /**
     * Lint uses this to flag ints outside the listed constants that are passed where a status is
     * expected; with SOURCE retention nothing is checked at runtime, so any int still reaches the
     * callback.
     */
    @IntDef({CONNECT_STATUS_CONNECTION_RESPONSE_WAIT,
            CONNECT_STATUS_SERVICE_BIND,
            CONNECT_STATUS_SPP_CONNECTED,
            CONNECT_STATUS_INITIAL_SEQUENCE_START,
            CONNECT_STATUS_INITIAL_SEQUENCE_FINISH,
            CONNECT_STATUS_SPP_DISCONNECTED,
            CONNECT_STATUS_SERVICE_UNBIND,
            CONNECT_STATUS_DEVICE_DISCONNECT,
            CONNECT_STATUS_PROTOCOL_VERSION_ERROR,
            CONNECT_STATUS_INITIAL_SEQUENCE_ABORT,
            CONNECT_STATUS_CONNECT_REQUEST_ABOUT,
            CONNECT_STATUS_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    @interface ConnectStatus {}

    /**
     * Receives one of the ConnectStatus codes each time the connection state changes.
     */
    void onNotifyConnectStatusChanged(@ConnectStatus int status);
}
