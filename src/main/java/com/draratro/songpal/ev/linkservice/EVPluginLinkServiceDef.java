/*
 * Shared constants for the link service: string keys for a received status's value, type and
 * device, a protocol type, status-type codes, the status values for each type, and command
 * categories. The status values reuse 0, 1 and 2 across groups, so a value only has meaning
 * alongside its status type.
 */
package com.draratro.songpal.ev.linkservice;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EVPluginLinkServiceDef {

    public static final String RECEIVE_STATUS_VALUE_KEY = "receive_status_key";
    public static final String RECEIVE_STATUS_TYPE_KEY = "receive_status_type_key";
    public static final String RECEIVE_STATUS_DEVICE_KEY = "receive_status_device_key";

    public static final int PROTOCOL_TYPE_EV = 0;


    /**
     * Source-retention IntDef, which lets lint flag an int outside the six STATUS_TYPE constants
     * and leaves nothing at runtime.
     */
    public @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            STATUS_TYPE_ALL,
            STATUS_TYPE_BIND,
            STATUS_TYPE_LINK_CONNECT,
            STATUS_TYPE_ACCEPT,
            STATUS_TYPE_DEVICE_CONNECT,
            STATUS_TYPE_LINE_CONNECT,
    }) @interface EvPluginLinkStatus {}

    public static final int STATUS_TYPE_ALL = 0;
    public static final int STATUS_TYPE_BIND = 1;
    public static final int STATUS_TYPE_LINK_CONNECT = 2;
    public static final int STATUS_TYPE_ACCEPT = 3;
    public static final int STATUS_TYPE_DEVICE_CONNECT = 4;
    public static final int STATUS_TYPE_LINE_CONNECT = 5;

//All
    public static final int CONNECT_STATUS_CONNECTED = 0;
    /**
     * No value 1 is defined for the general connection, unlike the bind and device groups.
     */
    public static final int CONNECT_STATUS_DISCONNECTED = 2;

    public static final int BIND_STATUS_CONNECTED = 0;
    public static final int BIND_STATUS_CONNECTING = 1;
    public static final int BIND_STATUS_DISCONNECTED = 2;
//Link
    public static final int CLIENTCONNECT_STATUS_STOP = 0;
    public static final int CLIENTCONNECT_STATUS_START = 1;
    /**
     * Stop, start and error share 0, 1 and 2 with the accept group below.
     */
    public static final int CLIENTCONNECT_STATUS_ERROR = 2;
//Accept
    public static final int ACCEPT_STATUS_STOP = 0;
    public static final int ACCEPT_STATUS_START = 1;
    public static final int ACCEPT_STATUS_ERROR = 2;
//BTSPP
    public static final int SPP_CONNECT_STATUS_CONNECTED = 0;
    public static final int SPP_CONNECT_STATUS_DISCONNECTED = 2;
//DEV
    public static final int CONNECT_DEVICE_STATUS_CONNECTED = 0;
    public static final int CONNECT_DEVICE_STATUS_CONNECTING = 1;
    public static final int CONNECT_DEVICE_STATUS_DISCONNECTED = 2;

    /**
     * Same lint-only check, restricted to the four COMMAND_CATEGORY values.
     */
    public @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            COMMAND_CATEGORY_CONNECT,
            COMMAND_CATEGORY_FADERBALANCE,
            COMMAND_CATEGORY_SUBWOOFER,
            COMMAND_CATEGORY_POSITION,
    }) @interface EvCommandCategory {}

    public static final int COMMAND_CATEGORY_CONNECT = 0;
    public static final int COMMAND_CATEGORY_FADERBALANCE = 1;
    public static final int COMMAND_CATEGORY_SUBWOOFER = 2;
    public static final int COMMAND_CATEGORY_POSITION = 3;

}
