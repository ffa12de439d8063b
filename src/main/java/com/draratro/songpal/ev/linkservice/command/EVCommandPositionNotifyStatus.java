package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

/** @class EVCommandPositionNotifyStatus
 * @brief This class provides a function to notify speaker setting information.
 */
public class EVCommandPositionNotifyStatus extends EVPluginCommandBase{
    /**
     * Index of a target of setting information.
     */
    private static final int INDEX_TYPE = 5;

    /**
     * Index of speaker setting information.
     */
    private static final int INDEX_STATUS = 6;

    /**
     * Enable
     */
    private static final byte POS_NTFY_STATUS_ENABLE = (byte)0x00;

    /**
     * Disable
     */
    private static final byte POS_NTFY_STATUS_DISABLE = (byte)0x01;

    /**
     * Speaker position
     */
    private static final byte POS_NTFY_STATUS_SPEAKER_POS = (byte)0x01;

    /**
     * Subwoofer position
     */
    private static final byte POS_NTFY_STATUS_SUBWOOFER_POS = (byte)0x02;

    /**
     * Unknown
     */
    private static final byte POS_NTFY_STATUS_TYPE_UN = (byte)0x03;

    /**
     * Speaker position
     */
    public static final int POS_NTFY_STATUS_SPEAKER_POSITION = 0x01;

    /**
     * Subwoofer position
     */
    public static final int POS_NTFY_STATUS_SUBWOOFER_POSITION = 0x02;

    /**
     * Unknown
     */
    public static final int POS_NTFY_STATUS_TYPE_UNKNOWN = 0x03;

    /**
     * Enable
     */
    public static final int POS_NTFY_STATUS_STATUS_ENABLE = 0;

    /**
     * Disable
     */
    public static final int POS_NTFY_STATUS_STATUS_DISABLE = 1;

    /**
     * Unknown
     */
    public static final int POS_NTFY_STATUS_STATUS_UNKNOWN = 2;

    private int mType;
    private int mStatus;

    public EVCommandPositionNotifyStatus(){
        // Type and status both start as unknown, which encodes as 0x03 and 0x02.
        mCommandType = 29;
        mType = POS_NTFY_STATUS_TYPE_UNKNOWN;
        mStatus = POS_NTFY_STATUS_STATUS_UNKNOWN;
    }

    /**
     * This function gets speaker setting information.
     * @return SPEAKER: 0x01, SUBWOOFER: 0x02, Others: 0x03
     */
    public int getType() {
        return mType;
    }

    /**
     * This function gets speaker setting status.
     * @return Enable: 0x00, Disable: 0x01
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * This function sets speaker setting information.
     * @param type SPEAKER: 0x01, SUBWOOFER: 0x02, Others: 0x03
     */
    public void setType(int type) {
        this.mType = type;
    }

    /**
     * This function sets speaker setting status.
     * @param status Enable: 0x00, Disable: 0x01
     */
    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * This function returns EVCommandPositionNotifyStatus to a byte array.
     * @return byte array
     */
    @Override
    public ByteArrayOutputStream getCommandStream(){
        // Output is always 3 bytes: protocol type, type byte, status byte.
        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();

        // Protocol type
        SendCommand.write(getEVprotocolType(mCommandType));

        // Speaker setting information
        switch (mType){
            case POS_NTFY_STATUS_SPEAKER_POSITION:
                SendCommand.write(POS_NTFY_STATUS_SPEAKER_POS);
                break;
            case POS_NTFY_STATUS_SUBWOOFER_POSITION:
                SendCommand.write(POS_NTFY_STATUS_SUBWOOFER_POS);
                break;
            case POS_NTFY_STATUS_TYPE_UNKNOWN:
                SendCommand.write(POS_NTFY_STATUS_TYPE_UN);
                break;

            default:
                // An unlisted type is written as it stands; only its low 8 bits are kept.
                SendCommand.write(mType);
                break;
        }

        // Speaker setting status.
        switch (mStatus){
            case POS_NTFY_STATUS_STATUS_ENABLE:
                SendCommand.write(POS_NTFY_STATUS_ENABLE);
                break;
            case POS_NTFY_STATUS_STATUS_DISABLE:
                SendCommand.write(POS_NTFY_STATUS_DISABLE);
                break;

            default:
                // POS_NTFY_STATUS_STATUS_UNKNOWN (2) has no case, so a default-constructed object
                // sends status byte 0x02. Other values keep only their low 8 bits.
                SendCommand.write(mStatus);
                break;
        }

        return SendCommand;
    }

    /**
     * This function sets EVCommandPositionNotifyStatus to a byte array
     * @param CommanddataByte byte array
     */
    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        // Reads indices 5 and 6, so the array must hold at least 7 bytes.
        byte wType = CommanddataByte[INDEX_TYPE];
        byte wStatus = CommanddataByte[INDEX_STATUS];

        // Speaker setting information
        switch (wType){
            case POS_NTFY_STATUS_SPEAKER_POS:
                mType = POS_NTFY_STATUS_SPEAKER_POSITION;
                break;
            case POS_NTFY_STATUS_SUBWOOFER_POS:
                mType = POS_NTFY_STATUS_SUBWOOFER_POSITION;
                break;
            case POS_NTFY_STATUS_TYPE_UN:
                mType = POS_NTFY_STATUS_TYPE_UNKNOWN;
                break;

            // Unlisted type bytes map to UNKNOWN, the same as 0x03.
            default:
                mType = POS_NTFY_STATUS_TYPE_UNKNOWN;
                break;
        }

        // Speaker setting status
        switch (wStatus){
            case POS_NTFY_STATUS_ENABLE:
                mStatus = POS_NTFY_STATUS_STATUS_ENABLE;
                break;
            case POS_NTFY_STATUS_DISABLE:
                mStatus = POS_NTFY_STATUS_STATUS_DISABLE;
                break;

            // Any status byte other than 0x00 and 0x01 becomes ENABLE, not UNKNOWN, so after
            // parsing getStatus returns only 0 or 1.
            default:
                mStatus = POS_NTFY_STATUS_STATUS_ENABLE;
                break;
        }

    }
}
