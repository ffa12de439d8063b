/*
 * Maps the subwoofer status reply between a type/status pair and bytes. getCommandStream emits
 * three bytes: the command byte, the type and the status, passing any value outside the known
 * codes through as its raw low byte. setCommandStream reads the same two fields from indexes 5 and
 * 6 of a full payload whose command byte is at index 4. It maps unrecognised bytes to fixed values
 * instead of keeping them.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandSubwooferRetStatus extends EVPluginCommandBase {

    // protocol value
    private static final byte BYTE_SUBW_RET_STATUS_TYPE_VOL = 0x01;
    private static final byte BYTE_SUBW_RET_STATUS_STATUS_ENABLE = 0x00;
    private static final byte BYTE_SUBW_RET_STATUS_STATUS_DISABLE = 0x01;

    // index
    private static final int SUBW_RET_STATUS_TYPE = 5;
    /**
     * These offsets follow the command byte at index 4. An array shorter than 7 bytes throws
     * ArrayIndexOutOfBoundsException here, which Payload.getCommandData converts to null.
     */
    private static final int SUBW_RET_STATUS_STATUS = 6;

    // Type
    public static final int SUBW_RET_STATUS_TYPE_UNKNOWN = 2;
    public static final int SUBW_RET_STATUS_TYPE_VOL = BYTE_SUBW_RET_STATUS_TYPE_VOL;
    // Status
    public static final int SUBW_RET_STATUS_STATUS_ENABLE = BYTE_SUBW_RET_STATUS_STATUS_ENABLE;
    public static final int SUBW_RET_STATUS_STATUS_DISABLE = BYTE_SUBW_RET_STATUS_STATUS_DISABLE;
    /**
     * Both UNKNOWN codes are 2 so they never collide with wire codes 0 and 1. Only the constructor
     * and the setters can produce STATUS_UNKNOWN; parsing never does.
     */
    public static final int SUBW_RET_STATUS_STATUS_UNKNOWN = 2;

    // Type
    private int mType;
    // Status
    private int mStatus;

    /**
     * A new object serializes as type 0x02 and status 0x02 until the setters change the fields.
     */
    public EVCommandSubwooferRetStatus() {
        super();
        mCommandType = Payload.P_COMMAND_SUBW_RET_STATUS;
        mType = SUBW_RET_STATUS_TYPE_UNKNOWN;
        mStatus = SUBW_RET_STATUS_STATUS_UNKNOWN;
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
        // Each value after this passes through write(int), which keeps only the low 8 bits.
        SendCommand.write(getEVprotocolType(mCommandType));

        // volume or other
        switch (mType) {
            case SUBW_RET_STATUS_TYPE_VOL: {
                SendCommand.write(BYTE_SUBW_RET_STATUS_TYPE_VOL);
                break;
            }
            // Every type except 1 goes out unchanged, so UNKNOWN is sent as 0x02.
            default:
                SendCommand.write(mType);
                break;
        }

        // enable/disable
        switch (mStatus) {
            case SUBW_RET_STATUS_STATUS_ENABLE: {
                SendCommand.write(BYTE_SUBW_RET_STATUS_STATUS_ENABLE);
                break;
            }
            case SUBW_RET_STATUS_STATUS_DISABLE: {
                SendCommand.write(BYTE_SUBW_RET_STATUS_STATUS_DISABLE);
                break;
            }
            default:
                SendCommand.write(mStatus);
                break;
        }

        return SendCommand;
    }

    /**
     * Example: 0x01 at index 5 and 0x00 at index 6 give type VOL and status ENABLE.
     */
    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        // volume or other
        switch (CommanddataByte[SUBW_RET_STATUS_TYPE]) {
            case BYTE_SUBW_RET_STATUS_TYPE_VOL: {
                mType = SUBW_RET_STATUS_TYPE_VOL;
                break;
            }
            // A type byte other than 0x01 is normalised to UNKNOWN (2) and the raw byte is
            // dropped.
            default:
                mType = SUBW_RET_STATUS_TYPE_UNKNOWN;
                break;
        }

        // enable/disable
        switch (CommanddataByte[SUBW_RET_STATUS_STATUS]) {
            case BYTE_SUBW_RET_STATUS_STATUS_ENABLE: {
                mStatus = SUBW_RET_STATUS_STATUS_ENABLE;
                break;
            }
            case BYTE_SUBW_RET_STATUS_STATUS_DISABLE: {
                mStatus = SUBW_RET_STATUS_STATUS_DISABLE;
                break;
            }
            // An unrecognised status byte is treated as ENABLE, not UNKNOWN.
            default:
                mStatus = SUBW_RET_STATUS_STATUS_ENABLE;
                break;
        }
    }

}
