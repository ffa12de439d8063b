/*
 * Models one position-setting command whose payload takes one of three shapes: a speaker position
 * with four 16-bit channel values, a speaker preset alone, or a subwoofer position.
 * setCommandStream reads the kind byte at offset 5 of received data and builds the matching inner
 * object into mCommandData, and getCommandStream hands the byte building to that object. The inner
 * classes are non-static, so they read the outer mCommandType and getEVprotocolType and must be
 * created through an instance of this class. To send a command, use the no-arg constructor, create
 * a payload object, and pass it to setPositionInfo before asking for bytes.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;
import com.draratro.songpal.ev.linkservice.util.TLog;

import java.io.ByteArrayOutputStream;

public class EVCommandPositionSetParam extends EVPluginCommandBase {
    /**
     * Offset in received data of the byte that chooses the payload kind. When sending, the same
     * kind values are written right after the protocol type byte.
     */
    private static final int INDEX_TYPE = 5;
    
    /**
     * Payload kind codes. They pick the inner class when parsing and become the second outgoing
     * byte when sending.
     */
    private final byte POS_SET_PARAM_TYPE_SPEAKER_POSITION = 0x01;
    private final byte POS_SET_PARAM_TYPE_SUBWOOFER_POSITION = 0x02;
    private final byte POS_SET_PARAM_TYPE_SPEAKER_POSITION_PRESET_ONLY = 0x11;
    
    /**
     * Stays null until setPositionInfo is called or received data carries one of the three known
     * kind bytes.
     */
    private PositionSetTypeBase mCommandData = null;
    
    public EVCommandPositionSetParam(){
        mCommandType = 32;
    }
    
    /**
     * Parses at once. If the kind byte at offset 5 is unknown, mCommandData stays null and
     * getCommandStream later returns null.
     */
    public EVCommandPositionSetParam(byte[] commandDataByte){
        mCommandType = 32;
        setCommandStream(commandDataByte);
    }
    
    public PositionSetTypeBase getPositionInfo() { return mCommandData; }
    public void setPositionInfo(PositionSetTypeBase info) { mCommandData = info; }

    /**
     * Common parent of the payload kinds. Its byte-array constructor reads nothing; each subclass
     * parses its own offsets.
     */
    public abstract class PositionSetTypeBase {
        public PositionSetTypeBase(){
        }

        public PositionSetTypeBase(byte[] commandDataByte){
        }

        abstract ByteArrayOutputStream getCommandStream();
    }

    /**
     * Holds the speaker preset shared by the full speaker payload and the preset-only payload. In
     * received data, offset 6 is the preset byte and offsets 7 to 14 are four UPEER/LOWER pairs,
     * in the order front left, front right, rear left, rear right.
     */
    public class PositionSetTypeSpeakerBase extends PositionSetTypeBase {
        final int INDEX_SPEAKER_POSITION_PRESET = 6;
        final int INDEX_FRONT_LEFT_UPEER = 7;
        final int INDEX_FRONT_LEFT_LOWER = 8;
        final int INDEX_FRONT_RIGHT_UPEER = 9;
        final int INDEX_FRONT_RIGHT_LOWER = 10;
        final int INDEX_REAR_LEFT_UPEER = 11;
        final int INDEX_REAR_LEFT_LOWER = 12;
        final int INDEX_REAR_RIGHT_UPEER = 13;
        final int INDEX_REAR_RIGHT_LOWER = 14;
        
        /**
         * Wire bytes for the preset. The public int constants below carry the same numbers, so
         * decoding and encoding map 0x00 to 0x05 one to one.
         */
        final byte POS_SET_PARAM_SPEAKER_PRESET_INFO_OFF = 0x00;
        final byte POS_SET_PARAM_SPEAKER_PRESET_INFO_FRONT_LEFT = 0x01;
        final byte POS_SET_PARAM_SPEAKER_PRESET_INFO_FRONT_RIGHT = 0x02;
        final byte POS_SET_PARAM_SPEAKER_PRESET_INFO_FRONT = 0x03;
        final byte POS_SET_PARAM_SPEAKER_PRESET_INFO_ALL = 0x04;
        final byte POS_SET_PARAM_SPEAKER_PRESET_INFO_CUSTOM = 0x05;
        
        public static final int POS_SET_PARAM_SPEAKER_PRESET_TYPE_OFF = 0x00;
        public static final int POS_SET_PARAM_SPEAKER_PRESET_TYPE_FRONT_LEFT = 0x01;
        public static final int POS_SET_PARAM_SPEAKER_PRESET_TYPE_FRONT_RIGHT = 0x02;
        public static final int POS_SET_PARAM_SPEAKER_PRESET_TYPE_FRONT = 0x03;
        public static final int POS_SET_PARAM_SPEAKER_PRESET_TYPE_ALL = 0x04;
        public static final int POS_SET_PARAM_SPEAKER_PRESET_TYPE_CUSTOM = 0x05;
        
        /**
         * Defaults to OFF (0) for objects built without received data.
         */
        int mSpeakerPositionPresetType = 0;

        public PositionSetTypeSpeakerBase(){
        }

        public PositionSetTypeSpeakerBase( byte[] commandDataByte ) {
            // The array must hold at least seven bytes, or indexing throws
            // ArrayIndexOutOfBoundsException. A preset byte outside 0x00 to 0x05, such as 0x07,
            // falls to default and becomes OFF, so it is later sent back as 0x00.
            switch(commandDataByte[INDEX_SPEAKER_POSITION_PRESET]) {
            case POS_SET_PARAM_SPEAKER_PRESET_INFO_OFF:
                mSpeakerPositionPresetType = POS_SET_PARAM_SPEAKER_PRESET_TYPE_OFF;
                break;
            case POS_SET_PARAM_SPEAKER_PRESET_INFO_FRONT_LEFT:
                mSpeakerPositionPresetType = POS_SET_PARAM_SPEAKER_PRESET_TYPE_FRONT_LEFT;
                break;
 
            case POS_SET_PARAM_SPEAKER_PRESET_INFO_FRONT_RIGHT:
                mSpeakerPositionPresetType = POS_SET_PARAM_SPEAKER_PRESET_TYPE_FRONT_RIGHT;
                break;
                
           case POS_SET_PARAM_SPEAKER_PRESET_INFO_FRONT:
                mSpeakerPositionPresetType = POS_SET_PARAM_SPEAKER_PRESET_TYPE_FRONT;
                break;

            case POS_SET_PARAM_SPEAKER_PRESET_INFO_ALL:
                mSpeakerPositionPresetType = POS_SET_PARAM_SPEAKER_PRESET_TYPE_ALL;
                break;

            case POS_SET_PARAM_SPEAKER_PRESET_INFO_CUSTOM:
                mSpeakerPositionPresetType = POS_SET_PARAM_SPEAKER_PRESET_TYPE_CUSTOM;
                break;

            default:
                mSpeakerPositionPresetType = POS_SET_PARAM_SPEAKER_PRESET_TYPE_OFF;
                break;
            }
        }
                
        /**
         * If mCommandData holds an object of this class itself rather than a subclass, the outer
         * getCommandStream returns this null.
         */
        @Override
        ByteArrayOutputStream getCommandStream() {
            return null;
        }

        public int getSpeakerPositionPresetType() { return mSpeakerPositionPresetType; }
        /**
         * Any int is accepted here. The subclasses' switches send values other than 0 to 5 as OFF
         * (0x00).
         */
        public void setSpeakerPositionPresetType(int speakerPositionPresetType)
        {
            mSpeakerPositionPresetType = speakerPositionPresetType;
        }
    }

    /**
     * Full speaker payload: the inherited preset plus four channel values, each carried as two
     * bytes.
     */
    public class PositionSetTypeSpeaker extends PositionSetTypeSpeakerBase {
        private int mFrontLeftValue = 0;
        private int mFrontRightValue = 0;
        private int mRearLeftValue = 0;
        private int mRearRightValue = 0;

        public PositionSetTypeSpeaker(){
        }

        /**
         * Needs at least 15 bytes, because the last pair sits at offsets 13 and 14. The superclass
         * call fills the preset first; then getCombineValue joins each UPEER/LOWER pair.
         */
        public PositionSetTypeSpeaker(byte[] commandDataByte){
            super(commandDataByte);
            mFrontLeftValue = getCombineValue( commandDataByte[INDEX_FRONT_LEFT_UPEER], commandDataByte[INDEX_FRONT_LEFT_LOWER] );
            mFrontRightValue = getCombineValue( commandDataByte[INDEX_FRONT_RIGHT_UPEER], commandDataByte[INDEX_FRONT_RIGHT_LOWER] );
            mRearLeftValue = getCombineValue( commandDataByte[INDEX_REAR_LEFT_UPEER], commandDataByte[INDEX_REAR_LEFT_LOWER] );
            mRearRightValue = getCombineValue( commandDataByte[INDEX_REAR_RIGHT_UPEER], commandDataByte[INDEX_REAR_RIGHT_LOWER] );
        }
        
        ByteArrayOutputStream getCommandStream(){
            // Outgoing layout is the protocol type byte, kind 0x01, the preset byte, then eight
            // value bytes, for eleven bytes in all.
            ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
            SendCommand.write( getEVprotocolType(mCommandType) );
            SendCommand.write(POS_SET_PARAM_TYPE_SPEAKER_POSITION);
            
            switch(mSpeakerPositionPresetType) {
            case POS_SET_PARAM_SPEAKER_PRESET_TYPE_OFF:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_OFF );
                break;
            case POS_SET_PARAM_SPEAKER_PRESET_TYPE_FRONT_LEFT:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_FRONT_LEFT );
                break;
            case POS_SET_PARAM_SPEAKER_PRESET_TYPE_FRONT_RIGHT:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_FRONT_RIGHT );
                break;
            case POS_SET_PARAM_SPEAKER_PRESET_TYPE_FRONT:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_FRONT );
                break;
            case POS_SET_PARAM_SPEAKER_PRESET_TYPE_ALL:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_ALL );
                break;
            case POS_SET_PARAM_SPEAKER_PRESET_TYPE_CUSTOM:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_CUSTOM );
                break;
            default:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_OFF );
                break;
            }
            
            // Each value goes out upper byte first. For 300 (0x012C) the bytes are 0x01 then 0x2C.
            // Only the low 16 bits survive, so -1 is sent as 0xFF, 0xFF and 70000 (0x11170) as
            // 0x11, 0x70.
            SendCommand.write((mFrontLeftValue & 0xFF00) >> 8);
            SendCommand.write(mFrontLeftValue & 0x00FF);
            SendCommand.write((mFrontRightValue & 0xFF00) >> 8);
            SendCommand.write(mFrontRightValue & 0x00FF);
            SendCommand.write((mRearLeftValue & 0xFF00) >> 8);
            SendCommand.write(mRearLeftValue & 0x00FF);
            SendCommand.write((mRearRightValue & 0xFF00) >> 8);
            SendCommand.write(mRearRightValue & 0x00FF);
            
            return SendCommand;
        }

        /**
         * The setters store any int without range checks; the 16-bit truncation happens only when
         * the bytes are built.
         */
        public int getFrontLeftValue(){ return mFrontLeftValue; }
        public void setFrontLeftValue( int frontLeftValue ){ mFrontLeftValue = frontLeftValue; }
        public int getFrontRightValue(){ return mFrontRightValue; }
        public void setFrontRightValue( int frontRightValue ){ mFrontRightValue = frontRightValue; }
        public int getRearLeftValue(){ return mRearLeftValue; }
        public void setRearLeftValue( int rearLeftValue ){ mRearLeftValue = rearLeftValue; }
        public int getRearRightValue(){ return mRearRightValue; }
        public void setRearRightValue( int rearRightValue ){ mRearRightValue = rearRightValue; }

    }

    /**
     * Preset-only payload: carries the inherited preset and no channel values.
     */
    public class PositionSetTypeSpeakerPositionPreset extends PositionSetTypeSpeakerBase {
        public PositionSetTypeSpeakerPositionPreset(){
        }

        /**
         * Reads only offset 6, through the superclass; offsets 7 onward are ignored even if
         * present.
         */
        public PositionSetTypeSpeakerPositionPreset(byte[] commandDataByte){
            super(commandDataByte);
        }
        
        ByteArrayOutputStream getCommandStream(){
            // Output is three bytes: protocol type, kind 0x11, and the preset byte.
            ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
            SendCommand.write( getEVprotocolType(mCommandType) );
            SendCommand.write(POS_SET_PARAM_TYPE_SPEAKER_POSITION_PRESET_ONLY);

            switch(mSpeakerPositionPresetType) {
            case POS_SET_PARAM_SPEAKER_PRESET_TYPE_OFF:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_OFF );
                break;
            case POS_SET_PARAM_SPEAKER_PRESET_TYPE_FRONT_LEFT:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_FRONT_LEFT );
                break;
            case POS_SET_PARAM_SPEAKER_PRESET_TYPE_FRONT_RIGHT:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_FRONT_RIGHT );
                break;
            case POS_SET_PARAM_SPEAKER_PRESET_TYPE_FRONT:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_FRONT );
                break;
            case POS_SET_PARAM_SPEAKER_PRESET_TYPE_ALL:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_ALL );
                break;
            case POS_SET_PARAM_SPEAKER_PRESET_TYPE_CUSTOM:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_CUSTOM );
                break;
            default:
                SendCommand.write( POS_SET_PARAM_SPEAKER_PRESET_INFO_OFF );
                break;
            }
            return SendCommand;
        }
    }

    /**
     * Subwoofer payload: a preset, plus a 16-bit distance that is sent only with the distance
     * preset.
     */
    public class PositionSetTypeSubWoofer extends PositionSetTypeBase {
        private final int INDEX_SUBWOOFER_POSITION_PRESET = 6;
        
        private final byte POS_SET_PARAM_SUBWOOFER_PRESET_INFO_NEAR = 0x00;
        private final byte POS_SET_PARAM_SUBWOOFER_PRESET_INFO_NORMAL = 0x01;
        private final byte POS_SET_PARAM_SUBWOOFER_PRESET_INFO_FAR = 0x02;
        private final byte POS_SET_PARAM_SUBWOOFER_PRESET_INFO_CUSTOM = 0x03;
        /**
         * Code 0x04 appears only when sending; the byte-array constructor below has no case for
         * it.
         */
        private final byte POS_RET_PARAM_SUBWOOFER_PRESET_INFO_DISTANCE = 0x04;
        
        public static final int POS_SET_PARAM_SUBWOOFER_PRESET_TYPE_NEAR = 0x00;
        public static final int POS_SET_PARAM_SUBWOOFER_PRESET_TYPE_NORMAL = 0x01;
        public static final int POS_SET_PARAM_SUBWOOFER_PRESET_TYPE_FAR = 0x02;
        public static final int POS_SET_PARAM_SUBWOOFER_PRESET_TYPE_CUSTOM = 0x03;
        public static final int POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_DISTANCE = 0x04;
        
        private int mSWPositionPresetType = 0;
        /**
         * Never filled from received data, only through setDistance. It is written only when the
         * preset is the distance type.
         */
        private int mDistance;

        public PositionSetTypeSubWoofer(){
        }

        public PositionSetTypeSubWoofer(byte[] commandDataByte){
            super(commandDataByte);
            // Reads offset 6 only. Bytes 0x00 to 0x03 map to the preset with the same number;
            // anything else, including 0x04, yields NEAR, and mDistance is left unchanged.
            switch(commandDataByte[INDEX_SUBWOOFER_POSITION_PRESET]) {
            case POS_SET_PARAM_SUBWOOFER_PRESET_INFO_NEAR:
                mSWPositionPresetType = POS_SET_PARAM_SUBWOOFER_PRESET_TYPE_NEAR;
                break;
 
            case POS_SET_PARAM_SUBWOOFER_PRESET_INFO_NORMAL:
                mSWPositionPresetType = POS_SET_PARAM_SUBWOOFER_PRESET_TYPE_NORMAL;
                break;

            case POS_SET_PARAM_SUBWOOFER_PRESET_INFO_FAR:
                mSWPositionPresetType = POS_SET_PARAM_SUBWOOFER_PRESET_TYPE_FAR;
                break;

            case POS_SET_PARAM_SUBWOOFER_PRESET_INFO_CUSTOM:
                mSWPositionPresetType = POS_SET_PARAM_SUBWOOFER_PRESET_TYPE_CUSTOM;
                break;

            default:
                mSWPositionPresetType = POS_SET_PARAM_SUBWOOFER_PRESET_TYPE_NEAR;
                break;
            }
        }
        
        public int getSWPositionPresetType(){ return mSWPositionPresetType; }
        public void setDistance(int distance){ mDistance = distance; }
        /**
         * Choosing the distance type needs a separate setDistance call; otherwise the field's
         * default 0 is sent as 0x00, 0x00.
         */
        public void setSWPositionPresetType(int positionPresetType) { mSWPositionPresetType = positionPresetType; }

        @Override
        ByteArrayOutputStream getCommandStream() {
            // Output is protocol type, kind 0x02, and the preset byte. The distance preset adds
            // two distance bytes, upper first.
            ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
            SendCommand.write( getEVprotocolType(mCommandType) );
            SendCommand.write(POS_SET_PARAM_TYPE_SUBWOOFER_POSITION);
            
            switch( mSWPositionPresetType ) {
            case POS_SET_PARAM_SUBWOOFER_PRESET_TYPE_NEAR:
                SendCommand.write( POS_SET_PARAM_SUBWOOFER_PRESET_INFO_NEAR );
                break;
            case POS_SET_PARAM_SUBWOOFER_PRESET_TYPE_NORMAL:
                SendCommand.write( POS_SET_PARAM_SUBWOOFER_PRESET_INFO_NORMAL );
                break;
            case POS_SET_PARAM_SUBWOOFER_PRESET_TYPE_FAR:
                SendCommand.write( POS_SET_PARAM_SUBWOOFER_PRESET_INFO_FAR );
                break;
            case POS_SET_PARAM_SUBWOOFER_PRESET_TYPE_CUSTOM:
                SendCommand.write( POS_SET_PARAM_SUBWOOFER_PRESET_INFO_CUSTOM );
                break;
            case POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_DISTANCE:
                SendCommand.write( POS_RET_PARAM_SUBWOOFER_PRESET_INFO_DISTANCE );
                // For distance 450 (0x01C2) the tail is 0x04, 0x01, 0xC2. Values wider than 16
                // bits lose their upper bits.
                SendCommand.write((mDistance & 0xFF00) >> 8);
                SendCommand.write( mDistance & 0x00FF);
                break;
            // Unknown preset numbers are sent as NEAR (0x00).
            default:
                SendCommand.write( POS_SET_PARAM_SUBWOOFER_PRESET_INFO_NEAR );
                break;
            }
            
            return SendCommand;
        }
    }

    /**
     * When mCommandData is null, the call throws NullPointerException, which is caught, so this
     * returns null instead of throwing. A NullPointerException raised inside a payload's own
     * getCommandStream is swallowed the same way.
     */
    @Override
    public ByteArrayOutputStream getCommandStream() {
        
        ByteArrayOutputStream SendCommand = null;
        try {
            SendCommand = mCommandData.getCommandStream();
        }
        catch(NullPointerException e){ }
        
        return SendCommand;
    }

    /**
     * Reads offset 5 only. An unknown kind leaves mCommandData as it was, so an earlier payload
     * survives a call with unrecognised data. The array must be long enough for the chosen
     * payload's offsets.
     */
    @Override
    public void setCommandStream(byte[] commanddataByte) {
        switch(commanddataByte[INDEX_TYPE]) {
        case POS_SET_PARAM_TYPE_SPEAKER_POSITION:
            mCommandData = new PositionSetTypeSpeaker(commanddataByte);
            break;

        case POS_SET_PARAM_TYPE_SUBWOOFER_POSITION:
            mCommandData = new PositionSetTypeSubWoofer(commanddataByte);
            break;

        case POS_SET_PARAM_TYPE_SPEAKER_POSITION_PRESET_ONLY:
            mCommandData = new PositionSetTypeSpeakerPositionPreset(commanddataByte);
            break;
            
        default:
            break;
        }
    }
    
    /**
     * instanceof gives false for null, so this returns false when no payload is set. The full
     * speaker and preset-only classes are siblings, so a preset-only payload is false here and
     * true only in isPositionTypeSpeakerPreset.
     */
    public boolean isPositionTypeSpeaker() 
    {
        try {
            if ( mCommandData instanceof PositionSetTypeSpeaker) return true;
        } catch(NullPointerException e) { TLog.w(e); }
        return false;
    }
    
    public boolean isPositionTypeSubwoofer()
    {
        try {
            if ( mCommandData instanceof PositionSetTypeSubWoofer) return true;
        } catch(NullPointerException e) { TLog.w(e); }
        return false;
    }

    public boolean isPositionTypeSpeakerPreset()
    {
        try {
            if ( mCommandData instanceof PositionSetTypeSpeakerPositionPreset) return true;
        } catch(NullPointerException e) { TLog.w(e); }
        return false;
    }
}
