/*
 * Builds and parses the reply that carries a subwoofer parameter. For the volume type (1),
 * getCommandStream writes four bytes: the command byte, 0x01, the volume byte and an attenuation
 * byte. For any other type it writes just the command byte and the type. setCommandStream does the
 * reverse on a full payload. It reads the type at index 5 and, only for the volume type, the
 * volume at index 6 and the attenuation flag at index 7.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandSubwooferRetParam extends EVPluginCommandBase {

    // index
    private final int EV_SUBW_RET_PARAM_INDEX_TYPE = 5;
    private final int EV_SUBW_RET_PARAM_INDEX_VOLUME = 6;
    /**
     * These index the full payload, whose command byte is at index 4. Indexes 6 and 7 are read
     * only when index 5 holds 0x01, so a non-volume reply needs just 6 bytes.
     */
    private final int EV_SUBW_RET_PARAM_INDEX_ATT = 7;

    // paramInfo
    private final byte EV_SUBW_RET_PARAM_INFO_SUBWOOFER_VOLUME = 0x01;
    private final byte EV_SUBW_RET_PARAM_ATT_INFO_NOT_ATTENUATING = 0x00;
    private final byte EV_SUBW_RET_PARAM_ATT_INFO_ATTENUATING = 0x01;

    /** paramType */
    public static final int EV_SUBW_RET_PARAM_TYPE_SUBWOOFER_VOLUME = 0x01;
    /**
     * 0x7F is the type a new object starts with. Parsing also assigns it to any type byte other
     * than 0x01.
     */
    public static final int EV_SUBW_RET_PARAM_TYPE_OTHER = 0x7F;

    /** Attenuation Type */
    public static final int EV_SUBW_RET_PARAM_ATT_TYPE_NOT_ATTENUATING = 0x00;
    public static final int EV_SUBW_RET_PARAM_ATT_TYPE_ATTENUATING = 0x01;

    // paramtype
    private int mParamType;

    // volume
    private int mSWVolume;

    // att
    private int mAttType;

    public EVCommandSubwooferRetParam() {
        super();
        mCommandType = Payload.P_COMMAND_SUBW_RET_PARAM;
        mParamType = EV_SUBW_RET_PARAM_TYPE_OTHER;
        mSWVolume = 0;
        // With these defaults, getCommandStream emits only the command byte and 0x7F. setParamType
        // with the volume type is needed before the volume and attenuation bytes are written.
        mAttType = EV_SUBW_RET_PARAM_ATT_TYPE_NOT_ATTENUATING;
    }

    // paramType Get
    public int getParamType() {
        return mParamType;
    }

    // paramType Set
    public void setParamType(int paramType) {
        mParamType = paramType;
    }

    // SW volume Get
    public int getSWVolume() {
        return mSWVolume;
    }

    // SW volume Set
    public void setSWVolume(int intValue) {
        mSWVolume = intValue;
    }

    // AttType Get
    public int getAttType() {
        return mAttType;
    }

    // AttType Set
    public void setAttType(int attType) {
        mAttType = attType;
    }

    @Override
    public ByteArrayOutputStream getCommandStream() {

        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
        SendCommand.write(getEVprotocolType(mCommandType));

        // Volume or not
        switch (mParamType) {
            // Volume
            case EV_SUBW_RET_PARAM_TYPE_SUBWOOFER_VOLUME: {
                // After the 0x01 marker, the volume goes through the base class getByte and a byte
                // cast. write then keeps only its low 8 bits.
                SendCommand.write(EV_SUBW_RET_PARAM_INFO_SUBWOOFER_VOLUME);

                // Volume value
                SendCommand.write((byte) getByte(mSWVolume));

                // attenuating or not
                switch (mAttType) {
                    // not attenuating
                    case EV_SUBW_RET_PARAM_ATT_TYPE_NOT_ATTENUATING: {
                        SendCommand.write(EV_SUBW_RET_PARAM_ATT_INFO_NOT_ATTENUATING);
                        break;
                    }
                    // attenuating
                    case EV_SUBW_RET_PARAM_ATT_TYPE_ATTENUATING: {
                        SendCommand.write(EV_SUBW_RET_PARAM_ATT_INFO_ATTENUATING);
                        break;
                    }
                    // An attenuation value other than 0 or 1 is written as its raw low byte rather
                    // than rejected.
                    default: {
                        SendCommand.write(mAttType);
                        break;
                    }
                }
                break;
            }
            // Non-volume types write only the type byte, so any volume or attenuation set on the
            // object is not sent.
            default: {
                SendCommand.write(mParamType);
                break;
            }
        }
        return SendCommand;
    }

    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        // paramType
        switch (CommanddataByte[EV_SUBW_RET_PARAM_INDEX_TYPE]) {
            case EV_SUBW_RET_PARAM_INFO_SUBWOOFER_VOLUME: {
                mParamType = EV_SUBW_RET_PARAM_TYPE_SUBWOOFER_VOLUME;
                // The volume byte passes through the base class getSignedInt before it is stored,
                // so the field holds that converted value rather than the raw byte.
                byte bSubwooferVolumeValue = CommanddataByte[EV_SUBW_RET_PARAM_INDEX_VOLUME];
                int iSignedValue = getSignedInt(bSubwooferVolumeValue);
                mSWVolume = iSignedValue;
                // attenuating or not
                switch (CommanddataByte[EV_SUBW_RET_PARAM_INDEX_ATT]) {
                    case EV_SUBW_RET_PARAM_ATT_INFO_NOT_ATTENUATING: {
                        mAttType = EV_SUBW_RET_PARAM_ATT_TYPE_NOT_ATTENUATING;
                        break;
                    }
                    case EV_SUBW_RET_PARAM_ATT_INFO_ATTENUATING: {
                        mAttType = EV_SUBW_RET_PARAM_ATT_TYPE_ATTENUATING;
                        break;
                    }
                    // Any attenuation byte other than 0x00 or 0x01 is read as not attenuating.
                    default: {
                        mAttType = EV_SUBW_RET_PARAM_ATT_TYPE_NOT_ATTENUATING;
                        break;
                    }
                }
                break;
            }
            // For a non-volume type, the volume and attenuation fields keep their previous values,
            // which are 0 and not attenuating on a new object.
            default: {
                mParamType = EV_SUBW_RET_PARAM_TYPE_OTHER;
                break;
            }
        }
    }

}
