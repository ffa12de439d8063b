/*
 * Parses and builds a fader/balance status reply (command type 14) made of a type byte and a
 * status byte. setCommandStream maps the bytes at offsets 5 and 6 onto known codes.
 * getCommandStream writes the header byte followed by the current type and status. The public int
 * constants expose the private byte codes to callers.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandFaderBalanceRetStatus extends EVPluginCommandBase {
	private int mType;
	private int mStatus;

    private static final int INDEX_TYPE = 5;
    private static final int INDEX_STATUS = 6;

    // プロトコルタイプ
    private static final byte FADBAL_RET_STATUS_UN = 2;
    private static final byte FADBAL_RET_STATUS_TYPE_UN = 2;
    private static final byte FADBAL_RET_STATUS_FADBAL_ENABLE = 0;
    private static final byte FADBAL_RET_STATUS_FADBAL_DISABLE = 1;
    private static final byte FADBAL_RET_STATUS_TYPE_FADBAL = 1;
    //Custom
    public static final int FADBAL_RET_STATUS_UNKNOWN = FADBAL_RET_STATUS_UN;
    public static final int FADBAL_RET_STATUS_TYPE_UNKNOWN = FADBAL_RET_STATUS_TYPE_UN;
    public static final int FADBAL_RET_STATUS_FADER_BALANCE_ENABLE = FADBAL_RET_STATUS_FADBAL_ENABLE;
    public static final int FADBAL_RET_STATUS_FADER_BALANCE_DISABLE = FADBAL_RET_STATUS_FADBAL_DISABLE;
    public static final int FADBAL_RET_STATUS_TYPE_FADER_BALANCE = FADBAL_RET_STATUS_TYPE_FADBAL;

    public EVCommandFaderBalanceRetStatus() {
        this.mCommandType = 14;
        // Both fields start at 2, the unknown code. Parsing never yields 2 for status, so only
        // setStatus can bring it back.
        mType = FADBAL_RET_STATUS_UN;
        mStatus = FADBAL_RET_STATUS_UN;
    }

    public int getType() {
        return mType;
    }
    public int getStatus() {
        return mStatus;
    }
    public void setType(int type) {
        this.mType = type;
    }
    public void setStatus(int status) {
        this.mStatus = status;
    }

	@Override
    public ByteArrayOutputStream getCommandStream() {
        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();

        SendCommand.write(getEVprotocolType(mCommandType));

        // Type 1 is written directly and any other value goes through getByte. A type set by a
        // caller is therefore sent as given rather than folded to unknown.
        switch(mType) {
            case FADBAL_RET_STATUS_TYPE_FADBAL:
                SendCommand.write(FADBAL_RET_STATUS_TYPE_FADBAL);
                break;
            default:
                SendCommand.write(getByte(mType));
                break;
        }

        // Status 0 and 1 are written directly; any other status, including the initial 2, goes
        // through getByte.
        switch(mStatus) {
            case FADBAL_RET_STATUS_FADBAL_ENABLE:
                SendCommand.write(FADBAL_RET_STATUS_FADBAL_ENABLE);
                break;
            case FADBAL_RET_STATUS_FADBAL_DISABLE:
                SendCommand.write(FADBAL_RET_STATUS_FADBAL_DISABLE);
                break;
            default:
                SendCommand.write(getByte(mStatus));
                break;
        }
        return SendCommand;
	}

	@Override
    public void setCommandStream(byte[] CommanddataByte) {
        byte type = CommanddataByte[INDEX_TYPE];
        // The array must hold at least 7 bytes, or ArrayIndexOutOfBoundsException propagates.
        byte status = CommanddataByte[INDEX_STATUS];

        switch (type) {
            case FADBAL_RET_STATUS_TYPE_FADBAL:
                mType = FADBAL_RET_STATUS_TYPE_FADBAL;
                break;

            default:
                // Any type byte other than 1 becomes 2, so 0 and 5 both read as unknown.
                mType = FADBAL_RET_STATUS_TYPE_UN;
                break;
	    }

        switch (status) {
            case FADBAL_RET_STATUS_FADBAL_ENABLE:
                mStatus = FADBAL_RET_STATUS_FADBAL_ENABLE;
                break;

            case FADBAL_RET_STATUS_FADBAL_DISABLE:
                mStatus = FADBAL_RET_STATUS_FADBAL_DISABLE;
                break;

            default:
                // An unrecognised status byte reads as enabled (0), not unknown: a status byte of
                // 9 leaves getStatus returning 0.
                mStatus = FADBAL_RET_STATUS_FADBAL_ENABLE;
                break;
        }
    }
}
