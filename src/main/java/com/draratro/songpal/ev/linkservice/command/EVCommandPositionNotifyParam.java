package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

/** @class EVCommandPositionNotifyParam
 * @brief This class provides notification of speaker setting infomation.
 * @brief Speaker setting information is wrapped by EVCommandPositionNotifyParam class.
 */
public class EVCommandPositionNotifyParam extends EVPluginCommandBase{
    /**
     * Index of a target of setting information.
     */
    private static final int INDEX_TYPE = 5;

    /**
     * Speaker position
     */
    private final byte POS_NTFY_PARAM_TYPE_SPEAKER_POSITION = 0x01;

    /**
     * Subwoofer position
     */
    private final byte POS_NTFY_PARAM_TYPE_SUBWOOFER_POSITION = 0x02;

    /**
     * Null until setPositionInfo, or a recognised type byte in setCommandStream, assigns it.
     */
    private PositionNotifyTypeBase mCommandData = null;

    public EVCommandPositionNotifyParam(){
        // Inner position objects read this outer field when they serialize, so every constructor
        // must set it before getCommandStream is called.
        mCommandType = 33;
    }

    public EVCommandPositionNotifyParam(byte[] CommanddataByte){
        mCommandType = 33;
        // The array must be long enough for the detected type: at least 15 bytes for speaker data,
        // and at least 7 for sub-woofer data, or 9 when its preset is the distance preset.
        setCommandStream(CommanddataByte);
    }

    /**
     * This function returns speaker setting information wrapped by EVCommandPositionNotifyParam.
     * @return Object of speaker setting information
     */
    public PositionNotifyTypeBase getPositionInfo(){
        return mCommandData;
    }

    /**
     * This function sets speaker setting information on EVCommandPositionNotifyParam.
     * @param info speaker setting information for EVCommandPositionNotifyParam
     */
    public void setPositionInfo(PositionNotifyTypeBase info){
        // Any subclass instance may be passed, including null; getCommandStream then returns null.
        mCommandData = info;
    }

    /**
     * This function returns EVCommandPositionNotifyParam to a byte array.
     * @return byte array
     */
    @Override
    public ByteArrayOutputStream getCommandStream(){
        ByteArrayOutputStream SendCommand = null;

        try {
            // A null mCommandData, as after the no-argument constructor or after parsing an
            // unrecognised type byte, makes this return null instead of throwing, so callers must
            // check the result.
            SendCommand = mCommandData.getCommandStream();
        }catch (NullPointerException e){
            SendCommand = null;
        }

        return SendCommand;
    }

    /**
     * This function sets EVCommandPositionNotifyParam to a byte array
     * @param CommanddataByte byte array
     */
    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        // Reads the type byte at index 5, so the array must hold at least 6 bytes. An unrecognised
        // type leaves mCommandData as it was: null on a fresh object, the earlier value on a
        // reused one.
        switch (CommanddataByte[INDEX_TYPE]){
            case POS_NTFY_PARAM_TYPE_SPEAKER_POSITION:
                mCommandData = new PositionNotifyTypeSpeaker(CommanddataByte);
                break;

            case POS_NTFY_PARAM_TYPE_SUBWOOFER_POSITION:
                mCommandData = new PositionNotifyTypeSubWoofer(CommanddataByte);
                break;

            default:
                break;
        }
    }

    /**
     * This function returns whether speaker setting information wrapped by EVCommandPositionNotifyParam is PositionNotifyTypeSpeaker class.
     * @return True: PositionNotifyTypeSpeaker class, false: Others
     */
    public boolean isPositionTypeSpeaker(){
        try {
            // instanceof yields false for null, so a missing mCommandData returns false without
            // reaching the catch.
            if ( mCommandData instanceof PositionNotifyTypeSpeaker ){
                return true;
            }
        }catch (NullPointerException e){
            // nothing
        }

        return false;
    }

    /**
     * This function returns whether speaker setting information wrapped by EVCommandPositionNotifyParam is PositionNotifyTypeSubWoofer class.
     * @return True: PositionNotifyTypeSubWoofer class, false: Others
     */
    public boolean isPositionTypeSubwoofer(){
        try {
            // A null mCommandData gives false here as well, since instanceof is false for null.
            if ( mCommandData instanceof PositionNotifyTypeSubWoofer ){
                return true;
            }
        }catch (NullPointerException e){
            // nothing
        }

        return false;
    }

    /**
     * This class is an abstract class of speaker setting information class.
     */
    public abstract class PositionNotifyTypeBase{
        /**
         * Both constructors are empty, and each subclass parses the bytes itself. As an inner
         * class, every instance needs an enclosing EVCommandPositionNotifyParam, whose
         * mCommandType is used when it serializes.
         */
        public PositionNotifyTypeBase(){
        }

        public PositionNotifyTypeBase(byte[] CommanddataByte){
        }

        /**
         * This function returns speaker setting information as a byte array.
         * @return byte array
         */
        abstract ByteArrayOutputStream getCommandStream();

    }

    /**
     * This class holds speaker setting information which is run as a speaker.
     */
    public class PositionNotifyTypeSpeaker extends PositionNotifyTypeBase {
        /**
         * Index of a information of speaker setting.
         */
        private final int INDEX_SPEAKER_POSITION_PRESET = 6;

        /**
         * Index of an upper byte value of the range information of speaker setting.
         */
        private final int INDEX_FRONT_LEFT_UPEER = 7;

        /**
         * Index of a lower byte value of the range information of speaker setting.
         */
        private final int INDEX_FRONT_LEFT_LOWER = 8;

        /**
         * Index of an upper byte value of the range information of speaker setting.
         */
        private final int INDEX_FRONT_RIGHT_UPEER = 9;

        /**
         * Index of a lower byte value of the range information of speaker setting.
         */
        private final int INDEX_FRONT_RIGHT_LOWER = 10;

        /**
         * Index of an upper byte value of the range information of speaker setting.
         */
        private final int INDEX_REAR_LEFT_UPEER = 11;

        /**
         * Index of a lower byte value of the range information of speaker setting.
         */
        private final int INDEX_REAR_LEFT_LOWER = 12;

        /**
         * Index of an upper byte value of the range information of speaker setting.
         */
        private final int INDEX_REAR_RIGHT_UPEER = 13;

        /**
         * Index of a lower byte value of the range information of speaker setting.
         */
        private final int INDEX_REAR_RIGHT_LOWER = 14;

        /**
         * OFF
         */
        private final byte POS_NTFY_PARAM_SPEAKER_PRESET_INFO_OFF = 0x00;

        /**
         * Front left
         */
        private final byte POS_NTFY_PARAM_SPEAKER_PRESET_INFO_FRONT_LEFT = 0x01;

        /**
         * Front Right
         */
        private final byte POS_NTFY_PARAM_SPEAKER_PRESET_INFO_FRONT_RIGHT = 0x02;

        /**
         * Front
         */
        private final byte POS_NTFY_PARAM_SPEAKER_PRESET_INFO_FRONT = 0x03;

        /**
         * All
         */
        private final byte POS_NTFY_PARAM_SPEAKER_PRESET_INFO_ALL = 0x04;

        /**
         * Custom
         */
        private final byte POS_NTFY_PARAM_SPEAKER_PRESET_INFO_CUSTOM = 0x05;

        /**
         * Off
         */
        public static final int POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_OFF = 0x00;

        /**
         * Front left
         */
        public static final int POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_FRONT_LEFT = 0x01;

        /**
         * Front Right
         */
        public static final int POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_FRONT_RIGHT = 0x02;

        /**
         * Front
         */
        public static final int POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_FRONT = 0x03;

        /**
         * All
         */
        public static final int POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_ALL = 0x04;

        /**
         * Custom
         */
        public static final int POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_CUSTOM = 0x05;

        private int mSpeakerPositionPresetType = 0;
        private int mFrontLeftValue = 0;
        private int mFrontRightValue = 0;
        private int mRearLeftValue = 0;
        private int mRearRightValue = 0;

        /**
         * Starts as preset OFF with all four values 0, which encodes as preset byte 0x00 followed
         * by eight zero bytes.
         */
        public PositionNotifyTypeSpeaker(){
            super();
            mSpeakerPositionPresetType = POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_OFF;
            mFrontLeftValue = 0;
            mFrontRightValue = 0;
            mRearLeftValue = 0;
            mRearRightValue = 0;
        }

        /**
         * Reads indices 6 to 14, so the array must hold at least 15 bytes or an
         * ArrayIndexOutOfBoundsException is thrown.
         */
        public PositionNotifyTypeSpeaker(byte[] CommanddataByte) {
            super(CommanddataByte);

            // Sets speaker setting information.
            switch (CommanddataByte[INDEX_SPEAKER_POSITION_PRESET]){
                case POS_NTFY_PARAM_SPEAKER_PRESET_INFO_OFF:
                    mSpeakerPositionPresetType = POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_OFF;
                    break;
                case POS_NTFY_PARAM_SPEAKER_PRESET_INFO_FRONT_LEFT:
                    mSpeakerPositionPresetType = POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_FRONT_LEFT;
                    break;
                case POS_NTFY_PARAM_SPEAKER_PRESET_INFO_FRONT_RIGHT:
                    mSpeakerPositionPresetType = POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_FRONT_RIGHT;
                    break;
                case POS_NTFY_PARAM_SPEAKER_PRESET_INFO_FRONT:
                    mSpeakerPositionPresetType = POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_FRONT;
                    break;
                case POS_NTFY_PARAM_SPEAKER_PRESET_INFO_ALL:
                    mSpeakerPositionPresetType = POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_ALL;
                    break;
                case POS_NTFY_PARAM_SPEAKER_PRESET_INFO_CUSTOM:
                    mSpeakerPositionPresetType = POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_CUSTOM;
                    break;

                // Any unlisted preset byte becomes OFF, so parsing and re-encoding does not
                // preserve it.
                default:
                    mSpeakerPositionPresetType = POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_OFF;
                    break;
            }

            // Sets speaker setting range information.
            mFrontLeftValue = getCombineValue(CommanddataByte[INDEX_FRONT_LEFT_UPEER], CommanddataByte[INDEX_FRONT_LEFT_LOWER]);
            // Each value is built from an upper byte at the odd index and a lower byte at the next
            // index. getCommandStream writes them back in the same high-then-low order.
            mFrontRightValue = getCombineValue(CommanddataByte[INDEX_FRONT_RIGHT_UPEER], CommanddataByte[INDEX_FRONT_RIGHT_LOWER]);
            mRearLeftValue = getCombineValue(CommanddataByte[INDEX_REAR_LEFT_UPEER], CommanddataByte[INDEX_REAR_LEFT_LOWER]);
            mRearRightValue = getCombineValue(CommanddataByte[INDEX_REAR_RIGHT_UPEER], CommanddataByte[INDEX_REAR_RIGHT_LOWER]);


        }

        /**
         * This function returns speaker setting information as a byte array.
         * @return byte array
         */
        @Override
        ByteArrayOutputStream getCommandStream(){
            // Output is always 11 bytes: protocol type, 0x01, preset byte, then the four values as
            // high/low pairs in the order front left, front right, rear left, rear right. Type and
            // preset sit at indices 1 and 2 here but at 5 and 6 in the parsed array, so the two do
            // not line up byte for byte.
            ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
            // Protocol type
            SendCommand.write(getEVprotocolType(mCommandType));
            // Position notification parameter type (Speaker)
            SendCommand.write(POS_NTFY_PARAM_TYPE_SPEAKER_POSITION);

            // Speaker setting information
            switch (mSpeakerPositionPresetType){
                // Maps the public preset constant to its wire byte. With the current constants
                // each known preset encodes to the same number.
                case POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_OFF:
                    SendCommand.write(POS_NTFY_PARAM_SPEAKER_PRESET_INFO_OFF);
                    break;
                case POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_FRONT_LEFT:
                    SendCommand.write(POS_NTFY_PARAM_SPEAKER_PRESET_INFO_FRONT_LEFT);
                    break;
                case POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_FRONT_RIGHT:
                    SendCommand.write(POS_NTFY_PARAM_SPEAKER_PRESET_INFO_FRONT_RIGHT);
                    break;
                case POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_FRONT:
                    SendCommand.write(POS_NTFY_PARAM_SPEAKER_PRESET_INFO_FRONT);
                    break;
                case POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_ALL:
                    SendCommand.write(POS_NTFY_PARAM_SPEAKER_PRESET_INFO_ALL);
                    break;
                case POS_NTFY_PARAM_SPEAKER_PRESET_TYPE_CUSTOM:
                    SendCommand.write(POS_NTFY_PARAM_SPEAKER_PRESET_INFO_CUSTOM);
                    break;

                default:
                    // An unknown preset is written as it stands, and ByteArrayOutputStream.write
                    // keeps only the low 8 bits, so 0x105 goes out as 0x05.
                    SendCommand.write(mSpeakerPositionPresetType);
                    break;
            }

            // Speaker setting range information
            SendCommand.write((mFrontLeftValue & 0xff00) >> 8); // High
            // Only the low 16 bits of each value are sent, high byte first. For example, 0x1234
            // gives 0x12, 0x34, while 70000 (0x11170) gives 0x11, 0x70 and loses the top bits.
            SendCommand.write(mFrontLeftValue & 0xff); // Low
            SendCommand.write((mFrontRightValue & 0xff00) >> 8); // High
            SendCommand.write(mFrontRightValue & 0xff); // Low
            SendCommand.write((mRearLeftValue & 0xff00) >> 8); // High
            SendCommand.write(mRearLeftValue & 0xff); // Low
            SendCommand.write((mRearRightValue & 0xff00) >> 8); // High
            SendCommand.write(mRearRightValue & 0xff); // Low

            return SendCommand;
        }

        /**
         * This function returns a speaker setting.
         * @return SpeakerPositionPresetType
         */
        public int getSpeakerPositionPresetType() {
            return mSpeakerPositionPresetType;
        }

        /**
         * This function sets a speaker setting.
         * @param speakerPositionPresetType speaker setting
         */
        public void setSpeakerPositionPresetType(int speakerPositionPresetType) {
            // No range check; values outside 0 to 5 are encoded through the default branch of
            // getCommandStream.
            this.mSpeakerPositionPresetType = speakerPositionPresetType;
        }

        /**
         * This function returns a range of front left speaker setting.
         * @return setting range
         */
        public int getFrontLeftValue() {
            return mFrontLeftValue;
        }

        /**
         * This function sets a range of front left speaker setting.
         * @param frontLeftValue setting range
         */
        public void setFrontLeftValue(int frontLeftValue) {
            // These setters do not check range, and only the low 16 bits of each value reach the
            // byte stream.
            this.mFrontLeftValue = frontLeftValue;
        }

        /**
         * This function returns a range of front right speaker setting.
         * @return setting range
         */
        public int getFrontRightValue() {
            return mFrontRightValue;
        }

        /**
         * This function sets a range of front right speaker setting.
         * @param frontRightValue setting range
         */
        public void setFrontRightValue(int frontRightValue) {
            this.mFrontRightValue = frontRightValue;
        }

        /**
         * This function returns a range of rear left speaker setting.
         * @return setting range
         */
        public int getRearLeftValue() {
            return mRearLeftValue;
        }

        /**
         * This function sets a range of rear left speaker setting.
         * @param rearLeftValue setting range
         */
        public void setRearLeftValue(int rearLeftValue) {
            this.mRearLeftValue = rearLeftValue;
        }

        /**
         * This function returns a range of rear right speaker setting.
         * @return setting range
         */
        public int getRearRightValue() {
            return mRearRightValue;
        }

        /**
         * This function sets a range of rear right speaker setting.
         * @param rearRightValue setting range
         */
        public void setRearRightValue(int rearRightValue) {
            this.mRearRightValue = rearRightValue;
        }

    }

    /**
     * This class holds speaker setting information which is run as a sub-woofer.
     */
    public class PositionNotifyTypeSubWoofer extends PositionNotifyTypeBase {
        /**
         * Index of sub-woofer setting.
         */
        private final int INDEX_SUBWOOFER_POSITION_PRESET = 6;

        /**
         * Index of an upper byte value of the range information of speaker setting.
         */
        private final int INDEX_SUBWOOFER_POSITION_UPPER = 7;

        /**
         * Index of a lower byte value of the range information of speaker setting.
         */
        private final int INDEX_SUBWOOFER_POSITION_LOWER = 8;

        /**
         * Near
         */
        private final byte POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_NEAR = 0x00;

        /**
         * Normal
         */
        private final byte POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_NORMAL = 0x01;

        /**
         * Far
         */
        private final byte POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_FAR = 0x02;

        /**
         * Custom
         */
        private final byte POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_CUSTOM = 0x03;

        /**
         * Distance
         */
        private final byte POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_DISTANCE = 0x04;

        /**
         * Near
         */
        public static final int POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_NEAR = 0x00;

        /**
         * Normal
         */
        public static final int POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_NORMAL = 0x01;

        /**
         * Far
         */
        public static final int POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_FAR = 0x02;

        /**
         * Custom
         */
        public static final int POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_CUSTOM = 0x03;

        /**
         * Distance
         */
        public static final int POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_DISTANCE = 0x04;

        private int mSWPositionPresetType = 0;
        private int mSubWValue = 0;

        /**
         * mSubWValue stays 0, so this encodes as preset NEAR with value bytes 0x00, 0x00.
         */
        public PositionNotifyTypeSubWoofer(){
            super();
            mSWPositionPresetType = POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_NEAR;
        }

        /**
         * Reads index 6 always, and indices 7 and 8 only for the distance preset, so the array
         * needs at least 7 bytes, or 9 for that preset.
         */
        public PositionNotifyTypeSubWoofer(byte[] CommanddataByte) {
            super(CommanddataByte);

            // Sets sub-woofer setting.
            switch (CommanddataByte[INDEX_SUBWOOFER_POSITION_PRESET]){
                case POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_NEAR:
                    mSWPositionPresetType = POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_NEAR;
                    break;
                case POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_NORMAL:
                    mSWPositionPresetType = POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_NORMAL;
                    break;
                case POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_FAR:
                    mSWPositionPresetType = POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_FAR;
                    break;
                case POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_CUSTOM:
                    mSWPositionPresetType = POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_CUSTOM;
                    break;
                // Only the distance preset carries a value. For the other presets mSubWValue keeps
                // its initial 0.
                case POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_DISTANCE:
                    mSWPositionPresetType = POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_DISTANCE;
                    // Sets sub-woofer value.
                    mSubWValue = getCombineValue(CommanddataByte[INDEX_SUBWOOFER_POSITION_UPPER], CommanddataByte[INDEX_SUBWOOFER_POSITION_LOWER]);
                    break;

                // Unlisted preset bytes become NEAR, and their value bytes are not read.
                default:
                    mSWPositionPresetType = POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_NEAR;
                    break;
            }

        }

        /**
         * This function returns a sub-woofer setting.
         * @return SWPositionPresetType
         */
        public int getSWPositionPresetType() {
            return mSWPositionPresetType;
        }

        /**
         * This function sets a sub-woofer setting.
         * @param positionPresetType sub-woofer setting
         */
        public void setSWPositionPresetType(int positionPresetType) {
            this.mSWPositionPresetType = positionPresetType;
        }

        /**
         * This function returns speaker setting information as a byte array.
         * @return byte array
         */
        @Override
        ByteArrayOutputStream getCommandStream(){
            // Output is always 5 bytes: protocol type, 0x02, preset byte, then the value's high
            // and low byte. The value is written for every preset, not only the distance preset.
            ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
            // Protocol type
            SendCommand.write(getEVprotocolType(mCommandType));
            // Position notification parameter type (Sub-woofer)
            SendCommand.write(POS_NTFY_PARAM_TYPE_SUBWOOFER_POSITION);

            // Sub-woofer setting
            switch (mSWPositionPresetType){
                case POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_NEAR:
                    SendCommand.write(POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_NEAR);
                    break;
                case POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_NORMAL:
                    SendCommand.write(POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_NORMAL);
                    break;
                case POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_FAR:
                    SendCommand.write(POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_FAR);
                    break;
                case POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_CUSTOM:
                    SendCommand.write(POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_CUSTOM);
                    break;
                case POS_NTFY_PARAM_SUBWOOFER_PRESET_TYPE_DISTANCE:
                    SendCommand.write(POS_NTFY_PARAM_SUBWOOFER_PRESET_INFO_DISTANCE);
                    break;

                default:
                    // An unknown preset is written as it stands; only its low 8 bits are kept.
                    SendCommand.write(mSWPositionPresetType);
                    break;
            }
            // Speaker setting range information
            SendCommand.write((mSubWValue & 0xff00) >> 8); // High
            // Only the low 16 bits are sent, high byte first. For example, 300 (0x012C) gives
            // 0x01, 0x2C.
            SendCommand.write(mSubWValue & 0xff); // Low

            return SendCommand;
        }

        /**
         * This function returns a sub-woofer distance value.
         * @return sub-woofer distance value
         */
        public int getSubWValue() {
            return mSubWValue;
        }

        /**
         * This function sets a sub-woofer distance value.
         * @param value sub-woofer distance value
         */
        public void setmSubWValue(int value) {
            // No range check; values above 0xFFFF lose their upper bits when encoded.
            this.mSubWValue = value;
        }
    }

}
