/*
 * Translates the dense, zero-based EV_COMMAND_* indices used inside the program into one-byte
 * protocol codes, and keeps the protocol version for a command. Subclasses extend EVCommandBase,
 * so they still implement setCommandStream and getCommandStream. getEVprotocolType is the one
 * place where an index becomes its code byte. The version is held only as an int, which stays 0
 * until setVersion is called.
 */
package com.draratro.songpal.ev.linkservice.command.base;

import com.draratro.songpal.ev.linkservice.protocol.EVCommandBase;

public abstract class EVPluginCommandBase  extends EVCommandBase {

    /**
     * Same bit pattern as CB_COMMAND_UNKNOWN (0x7f) in EVCommandBase, but typed as a byte so it
     * can be stored directly in a byte field or array.
     */
    protected static final byte UNKNOWN = (byte) 0x7f;

    /**
     * Indices run without gaps from 0x00 to 0x21, 34 values in all: 13 connect commands, then
     * seven each for fader/balance, subwoofer and position. They are positions, not protocol
     * codes; pass them to getEVprotocolType to get the byte.
     */
    public static final int EV_COMMAND_CONNECT_CMD_SESSION_START      =    0x00000000;
    public static final int EV_COMMAND_CONNECT_GET_PROTOCOL_INFO      =    0x00000001;
    public static final int EV_COMMAND_CONNECT_RET_PROTOCOL_INFO      =    0x00000002;
    public static final int EV_COMMAND_CONNECT_GET_DEVICE_INFO        =    0x00000003;
    public static final int EV_COMMAND_CONNECT_RET_DEVICE_INFO        =    0x00000004;
    public static final int EV_COMMAND_CONNECT_GET_SUPPORT_CONTENT    =    0x00000005;
    public static final int EV_COMMAND_CONNECT_RET_SUPPORT_CONTENT    =    0x00000006;
    public static final int EV_COMMAND_CONNECT_GET_FADBAL_CAPABILITY  =    0x00000007;
    public static final int EV_COMMAND_CONNECT_RET_FADBAL_CAPABILITY  =    0x00000008;
    public static final int EV_COMMAND_CONNECT_GET_SUBW_CAPABILITY    =    0x00000009;
    public static final int EV_COMMAND_CONNECT_RET_SUBW_CAPABILITY    =    0x0000000a;
    public static final int EV_COMMAND_CONNECT_GET_POS_CAPABILITY     =    0x0000000b;
    public static final int EV_COMMAND_CONNECT_RET_POS_CAPABILITY     =    0x0000000c;
    /**
     * The fader/balance group starts at index 0x0d here, but its protocol codes start at 0x30, so
     * index and code differ from this line on.
     */
    public static final int EV_COMMAND_FADBAL_GET_STATUS               =    0x0000000d;
    public static final int EV_COMMAND_FADBAL_RET_STATUS               =    0x0000000e;
    public static final int EV_COMMAND_FADBAL_NOTIFY_STATUS            =    0x0000000f;
    public static final int EV_COMMAND_FADBAL_GET_PARAM                =    0x00000010;
    public static final int EV_COMMAND_FADBAL_RET_PARAM                =    0x00000011;
    public static final int EV_COMMAND_FADBAL_SET_PARAM                =    0x00000012;
    public static final int EV_COMMAND_FADBAL_NOTIFY_PARAM             =    0x00000013;
    public static final int EV_COMMAND_SUBW_GET_STATUS                 =    0x00000014;
    public static final int EV_COMMAND_SUBW_RET_STATUS                 =    0x00000015;
    public static final int EV_COMMAND_SUBW_NOTIFY_STATUS              =    0x00000016;
    public static final int EV_COMMAND_SUBW_GET_PARAM                  =    0x00000017;
    public static final int EV_COMMAND_SUBW_RET_PARAM                  =    0x00000018;
    public static final int EV_COMMAND_SUBW_SET_PARAM                  =    0x00000019;
    public static final int EV_COMMAND_SUBW_NOTIFY_PARAM               =    0x0000001a;
    public static final int EV_COMMAND_POS_GET_STATUS                  =    0x0000001b;
    public static final int EV_COMMAND_POS_RET_STATUS                  =    0x0000001c;
    public static final int EV_COMMAND_POS_NOTIFY_STATUS               =    0x0000001d;
    public static final int EV_COMMAND_POS_GET_PARAM                   =    0x0000001e;
    public static final int EV_COMMAND_POS_RET_PARAM                   =    0x0000001f;
    public static final int EV_COMMAND_POS_SET_PARAM                   =    0x00000020;
    public static final int EV_COMMAND_POS_NOTIFY_PARAM                =    0x00000021;

    /** Link Service Protocol Version  */

    private int mProtocolVersion;

    /**
     * Maps an EV_COMMAND_* index to its protocol byte. Connect commands map to themselves (0x00 to
     * 0x0c). The other three groups sit in separate ranges, each keeping the order of its indices:
     * fader/balance at 0x30 to 0x36, subwoofer at 0x40 to 0x46 and position at 0x50 to 0x56. For
     * example, EV_COMMAND_SUBW_SET_PARAM is index 0x19, the sixth subwoofer entry, so it yields
     * 0x40 + 5 = 0x45.
     */
    protected byte getEVprotocolType(int _type) {
        byte value;

        switch(_type) {
            case EV_COMMAND_CONNECT_CMD_SESSION_START:
                value   = (byte) 0x00;
                break;
            case EV_COMMAND_CONNECT_GET_PROTOCOL_INFO:
                value   = (byte) 0x01;
                break;
            case EV_COMMAND_CONNECT_RET_PROTOCOL_INFO:
                value   = (byte) 0x02;
                break;
            case EV_COMMAND_CONNECT_GET_DEVICE_INFO:
                value   = (byte) 0x03;
                break;
            case EV_COMMAND_CONNECT_RET_DEVICE_INFO:
                value   = (byte) 0x04;
                break;
            case EV_COMMAND_CONNECT_GET_SUPPORT_CONTENT:
                value   = (byte) 0x05;
                break;
            case EV_COMMAND_CONNECT_RET_SUPPORT_CONTENT:
                value   = (byte) 0x06;
                break;
            case EV_COMMAND_CONNECT_GET_FADBAL_CAPABILITY:
                value   = (byte) 0x07;
                break;
            case EV_COMMAND_CONNECT_RET_FADBAL_CAPABILITY:
                value   = (byte) 0x08;
                break;
            case EV_COMMAND_CONNECT_GET_SUBW_CAPABILITY:
                value   = (byte) 0x09;
                break;
            case EV_COMMAND_CONNECT_RET_SUBW_CAPABILITY:
                value   = (byte) 0x0a;
                break;
            case EV_COMMAND_CONNECT_GET_POS_CAPABILITY:
                value   = (byte) 0x0b;
                break;
            case EV_COMMAND_CONNECT_RET_POS_CAPABILITY:
                value   = (byte) 0x0c;
                break;

            // Each non-connect group restarts at low nibble 0, so the high nibble (3, 4 or 5)
            // tells the group and the low nibble the position within it.
            case EV_COMMAND_FADBAL_GET_STATUS:
                value   = (byte) 0x30;
                break;
            case EV_COMMAND_FADBAL_RET_STATUS:
                value   = (byte) 0x31;
                break;
            case EV_COMMAND_FADBAL_NOTIFY_STATUS:
                value   = (byte) 0x32;
                break;
            case EV_COMMAND_FADBAL_GET_PARAM:
                value   = (byte) 0x33;
                break;
            case EV_COMMAND_FADBAL_RET_PARAM:
                value   = (byte) 0x34;
                break;
            case EV_COMMAND_FADBAL_SET_PARAM:
                value   = (byte) 0x35;
                break;
            case EV_COMMAND_FADBAL_NOTIFY_PARAM:
                value   = (byte) 0x36;
                break;

            case EV_COMMAND_SUBW_GET_STATUS:
                value   = (byte) 0x40;
                break;
            case EV_COMMAND_SUBW_RET_STATUS:
                value   = (byte) 0x41;
                break;
            case EV_COMMAND_SUBW_NOTIFY_STATUS:
                value   = (byte) 0x42;
                break;
            case EV_COMMAND_SUBW_GET_PARAM:
                value   = (byte) 0x43;
                break;
            case EV_COMMAND_SUBW_RET_PARAM:
                value   = (byte) 0x44;
                break;
            case EV_COMMAND_SUBW_SET_PARAM:
                value   = (byte) 0x45;
                break;
            case EV_COMMAND_SUBW_NOTIFY_PARAM:
                value   = (byte) 0x46;
                break;

            case EV_COMMAND_POS_GET_STATUS:
                value   = (byte) 0x50;
                break;
            case EV_COMMAND_POS_RET_STATUS:
                value   = (byte) 0x51;
                break;
            case EV_COMMAND_POS_NOTIFY_STATUS:
                value   = (byte) 0x52;
                break;
            case EV_COMMAND_POS_GET_PARAM:
                value   = (byte) 0x53;
                break;
            case EV_COMMAND_POS_RET_PARAM:
                value   = (byte) 0x54;
                break;
            case EV_COMMAND_POS_SET_PARAM:
                value   = (byte) 0x55;
                break;
            case EV_COMMAND_POS_NOTIFY_PARAM:
                value   = (byte) 0x56;
                break;

            default:
                // Any index outside 0x00 to 0x21 lands here. -1 as a byte is 0xff, which no case
                // above returns, so callers can test for it to reject an unknown index.
                value   = -1;
                break;
        }

        return value;

    }

    /** Get the link service protocol version  */
    public int getVersion() {
        // Returns 0 until setVersion has been called, since the field has no other initializer.
        return mProtocolVersion;
    }

    /**
     * Set the link service protocol version.
     *
     * @param _ver ; link service protocol version.
     */

    public void  setVersion(int  _ver) {
        // Stores the value as given, with no range check; within this class only getVersion reads
        // it.
        mProtocolVersion = _ver;
    }
}
