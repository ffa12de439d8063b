/*
 * Builds and parses the request that sets a subwoofer parameter, which supports only the volume
 * type. getCommandStream writes the command byte, 0x01, the volume byte and an attenuation flag,
 * and throws for any other type. Because the constructor leaves the type at 0x7F, setParamType
 * with the volume type must be called before serializing. setCommandStream reads type, volume and
 * attenuation from indexes 5, 6 and 7 of a full payload. Unlike the reply class, it keeps
 * unrecognised bytes as they are.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandSubwooferSetParam extends EVPluginCommandBase {

    // index
    private final int EV_SUBW_SET_PARAM_INDEX_TYPE = 5;
    private final int EV_SUBW_SET_PARAM_INDEX_VOLUME = 6;
    /**
     * These index the full payload after the command byte at index 4. Indexes 6 and 7 are read
     * only when index 5 is 0x01.
     */
    private final int EV_SUBW_SET_PARAM_INDEX_ATT = 7;

    // paramInfo
    private final byte EV_SUBW_SET_PARAM_INFO_SUBWOOFER_VOLUME = 0x01;
    private final byte EV_SUBW_SET_PARAM_ATT_INFO_NOT_ATTENUATING = 0x00;
    private final byte EV_SUBW_SET_PARAM_ATT_INFO_ATTENUATING = 0x01;

    /** paramType */
    public static final int EV_SUBW_SET_PARAM_TYPE_SUBWOOFER_VOLUME = 0x01;
    /**
     * 0x7F is only the starting value; getCommandStream throws IllegalStateException while the
     * type is still 0x7F.
     */
    public static final int EV_SUBW_SET_PARAM_TYPE_OTHER = 0x7F;

    /** Attenuation Type */
    public static final int EV_SUBW_SET_PARAM_ATT_TYPE_NOT_ATTENUATING = 0x00;
    public static final int EV_SUBW_SET_PARAM_ATT_TYPE_ATTENUATING = 0x01;

    // paramtype
    private int mParamType;

    // SW volume
    private int mSWVolume;

    // Attenuation Type
    private int mAttType;

    public EVCommandSubwooferSetParam() {
        super();
        mCommandType = Payload.P_COMMAND_SUBW_SET_PARAM;
        mParamType = EV_SUBW_SET_PARAM_TYPE_OTHER;
        mSWVolume = 0;
        mAttType = EV_SUBW_SET_PARAM_ATT_TYPE_NOT_ATTENUATING;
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

    // Attenuation Type Get
    public int getAttType() {
        return mAttType;
    }

    // Attenuation Type Set
    public void setAttType(int attType) {
        mAttType = attType;
    }

    @Override
    public ByteArrayOutputStream getCommandStream() {

        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
        SendCommand.write(getEVprotocolType(mCommandType));

        switch (mParamType) {

            case EV_SUBW_SET_PARAM_TYPE_SUBWOOFER_VOLUME: {

                SendCommand.write(EV_SUBW_SET_PARAM_INFO_SUBWOOFER_VOLUME);
                // The volume goes through the base class getByte and a byte cast, and write keeps
                // only its low 8 bits.
                SendCommand.write((byte) getByte(mSWVolume));
                switch (mAttType) {
                    case EV_SUBW_SET_PARAM_ATT_TYPE_NOT_ATTENUATING: {
                        SendCommand.write(EV_SUBW_SET_PARAM_ATT_INFO_NOT_ATTENUATING);
                        break;
                    }
                    case EV_SUBW_SET_PARAM_ATT_TYPE_ATTENUATING: {
                        SendCommand.write(EV_SUBW_SET_PARAM_ATT_INFO_ATTENUATING);
                        break;
                    }
                    // Unlike the reply class, an unknown attenuation value is sent as 0x00.
                    // Checking each case, the outgoing flag is therefore always 0x00 or 0x01.
                    default:
                        SendCommand.write(EV_SUBW_SET_PARAM_ATT_INFO_NOT_ATTENUATING);
                        break;
                }
                break;
            }

            // Every type except volume throws here, including the 0x7F default and any raw type
            // kept by setCommandStream.
            default: {
                throw new IllegalStateException("invalid param type: " + mParamType);
            }
        }

        return SendCommand;
    }

    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        // paramType
        switch (CommanddataByte[EV_SUBW_SET_PARAM_INDEX_TYPE]) {
            case EV_SUBW_SET_PARAM_INFO_SUBWOOFER_VOLUME: {
                mParamType = EV_SUBW_SET_PARAM_TYPE_SUBWOOFER_VOLUME;
                byte bSubwooferVolumeValue = CommanddataByte[EV_SUBW_SET_PARAM_INDEX_VOLUME];
                // The volume byte is converted by the base class getSignedInt before it is stored.
                int iSignedValue = getSignedInt(bSubwooferVolumeValue);
                mSWVolume = iSignedValue;
                switch (CommanddataByte[EV_SUBW_SET_PARAM_INDEX_ATT]) {
                    // not attenuating
                    case EV_SUBW_SET_PARAM_ATT_INFO_NOT_ATTENUATING: {
                        mAttType = EV_SUBW_SET_PARAM_ATT_TYPE_NOT_ATTENUATING;
                        break;
                    }
                    // attenuating
                    case EV_SUBW_SET_PARAM_ATT_INFO_ATTENUATING: {
                        mAttType = EV_SUBW_SET_PARAM_ATT_TYPE_ATTENUATING;
                        break;
                    }
                    // An unknown attenuation byte is stored raw and sign-extended, so 0x80 becomes
                    // -128. A later getCommandStream sends 0x00 for it.
                    default: {
                        mAttType = CommanddataByte[EV_SUBW_SET_PARAM_INDEX_ATT];
                        break;
                    }
                }
                break;
            }
            // An unknown type byte is stored raw, so 0x05 becomes 5, instead of being mapped to
            // 0x7F. Volume and attenuation keep their previous values, and getCommandStream on
            // this object then throws IllegalStateException.
            default: {
                mParamType = CommanddataByte[EV_SUBW_SET_PARAM_INDEX_TYPE];
                break;
            }
        }
    }

}
