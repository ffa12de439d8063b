/*
 * Holds the position return parameter command in one of two forms, speaker or subwoofer, and
 * converts it between a received byte array and an outgoing byte stream. setCommandStream reads
 * the type byte and builds the matching inner object, which parses the rest of the array in its
 * own constructor. getCommandStream then delegates to whichever inner object is held, and the two
 * isPositionType methods report which form that is. Because the inner classes are non-static, they
 * share the outer mCommandType and the inherited getEVprotocolType. An inner object can only be
 * created through an outer instance, and it must be stored with setPositionInfo before
 * getCommandStream has anything to write.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandPositionRetParam extends EVPluginCommandBase {
    
    private final byte      POS_RET_PARAM_TYPE_SPEAKER_POSITION             = 0x01;
    private final byte      POS_RET_PARAM_TYPE_SUBWOOFER_POSITION           = 0x02;
    
    /**
     * Offset of the type byte in a received array; the inner parsers read their own fields from
     * offset 6 onward.
     */
    private static final int INDEX_TYPE = 5;

    /**
     * The single parsed or assigned payload, and the only source of what getCommandStream writes;
     * it stays null until setCommandStream meets a known type or setPositionInfo is called.
     */
    private PositionRetTypeBase mCommandData = null;
    
    public EVCommandPositionRetParam()
    {
        // The command type is fixed here and is later passed to getEVprotocolType by whichever
        // inner class writes the stream.
        mCommandType = 31;
    }
    
    public EVCommandPositionRetParam(byte[] CommanddataByte)
    {
        mCommandType = 31;
        // Parsing runs inside the constructor, so a null array throws NullPointerException and an
        // array shorter than the chosen layout throws ArrayIndexOutOfBoundsException.
        setCommandStream(CommanddataByte);
    }

    
    public PositionRetTypeBase getPositionInfo()
    {
        return mCommandData;
    }
    
    /**
     * Replaces the held payload without any check; passing null makes getCommandStream return null
     * and both type checks return false.
     */
    public void setPositionInfo(PositionRetTypeBase info)
    {
        mCommandData = info;
    }
    
    /**
     * Common parent for the two payload forms; its byte-array constructor ignores the array,
     * leaving each subclass to parse its own offsets.
     */
    abstract public class PositionRetTypeBase{
        public PositionRetTypeBase()
        {
        }
        
        public PositionRetTypeBase(byte[] CommanddataByte)
        {
        }
        
        /**
         * Package-private, so callers outside this package reach the bytes only through the outer
         * getCommandStream.
         */
        abstract ByteArrayOutputStream getCommandStream();
    }
    
    @Override
    public ByteArrayOutputStream getCommandStream() {
        ByteArrayOutputStream SendCommand = null;
        try{
            // When no payload is held the dereference throws, the exception is caught, and the
            // method returns null instead of a stream.
            SendCommand = mCommandData.getCommandStream();
        }catch(NullPointerException e){
            
        }
        return SendCommand;
    }
    
    @Override
    public void setCommandStream(byte[] CommanddataByte) {
       // Java bytes are signed, so a type byte of 0x80 or above is negative and matches neither
       // case. Any value other than 0x01 or 0x02 leaves mCommandData as it was, keeping a payload
       // from an earlier call or null.
       switch(CommanddataByte[INDEX_TYPE])
       {
           case POS_RET_PARAM_TYPE_SPEAKER_POSITION:
               mCommandData = new PositionRetTypeSpeaker(CommanddataByte);
               break;
               
           case POS_RET_PARAM_TYPE_SUBWOOFER_POSITION:
               mCommandData = new PositionRetTypeSubWoofer(CommanddataByte);
               break;
       }
    }
    
    /**
     * Checks whether the current position info is of the speaker type.
     * @return true if current object is implementation for Speaker type
     */
    public boolean isPositionTypeSpeaker(){
      try{
        // instanceof is false for null, so a missing payload yields false here without reaching
        // the catch.
        if( mCommandData instanceof PositionRetTypeSpeaker )
            return true;
      } catch(NullPointerException e){
        return false;
      }
      return false;
    }
    
    /**
     * Checks whether the current position info is of the subwoofer type.
     * @return true if current object is implementation for Subwoofer type
     */
    public  boolean isPositionTypeSubwoofer(){
        try{
            // As above, a null payload gives false because instanceof is false for null.
            if( mCommandData instanceof PositionRetTypeSubWoofer )
                return true;
        }catch(NullPointerException e){
            
        }
        return false;
    }

    
    /**
     * Speaker payload: a preset byte at offset 6 followed by four two-byte values (front left,
     * front right, rear left, rear right) at offsets 7 through 14, so a parsed array needs at
     * least 15 bytes.
     */
    public class PositionRetTypeSpeaker extends  PositionRetTypeBase{
        
        private final int INDEX_SPEAKER_POSITION_PRESET = 6;
        private final int INDEX_FRONT_LEFT_UPEER = 7;
        private final int INDEX_FRONT_LEFT_LOWER = 8;
        private final int INDEX_FRONT_RIGHT_UPEER = 9;
        private final int INDEX_FRONT_RIGHT_LOWER = 10;
        private final int INDEX_REAR_LEFT_UPEER = 11;
        private final int INDEX_REAR_LEFT_LOWER = 12;
        private final int INDEX_REAR_RIGHT_UPEER = 13;
        private final int INDEX_REAR_RIGHT_LOWER = 14;
        
        /**
         * Wire codes for the preset byte; each equals the matching public type constant below, so
         * both switches map numbers one to one.
         */
        private final byte POS_RET_PARAM_SPEAKER_PRESET_INFO_OFF                = 0x00;
        private final byte POS_RET_PARAM_SPEAKER_PRESET_INFO_FRONT_LEFT         = 0x01;
        private final byte POS_RET_PARAM_SPEAKER_PRESET_INFO_FRONT_RIGHT        = 0x02;
        private final byte POS_RET_PARAM_SPEAKER_PRESET_INFO_FRONT              = 0x03;
        private final byte POS_RET_PARAM_SPEAKER_PRESET_INFO_ALL                = 0x04;
        private final byte POS_RET_PARAM_SPEAKER_PRESET_INFO_CUSTOM             = 0x05;
        
        public static final int POS_RET_PARAM_SPEAKER_PRESET_TYPE_OFF            = 0x00;
        public static final int POS_RET_PARAM_SPEAKER_PRESET_TYPE_FRONT_LEFT     = 0x01;
        public static final int POS_RET_PARAM_SPEAKER_PRESET_TYPE_FRONT_RIGHT    = 0x02;
        public static final int POS_RET_PARAM_SPEAKER_PRESET_TYPE_FRONT          = 0x03;
        public static final int POS_RET_PARAM_SPEAKER_PRESET_TYPE_ALL            = 0x04;
        public static final int POS_RET_PARAM_SPEAKER_PRESET_TYPE_CUSTOM         = 0x05;
        
        /**
         * Preset held as a type constant; it is OFF by default and also for any unrecognized
         * preset byte on parse.
         */
        private int mSpeakerPositionPresetType = POS_RET_PARAM_SPEAKER_PRESET_TYPE_OFF;
        private int mFrontLeftValue = 0x0;
        private int mFrontRightValue = 0x0;
        private int mRearLeftValue = 0x0;
        private int mRearRightValue = 0x0;
        
        public PositionRetTypeSpeaker()
        {
            super();
        }
       
        public PositionRetTypeSpeaker(byte[] CommanddataByte)
        {
           super(CommanddataByte);
           
           // Bytes 0x00 to 0x05 select the matching type; anything else, including negative bytes
           // from 0x80 up, falls to OFF.
           switch(CommanddataByte[INDEX_SPEAKER_POSITION_PRESET])
           {
                case POS_RET_PARAM_SPEAKER_PRESET_INFO_OFF:
                    mSpeakerPositionPresetType = POS_RET_PARAM_SPEAKER_PRESET_TYPE_OFF;
                    break;
                case POS_RET_PARAM_SPEAKER_PRESET_INFO_FRONT_LEFT:
                    mSpeakerPositionPresetType = POS_RET_PARAM_SPEAKER_PRESET_TYPE_FRONT_LEFT;
                    break;
                case POS_RET_PARAM_SPEAKER_PRESET_INFO_FRONT_RIGHT:
                    mSpeakerPositionPresetType = POS_RET_PARAM_SPEAKER_PRESET_TYPE_FRONT_RIGHT;
                    break;
                case POS_RET_PARAM_SPEAKER_PRESET_INFO_FRONT:
                    mSpeakerPositionPresetType = POS_RET_PARAM_SPEAKER_PRESET_TYPE_FRONT;
                    break;
                case POS_RET_PARAM_SPEAKER_PRESET_INFO_ALL:
                    mSpeakerPositionPresetType = POS_RET_PARAM_SPEAKER_PRESET_TYPE_ALL;
                    break;
                case POS_RET_PARAM_SPEAKER_PRESET_INFO_CUSTOM:
                    mSpeakerPositionPresetType = POS_RET_PARAM_SPEAKER_PRESET_TYPE_CUSTOM;
                    break;
                default:
                    mSpeakerPositionPresetType = POS_RET_PARAM_SPEAKER_PRESET_TYPE_OFF;
                    break;
           }
           
           // Each value comes from getCombineValue given the byte at the upper offset and the byte
           // at the lower offset; getCommandStream writes them back in the same upper-then-lower
           // order.
           mFrontLeftValue      = getCombineValue(CommanddataByte[INDEX_FRONT_LEFT_UPEER],CommanddataByte[INDEX_FRONT_LEFT_LOWER]);
           mFrontRightValue     = getCombineValue(CommanddataByte[INDEX_FRONT_RIGHT_UPEER],CommanddataByte[INDEX_FRONT_RIGHT_LOWER]);
           mRearLeftValue       = getCombineValue(CommanddataByte[INDEX_REAR_LEFT_UPEER],CommanddataByte[INDEX_REAR_LEFT_LOWER]);
           mRearRightValue      = getCombineValue(CommanddataByte[INDEX_REAR_RIGHT_UPEER],CommanddataByte[INDEX_REAR_RIGHT_LOWER]);
           
        }
        
        @Override
        ByteArrayOutputStream getCommandStream()
        {
            ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
            
            // Output starts with what getEVprotocolType returns for the outer command type, then
            // the type byte 0x01.
            SendCommand.write(getEVprotocolType(mCommandType));
            
            // Type
            SendCommand.write(POS_RET_PARAM_TYPE_SPEAKER_POSITION);
            
            //Speaker Preset
            switch(mSpeakerPositionPresetType)
            {
                case POS_RET_PARAM_SPEAKER_PRESET_TYPE_OFF:
                    SendCommand.write(POS_RET_PARAM_SPEAKER_PRESET_INFO_OFF);
                    break;
                case POS_RET_PARAM_SPEAKER_PRESET_TYPE_FRONT_LEFT:
                    SendCommand.write(POS_RET_PARAM_SPEAKER_PRESET_INFO_FRONT_LEFT);
                    break;
                case POS_RET_PARAM_SPEAKER_PRESET_TYPE_FRONT_RIGHT:
                    SendCommand.write(POS_RET_PARAM_SPEAKER_PRESET_INFO_FRONT_RIGHT);
                    break;
                case POS_RET_PARAM_SPEAKER_PRESET_TYPE_FRONT:
                    SendCommand.write(POS_RET_PARAM_SPEAKER_PRESET_INFO_FRONT);
                    break;
                case POS_RET_PARAM_SPEAKER_PRESET_TYPE_ALL:
                    SendCommand.write(POS_RET_PARAM_SPEAKER_PRESET_INFO_ALL);
                    break;
                case POS_RET_PARAM_SPEAKER_PRESET_TYPE_CUSTOM:
                    SendCommand.write(POS_RET_PARAM_SPEAKER_PRESET_INFO_CUSTOM);
                    break;
                default:
                    // A preset outside 0 to 5 that came in through the setter is written as is;
                    // ByteArrayOutputStream.write keeps only its low 8 bits, so 0x105 becomes
                    // 0x05.
                    SendCommand.write(mSpeakerPositionPresetType);
                    break;
            }
            
            //FrontLeft value
            SendCommand.write( (mFrontLeftValue&0xff00) >> 8 );
            // Only the low 16 bits of each value are sent, high byte first: 0x0123 writes 0x01
            // then 0x23, while 0x12345 writes 0x23 then 0x45 and its top bits are lost.
            SendCommand.write(   mFrontLeftValue&0x00ff );
            
            //FrontRight value
            SendCommand.write( (mFrontRightValue&0xff00) >> 8 );
            SendCommand.write(   mFrontRightValue&0x00ff );
            
            //rearLeft value
            SendCommand.write( (mRearLeftValue&0xff00) >> 8 );
            SendCommand.write(   mRearLeftValue&0x00ff );
            
            //rearRight value
            SendCommand.write( (mRearRightValue&0xff00) >> 8 );
            SendCommand.write(   mRearRightValue&0x00ff );
            
            // After what getEVprotocolType contributes, the stream holds 10 more bytes: type,
            // preset and eight value bytes.
            return SendCommand;
        }
        
        public int getSpeakerPositionPresetType() {
            return mSpeakerPositionPresetType;
        }
        
        /**
         * Stored without validation; getCommandStream sends a value outside the known types as its
         * low byte.
         */
        public void setSpeakerPositionPresetType(int speakerPositionPresetType) {
            this.mSpeakerPositionPresetType = speakerPositionPresetType;
        }
        
        public int getFrontLeftValue() {
            return mFrontLeftValue;
        }
        
        /**
         * Setters accept any int; only the low 16 bits reach the stream.
         */
        public void setFrontLeftValue(int frontLeftValue) {
            this.mFrontLeftValue = frontLeftValue;
        }
        
        public int getFrontRightValue() {
            return mFrontRightValue;
        }
        
        public void setFrontRightValue(int frontRightValue) {
            this.mFrontRightValue = frontRightValue;
        }
        
        public int getRearLeftValue() {
            return mRearLeftValue;
        }
        
        public void setRearLeftValue(int rearLeftValue) {
            this.mRearLeftValue = rearLeftValue;
        }
        
        public int getRearRightValue() {
            return mRearRightValue;
        }
        
        public void setRearRightValue(int rearRightValue) {
            this.mRearRightValue = rearRightValue;
        }
    }
    
    /**
     * Subwoofer payload: a preset byte at offset 6, plus a two-byte value at offsets 7 and 8 that
     * is read only for the distance preset.
     */
    public class PositionRetTypeSubWoofer extends PositionRetTypeBase{
        
        public static final int INDEX_SUBWOOFER_POSITION_PRESET = 6;
        public static final int INDEX_SUBWOOFER_POSITION_UPPER = 7;
        public static final int INDEX_SUBWOOFER_POSITION_LOWER = 8;
        
        /**
         * Wire codes equal the public type constants below, so the mapping keeps the number
         * unchanged in both directions.
         */
        private final byte POS_RET_PARAM_SUBWOOFER_PRESET_INFO_NEAR         = 0x00;
        private final byte POS_RET_PARAM_SUBWOOFER_PRESET_INFO_NORMAL       = 0x01;
        private final byte POS_RET_PARAM_SUBWOOFER_PRESET_INFO_FAR          = 0x02;
        private final byte POS_RET_PARAM_SUBWOOFER_PRESET_INFO_CUSTOM       = 0x03;
        private final byte POS_RET_PARAM_SUBWOOFER_PRESET_INFO_DISTANCE     = 0x04;
        
        public static final int POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_NEAR         = 0x00;
        public static final int POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_NORMAL       = 0x01;
        public static final int POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_FAR          = 0x02;
        public static final int POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_CUSTOM       = 0x03;
        public static final int POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_DISTANCE     = 0x04;
        
        private int mSWPositionPresetType = POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_NEAR;
        /**
         * Left at the int default 0 unless parsing sees the distance preset or setmSubWValue is
         * called.
         */
        private int mSubWValue  ;
        
        
        public PositionRetTypeSubWoofer()
        {
            super();
        }
        
        public PositionRetTypeSubWoofer(byte[] CommanddataByte)
        {
            super(CommanddataByte);
            
            // Only a preset byte of 0x04 reads offsets 7 and 8, so other presets need just 7
            // bytes. Unknown or negative bytes fall to NEAR and leave the value at 0.
            switch(CommanddataByte[INDEX_SUBWOOFER_POSITION_PRESET])
            {
                case POS_RET_PARAM_SUBWOOFER_PRESET_INFO_NEAR:
                    mSWPositionPresetType = POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_NEAR;
                    break;
                case POS_RET_PARAM_SUBWOOFER_PRESET_INFO_NORMAL:
                    mSWPositionPresetType = POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_NORMAL;
                    break;
                case POS_RET_PARAM_SUBWOOFER_PRESET_INFO_FAR:
                    mSWPositionPresetType = POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_FAR;
                    break;
                case POS_RET_PARAM_SUBWOOFER_PRESET_INFO_CUSTOM:
                    mSWPositionPresetType = POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_CUSTOM;
                    break;
                case POS_RET_PARAM_SUBWOOFER_PRESET_INFO_DISTANCE:
                    mSWPositionPresetType = POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_DISTANCE;
                    // A distance array therefore needs at least 9 bytes, or this read throws
                    // ArrayIndexOutOfBoundsException.
                    mSubWValue  = getCombineValue(CommanddataByte[INDEX_SUBWOOFER_POSITION_UPPER],CommanddataByte[INDEX_SUBWOOFER_POSITION_LOWER]);
                    break;
                default:
                    mSWPositionPresetType = POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_NEAR;
                    break;
            }
        }
        
        @Override
        ByteArrayOutputStream getCommandStream()
        {
            ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
            
            SendCommand.write(getEVprotocolType(mCommandType));
            
            // Type
            SendCommand.write(POS_RET_PARAM_TYPE_SUBWOOFER_POSITION);
            
            //Subwoofer Preset
            switch(mSWPositionPresetType)
            {
                case POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_NEAR:
                    SendCommand.write(POS_RET_PARAM_SUBWOOFER_PRESET_INFO_NEAR);
                    break;
                case POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_NORMAL:
                    SendCommand.write(POS_RET_PARAM_SUBWOOFER_PRESET_INFO_NORMAL);
                    break;
                case POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_FAR:
                    SendCommand.write(POS_RET_PARAM_SUBWOOFER_PRESET_INFO_FAR);
                    break;
                case POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_CUSTOM:
                    SendCommand.write(POS_RET_PARAM_SUBWOOFER_PRESET_INFO_CUSTOM);
                    break;
                case POS_RET_PARAM_SUBWOOFER_PRESET_TYPE_DISTANCE:
                    SendCommand.write(POS_RET_PARAM_SUBWOOFER_PRESET_INFO_DISTANCE);
                    break;                
                default:
                    // Out-of-range presets are written by their low 8 bits, as in the speaker
                    // form.
                    SendCommand.write(mSWPositionPresetType);
                    break;
            }
            
            //subWoofer value
            SendCommand.write( (mSubWValue&0xff00) >> 8 );
            SendCommand.write(  mSubWValue&0x00ff );
            
            return SendCommand;
        }
        
        public int getSWPositionPresetType() {
            return mSWPositionPresetType;
        }
        public void setSWPositionPresetType(int SWPositionPresetType) {
            this.mSWPositionPresetType = SWPositionPresetType;
        }
        public int getSubWValue() {
            return mSubWValue;
        }
        
        /**
         * Any int is accepted; the stream keeps only its low 16 bits.
         */
        public void setmSubWValue(int value) {
            this.mSubWValue = value;
        }
        
    }
}
