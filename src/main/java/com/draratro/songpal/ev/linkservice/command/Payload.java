/*
 * Wraps one received payload and turns it into a typed command object. A static registry maps the
 * contiguous command indexes 0x00 to 0x21 to command classes. getCommandType translates the wire
 * command byte at index 4 into one of those indexes. getCommandData creates the matching class
 * reflectively and hands it the whole payload to parse. The P_COMMAND_* numbers differ from the
 * wire values in ProtocolType: wire byte 0x44 maps to index 0x18, for example. A short payload, an
 * unregistered command or an instantiation failure makes getCommandData return null instead of
 * throwing.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Payload {

    /**
     * The registry is indexed by P_COMMAND_* value and filled once in the static block with 34
     * entries, 0x00 through 0x21. ACK (0x22) and UNKNOWN (0x23) therefore have no class, and
     * list.get on either throws IndexOutOfBoundsException.
     */
    private static final ArrayList<Class<?>> list = new ArrayList<>();
    /**
     * UNKNOWN is 0x23, one past ACK, so it also falls outside the registry. getCommandData depends
     * on that to return null for unmatched command bytes.
     */
    public static final int P_COMMAND_UNKNOWN = 0x23;
    public static final int P_COMMAND_CONNECT_CMD_SESSION_START = 0x00;
    public static final int P_COMMAND_CONNECT_GET_PROTOCOL_INFO = 0x01;
    public static final int P_COMMAND_CONNECT_RET_PROTOCOL_INFO = 0x02;
    public static final int P_COMMAND_CONNECT_GET_DEVICE_INFO = 0x03;
    public static final int P_COMMAND_CONNECT_RET_DEVICE_INFO = 0x04;
    public static final int P_COMMAND_CONNECT_GET_SUPPORT_CONTENT = 0x05;
    public static final int P_COMMAND_CONNECT_RET_SUPPORT_CONTENT = 0x06;
    public static final int P_COMMAND_CONNECT_GET_FADBAL_CAPABILITY = 0x07;
    public static final int P_COMMAND_CONNECT_RET_FADBAL_CAPABILITY = 0x08;
    public static final int P_COMMAND_CONNECT_GET_SUBW_CAPABILITY = 0x09;
    public static final int P_COMMAND_CONNECT_RET_SUBW_CAPABILITY = 0x0A;
    public static final int P_COMMAND_CONNECT_GET_POS_CAPABILITY = 0x0B;
    public static final int P_COMMAND_CONNECT_RET_POS_CAPABILITY = 0x0C;
    public static final int P_COMMAND_FADBAL_GET_STATUS = 0x0D;
    public static final int P_COMMAND_FADBAL_RET_STATUS = 0x0E;
    public static final int P_COMMAND_FADBAL_NOTIFY_STATUS = 0x0F;
    public static final int P_COMMAND_FADBAL_GET_PARAM = 0x10;
    public static final int P_COMMAND_FADBAL_RET_PARAM = 0x11;
    public static final int P_COMMAND_FADBAL_SET_PARAM = 0x12;
    public static final int P_COMMAND_FADBAL_NOTIFY_PARAM = 0x13;
    public static final int P_COMMAND_SUBW_GET_STATUS = 0x14;
    public static final int P_COMMAND_SUBW_RET_STATUS = 0x15;
    public static final int P_COMMAND_SUBW_NOTIFY_STATUS = 0x16;
    public static final int P_COMMAND_SUBW_GET_PARAM = 0x17;
    public static final int P_COMMAND_SUBW_RET_PARAM = 0x18;
    public static final int P_COMMAND_SUBW_SET_PARAM = 0x19;
    public static final int P_COMMAND_SUBW_NOTIFY_PARAM = 0x1A;
    public static final int P_COMMAND_POS_GET_STATUS = 0x1B;
    public static final int P_COMMAND_POS_RET_STATUS = 0x1C;
    public static final int P_COMMAND_POS_NOTIFY_STATUS = 0x1D;
    public static final int P_COMMAND_POS_GET_PARAM = 0x1E;
    public static final int P_COMMAND_POS_RET_PARAM = 0x1F;
    public static final int P_COMMAND_POS_SET_PARAM = 0x20;
    public static final int P_COMMAND_POS_NOTIFY_PARAM = 0x21;
    /**
     * getCommandType never returns ACK, and ACK has no registry entry.
     */
    public static final int P_COMMAND_ACK = 0x22;

    /**
     * The constructor sets this and nothing replaces it afterward. Both readers call toByteArray,
     * which returns a fresh copy each time.
     */
    private ByteArrayOutputStream mPayloadStream = null;
    /**
     * This is the position of the command byte. getCommandType reads index 4 directly, and the
     * command classes read their fields from index 5 onward.
     */
    public static final byte COMMAND_INDEX = 0x04;

    static {
        // Connect
        list.add( P_COMMAND_CONNECT_CMD_SESSION_START, 	EVCommandConnectSessionStart.class);
        // ArrayList.add(index, element) accepts only an index no larger than the current size.
        // These calls therefore work only in strict ascending order with no gaps, so that each
        // index equals the list size when it is added. Reordering them would shift later entries
        // to the wrong indexes or throw while the class is being initialised.
        list.add( P_COMMAND_CONNECT_GET_PROTOCOL_INFO, 	EVCommandConnectGetProtocolInfo.class);
        list.add( P_COMMAND_CONNECT_RET_PROTOCOL_INFO, 	EVCommandConnectRetProtocolInfo.class);
        list.add( P_COMMAND_CONNECT_GET_DEVICE_INFO, 	EVCommandConnectGetDeviceInfo.class);
        list.add( P_COMMAND_CONNECT_RET_DEVICE_INFO, 	EVCommandConnectRetDeviceInfo.class);
        list.add( P_COMMAND_CONNECT_GET_SUPPORT_CONTENT, 	EVCommandConnectGetSupportContent.class);
        list.add( P_COMMAND_CONNECT_RET_SUPPORT_CONTENT, 	EVCommandConnectRetSupportContent.class);
        list.add( P_COMMAND_CONNECT_GET_FADBAL_CAPABILITY, EVCommandConnectGetFaderBalanceCapability.class);
        list.add( P_COMMAND_CONNECT_RET_FADBAL_CAPABILITY, EVCommandConnectRetFaderBalanceCapability.class);
        list.add( P_COMMAND_CONNECT_GET_SUBW_CAPABILITY,   EVCommandConnectGetSubwooferCapability.class);
        list.add( P_COMMAND_CONNECT_RET_SUBW_CAPABILITY, 	EVCommandConnectRetSubwooferCapability.class);
        list.add( P_COMMAND_CONNECT_GET_POS_CAPABILITY, 	EVCommandConnectGetPositionCapability.class);
        list.add( P_COMMAND_CONNECT_RET_POS_CAPABILITY, 	EVCommandConnectRetPositionCapability.class);

        // Fader Balance
        list.add(P_COMMAND_FADBAL_GET_STATUS,		EVCommandFaderBalanceGetStatus.class);
        list.add(P_COMMAND_FADBAL_RET_STATUS,		EVCommandFaderBalanceRetStatus.class);
        list.add(P_COMMAND_FADBAL_NOTIFY_STATUS,	EVCommandFaderBalanceNotifyStatus.class);
        list.add(P_COMMAND_FADBAL_GET_PARAM,		EVCommandFaderBalanceGetParam.class);
        list.add(P_COMMAND_FADBAL_RET_PARAM,		EVCommandFaderBalanceRetParam.class);
        list.add(P_COMMAND_FADBAL_SET_PARAM,		EVCommandFaderBalanceSetParam.class);
        list.add(P_COMMAND_FADBAL_NOTIFY_PARAM,	    EVCommandFaderBalanceNotifyParam.class);

        // Subwoofer
        list.add( P_COMMAND_SUBW_GET_STATUS,	EVCommandSubwooferGetStatus.class);
        // The subwoofer commands occupy indexes 0x14 to 0x1A. For example, index 0x18 holds the
        // parameter reply class and 0x19 the set-parameter request.
        list.add( P_COMMAND_SUBW_RET_STATUS,	EVCommandSubwooferRetStatus.class);
        list.add( P_COMMAND_SUBW_NOTIFY_STATUS,	EVCommandSubwooferNotifyStatus.class);
        list.add( P_COMMAND_SUBW_GET_PARAM,	EVCommandSubwooferGetParam.class);
        list.add( P_COMMAND_SUBW_RET_PARAM,	EVCommandSubwooferRetParam.class);
        list.add( P_COMMAND_SUBW_SET_PARAM,	EVCommandSubwooferSetParam.class);
        list.add( P_COMMAND_SUBW_NOTIFY_PARAM,	EVCommandSubwooferNotifyParam.class);

        // Position
        list.add( P_COMMAND_POS_GET_STATUS,		EVCommandPositionGetStatus.class);
        list.add( P_COMMAND_POS_RET_STATUS,		EVCommandPositionRetStatus.class);
        list.add( P_COMMAND_POS_NOTIFY_STATUS,	EVCommandPositionNotifyStatus.class);
        list.add( P_COMMAND_POS_GET_PARAM,		EVCommandPositionGetParam.class);
        list.add( P_COMMAND_POS_RET_PARAM,		EVCommandPositionRetParam.class);
        list.add( P_COMMAND_POS_SET_PARAM,		EVCommandPositionSetParam.class);
        list.add( P_COMMAND_POS_NOTIFY_PARAM,	EVCommandPositionNotifyParam.class);
        // no ack
    }

    /**
     * The payload must be the whole received array, including the four bytes before the command
     * byte, because both getCommandType and the command classes use absolute indexes.
     */
    public Payload(byte[] data) {
        setPayloadData(data);
    }

    private void setPayloadData(byte[] data) {
        mPayloadStream = new ByteArrayOutputStream();
        // The bytes are copied one by one into a new stream, so later changes to the caller's
        // array do not reach this object. A null array throws NullPointerException in this loop.
        for(byte bdata : data ) {
            mPayloadStream.write(bdata);
        }
    }

    /**
     * Maps the wire command byte at index 4 to a P_COMMAND_* index. For example, 0x42 becomes 0x16
     * and 0x30 becomes 0x0D. A payload shorter than 5 bytes throws ArrayIndexOutOfBoundsException
     * here. getCommandData catches that, but direct callers do not.
     */
    public int getCommandType() {
        byte[] commandDataByte = mPayloadStream.toByteArray();

        int type;

        switch( commandDataByte[4] ) {

            // for [Headunit → EV Controller] command
            case ProtocolType.EVC_CONNECT_CMD_SESSION_START:
                type = P_COMMAND_CONNECT_CMD_SESSION_START;
                break;
            case ProtocolType.EVC_CONNECT_GET_PROTOCOL_INFO:
                type = P_COMMAND_CONNECT_GET_PROTOCOL_INFO;
                break;
            case ProtocolType.EVC_CONNECT_GET_DEVICE_INFO:
                type = P_COMMAND_CONNECT_GET_DEVICE_INFO;
                break;
            case ProtocolType.EVC_CONNECT_GET_SUPPORT_CONTENT:
                type = P_COMMAND_CONNECT_GET_SUPPORT_CONTENT;
                break;
            case ProtocolType.EVC_CONNECT_GET_FADBAL_CAPABILITY:
                type = P_COMMAND_CONNECT_GET_FADBAL_CAPABILITY;
                break;
            case ProtocolType.EVC_CONNECT_GET_SUBW_CAPABILITY:
                type = P_COMMAND_CONNECT_GET_SUBW_CAPABILITY;
                break;
            case ProtocolType.EVC_CONNECT_GET_POS_CAPABILITY:
                type = P_COMMAND_CONNECT_GET_POS_CAPABILITY;
                break;

            case ProtocolType.EVC_FADBAL_GET_STATUS:
                type = P_COMMAND_FADBAL_GET_STATUS;
                break;
            case ProtocolType.EVC_FADBAL_GET_PARAM:
                type = P_COMMAND_FADBAL_GET_PARAM;
                break;
            case ProtocolType.EVC_FADBAL_SET_PARAM:
                type = P_COMMAND_FADBAL_SET_PARAM;
                break;
            case ProtocolType.EVC_SUBW_GET_STATUS:
                type = P_COMMAND_SUBW_GET_STATUS;
                break;
            case ProtocolType.EVC_SUBW_GET_PARAM:
                type = P_COMMAND_SUBW_GET_PARAM;
                break;
            case ProtocolType.EVC_SUBW_SET_PARAM:
                type = P_COMMAND_SUBW_SET_PARAM;
                break;
            case ProtocolType.EVC_POS_GET_STATUS:
                type = P_COMMAND_POS_GET_STATUS;
                break;
            case ProtocolType.EVC_POS_GET_PARAM:
                type = P_COMMAND_POS_GET_PARAM;
                break;
            case ProtocolType.EVC_POS_SET_PARAM:
                type = P_COMMAND_POS_SET_PARAM;
                break;

            // for [EV Controller → Headunit] command
            case ProtocolType.EVC_CONNECT_RET_PROTOCOL_INFO:
                type = P_COMMAND_CONNECT_RET_PROTOCOL_INFO;
                break;
            case ProtocolType.EVC_CONNECT_RET_DEVICE_INFO:
                type = P_COMMAND_CONNECT_RET_DEVICE_INFO;
                break;
            case ProtocolType.EVC_CONNECT_RET_SUPPORT_CONTENT:
                type = P_COMMAND_CONNECT_RET_SUPPORT_CONTENT;
                break;
            case ProtocolType.EVC_CONNECT_RET_FADBAL_CAPABILITY:
                type = P_COMMAND_CONNECT_RET_FADBAL_CAPABILITY;
                break;
            case ProtocolType.EVC_CONNECT_RET_SUBW_CAPABILITY:
                type = P_COMMAND_CONNECT_RET_SUBW_CAPABILITY;
                break;
            case ProtocolType.EVC_CONNECT_RET_POS_CAPABILITY:
                type = P_COMMAND_CONNECT_RET_POS_CAPABILITY;
                break;

            case ProtocolType.EVC_FADBAL_RET_STATUS:
                type = P_COMMAND_FADBAL_RET_STATUS;
                break;
            case ProtocolType.EVC_FADBAL_NOTIFY_STATUS:
                type = P_COMMAND_FADBAL_NOTIFY_STATUS;
                break;
            case ProtocolType.EVC_FADBAL_RET_PARAM:
                type = P_COMMAND_FADBAL_RET_PARAM;
                break;
            case ProtocolType.EVC_FADBAL_NOTIFY_PARAM:
                type = P_COMMAND_FADBAL_NOTIFY_PARAM;
                break;
            case ProtocolType.EVC_SUBW_RET_STATUS:
                type = P_COMMAND_SUBW_RET_STATUS;
                break;
            case ProtocolType.EVC_SUBW_NOTIFY_STATUS:
                type = P_COMMAND_SUBW_NOTIFY_STATUS;
                break;
            case ProtocolType.EVC_SUBW_RET_PARAM:
                type = P_COMMAND_SUBW_RET_PARAM;
                break;
            case ProtocolType.EVC_SUBW_NOTIFY_PARAM:
                type = P_COMMAND_SUBW_NOTIFY_PARAM;
                break;
            case ProtocolType.EVC_POS_RET_STATUS:
                type = P_COMMAND_POS_RET_STATUS;
                break;
            case ProtocolType.EVC_POS_NOTIFY_STATUS:
                type = P_COMMAND_POS_NOTIFY_STATUS;
                break;
            case ProtocolType.EVC_POS_RET_PARAM:
                type = P_COMMAND_POS_RET_PARAM;
                break;
            case ProtocolType.EVC_POS_NOTIFY_PARAM:
                type = P_COMMAND_POS_NOTIFY_PARAM;
                break;

            // unknown command
            default:
                // Any byte not listed above becomes UNKNOWN (0x23), and the registry lookup in
                // getCommandData then fails on it.
                type = P_COMMAND_UNKNOWN;
        }
        return type;
    }

    /**
     * Builds a new command object on each call. It looks up the class for getCommandType, creates
     * it through its no-argument constructor, and passes the full payload array to
     * setCommandStream. Example: a payload whose byte 4 is 0x45 maps to index 0x19 and yields an
     * EVCommandSubwooferSetParam parsed from indexes 5 to 7.
     */
    public EVPluginCommandBase getCommandData() {

        Class<?> command = null;
        Object instance = null;
        byte[] commandDataByte = mPayloadStream.toByteArray();

        try {
            int commandType = getCommandType();
            // For UNKNOWN (0x23) or ACK (0x22), this get throws IndexOutOfBoundsException, and the
            // outer catch turns it into null.
            command = list.get(commandType);

            if( command == null ) {
                // not found command type
                return null;
            }

            try {
                // Class.newInstance needs an accessible no-argument constructor. Without one it
                // throws InstantiationException or IllegalAccessException, and the catch below
                // returns null.
                instance = command.newInstance();

                // Command Data Analysis
                EVPluginCommandBase commandData = ((EVPluginCommandBase)instance);
                // A payload too short for the fields a command reads makes setCommandStream throw
                // ArrayIndexOutOfBoundsException. The inner catch does not take it, but the outer
                // IndexOutOfBoundsException handler does, so the result is null.
                commandData.setCommandStream(commandDataByte);
                return commandData;
            } catch (InstantiationException | IllegalAccessException e) {
                return null;
            }

        } catch(IndexOutOfBoundsException e) {
            // This one handler covers a registry miss, a payload shorter than 5 bytes, and a
            // payload too short for the command's own fields.
            return null;
        }
    }

}
