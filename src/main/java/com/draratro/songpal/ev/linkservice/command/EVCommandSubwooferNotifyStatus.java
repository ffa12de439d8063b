/*
 * Converts a subwoofer status notification between object fields and protocol bytes. The setters
 * or setCommandStream fill a type and a status. getCommandStream then writes three bytes: the
 * command byte, one type byte and one status byte. setCommandStream reads a full payload whose
 * command byte sits at index 4, so the parsed array and the serialized stream differ by four
 * leading bytes.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandSubwooferNotifyStatus extends EVPluginCommandBase {

    // protocol value
    private static final byte BYTE_SUBW_NTFY_STATUS_TYPE_VOL = 0x01;
    /**
     * Wire byte 0x00 means enabled and 0x01 disabled. The public int constants below reuse these
     * numbers, so the int switches in getCommandStream match the same values that go on the wire.
     */
    private static final byte BYTE_SUBW_NTFY_STATUS_STATUS_ENABLE = 0x00;
    private static final byte BYTE_SUBW_NTFY_STATUS_STATUS_DISABLE = 0x01;

    // index
    private static final int SUBW_NTFY_STATUS_TYPE = 5;
    /**
     * These are offsets into the full payload, right after the command byte at index 4. The array
     * needs at least 7 bytes, or the read throws ArrayIndexOutOfBoundsException, which
     * Payload.getCommandData turns into a null result.
     */
    private static final int SUBW_NTFY_STATUS_STATUS = 6;

    // Type
    public static final int SUBW_NTFY_STATUS_TYPE_UNKNOWN = 2;
    public static final int SUBW_NTFY_STATUS_TYPE_VOL = BYTE_SUBW_NTFY_STATUS_TYPE_VOL;
    // Status
    public static final int SUBW_NTFY_STATUS_STATUS_ENABLE = BYTE_SUBW_NTFY_STATUS_STATUS_ENABLE;
    public static final int SUBW_NTFY_STATUS_STATUS_DISABLE = BYTE_SUBW_NTFY_STATUS_STATUS_DISABLE;
    /**
     * Both UNKNOWN values are 2, outside the 0/1 codes used on the wire, so a fresh object can be
     * told apart from a parsed one; parsing can yield TYPE_UNKNOWN but never STATUS_UNKNOWN.
     */
    public static final int SUBW_NTFY_STATUS_STATUS_UNKNOWN = 2;

    // Type
    private int mType;
    // Status
    private int mStatus;

    /**
     * Both fields start as UNKNOWN, and the default branches pass raw values through, so
     * serializing before calling the setters writes 0x02 for the type and 0x02 for the status.
     */
    public EVCommandSubwooferNotifyStatus() {
        super();
        mCommandType = Payload.P_COMMAND_SUBW_NOTIFY_STATUS;
        mType = SUBW_NTFY_STATUS_TYPE_UNKNOWN;
        mStatus = SUBW_NTFY_STATUS_STATUS_UNKNOWN;
    }

    // Type Set/Get
    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    // Status Set/Get
    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public ByteArrayOutputStream getCommandStream() {

        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits of each value, so a status of
        // 258 would go out as 0x02.
        SendCommand.write(getEVprotocolType(mCommandType));

        // volume or other
        switch (mType) {
            case SUBW_NTFY_STATUS_TYPE_VOL: {
                SendCommand.write(BYTE_SUBW_NTFY_STATUS_TYPE_VOL);
                break;
            }
            // Any type other than 1 is written as its raw value, including UNKNOWN as 0x02.
            default:
                SendCommand.write(mType);
                break;
        }

        // enable/disable
        switch (mStatus) {
            case SUBW_NTFY_STATUS_STATUS_ENABLE: {
                SendCommand.write(BYTE_SUBW_NTFY_STATUS_STATUS_ENABLE);
                break;
            }
            case SUBW_NTFY_STATUS_STATUS_DISABLE: {
                SendCommand.write(BYTE_SUBW_NTFY_STATUS_STATUS_DISABLE);
                break;
            }
            default:
                SendCommand.write(mStatus);
                break;
        }

        return SendCommand;
    }

    /**
     * Example: a payload with 0x01 at index 5 and 0x01 at index 6 gives type VOL and status
     * DISABLE.
     */
    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        // volume or other
        switch (CommanddataByte[SUBW_NTFY_STATUS_TYPE]) {
            case BYTE_SUBW_NTFY_STATUS_TYPE_VOL: {
                mType = SUBW_NTFY_STATUS_TYPE_VOL;
                break;
            }
            // Any type byte but 0x01 becomes UNKNOWN (2), so the raw byte is not kept.
            default:
                mType = SUBW_NTFY_STATUS_TYPE_UNKNOWN;
                break;
        }

        // enable/disable
        switch (CommanddataByte[SUBW_NTFY_STATUS_STATUS]) {
            case BYTE_SUBW_NTFY_STATUS_STATUS_ENABLE: {
                mStatus = SUBW_NTFY_STATUS_STATUS_ENABLE;
                break;
            }
            case BYTE_SUBW_NTFY_STATUS_STATUS_DISABLE: {
                mStatus = SUBW_NTFY_STATUS_STATUS_DISABLE;
                break;
            }
            // A status byte other than 0x00 or 0x01, such as 0x07, is read as ENABLE rather than
            // UNKNOWN.
            default:
                mStatus = SUBW_NTFY_STATUS_STATUS_ENABLE;
                break;
        }
    }

}
