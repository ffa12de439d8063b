/*
 * Carries the subwoofer volume capability: a volume type, a minimum, a maximum and a step
 * interval. Wire type bytes 0x00, 0x01 and 0x02 map to public constants of the same value, and
 * setCommandStream turns any other byte into RET_SUBW_CAPABILITY_VOLUME_TYPE_OTHER (0x7F).
 * getCommandStream writes the getEVprotocolType header for command type 10 followed by four
 * one-byte fields. setCommandStream reads those fields back from offsets 5 to 8.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandConnectRetSubwooferCapability extends EVPluginCommandBase {
	
    private static final byte RET_SUBW_CAPABILITY_VOLUME_INFO_NOT_SUPPORTED     = 0x00;
    private static final byte RET_SUBW_CAPABILITY_VOLUME_INFO_INCLUDE_ATT       = 0x01;
    private static final byte RET_SUBW_CAPABILITY_VOLUME_INFO_EXCEPT_ATT        = 0x02;
	private static final byte RET_SUBW_CAPABILITY_VOLUME_INFO_UNKNOWN           = (byte)0xFF;
	
    /**
     * Public values handed to callers; the first three equal their wire bytes, so they are sent
     * unchanged.
     */
    public static final int RET_SUBW_CAPABILITY_VOLUME_TYPE_NOT_SUPPORTED       = RET_SUBW_CAPABILITY_VOLUME_INFO_NOT_SUPPORTED;
    public static final int RET_SUBW_CAPABILITY_VOLUME_TYPE_INCLUDE_ATT         = RET_SUBW_CAPABILITY_VOLUME_INFO_INCLUDE_ATT;
    public static final int RET_SUBW_CAPABILITY_VOLUME_TYPE_EXCEPT_ATT          = RET_SUBW_CAPABILITY_VOLUME_INFO_EXCEPT_ATT;
    /**
     * After parsing, this holds every type byte other than 0x00, 0x01 or 0x02; sending it writes
     * 0x7F.
     */
    public static final int RET_SUBW_CAPABILITY_VOLUME_TYPE_OTHER               = 0x7F;

	private static final int RET_SUBW_CAPABILITY_INDEX_SUBWOOFER_VOLUME_TYPE = 5;
	private static final int RET_SUBW_CAPABILITY_INDEX_SUBWOOFER_VOLUME_MIN_VALUE = 6;
	private static final int RET_SUBW_CAPABILITY_INDEX_SUBWOOFER_VOLUME_MAX_VALUE = 7;
	private static final int RET_SUBW_CAPABILITY_INDEX_SUBWOOFER_VOLUME_STEP_INTERVAL = 8;

	private int mSWVolumeType;
	private int mSWVolumeMin;
	private int mSWVolumeMax;
	private int mSWVolumeStepInterval;

	public EVCommandConnectRetSubwooferCapability() {
		mCommandType = 10;
		
		// Defaults are not supported, a range of 0 to 0 and a step of 1 rather than 0, which is
		// the value setCommandStream rejects.
		mSWVolumeType = RET_SUBW_CAPABILITY_VOLUME_TYPE_NOT_SUPPORTED;		
		mSWVolumeMin = 0x00;
		mSWVolumeMax = 0x00;
		mSWVolumeStepInterval = 0x01;
	}
	
	public int getSWVolummeType(){ 
		return mSWVolumeType; 
	}
	
	public void setSWVolummeType(final int volummeType){
		mSWVolumeType = volummeType;
	}
	
	public int getSWVolumeMin(){ 
		return mSWVolumeMin; 
	}
	
	public void setSWVolumeMin(final int volumeMin){
		mSWVolumeMin = volumeMin;
	}
	
	public int getSWVolumeMax(){ 
		return mSWVolumeMax; 
	}
	
	public void setSWVolumeMax(final int volumeMax){
		mSWVolumeMax = volumeMax;
	}
	
	public int getSWVolumeStepInterval(){ 
		return mSWVolumeStepInterval; 
	}
	
	public void setSWVolueStepInterval(final int volumeStepInterval){
		mSWVolumeStepInterval = volumeStepInterval;
	}
	
	@Override
	public ByteArrayOutputStream getCommandStream(){
		ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
		
		SendCommand.write(getEVprotocolType(mCommandType));
		
		switch (mSWVolumeType) {
			case RET_SUBW_CAPABILITY_VOLUME_TYPE_NOT_SUPPORTED:
				SendCommand.write(RET_SUBW_CAPABILITY_VOLUME_INFO_NOT_SUPPORTED);
				break;
			case RET_SUBW_CAPABILITY_VOLUME_TYPE_INCLUDE_ATT:
				SendCommand.write(RET_SUBW_CAPABILITY_VOLUME_INFO_INCLUDE_ATT);
				break;
			case RET_SUBW_CAPABILITY_VOLUME_TYPE_EXCEPT_ATT:
				SendCommand.write(RET_SUBW_CAPABILITY_VOLUME_INFO_EXCEPT_ATT);
				break;
			// Values outside the three known types, OTHER included, are written through getByte of
			// the stored number.
			default:
				SendCommand.write(getByte(mSWVolumeType));
				break;
		}
		
		SendCommand.write(getByte(mSWVolumeMin));
		SendCommand.write(getByte(mSWVolumeMax));
		SendCommand.write(getByte(mSWVolumeStepInterval));
		
		return SendCommand;
	}
	
	@Override
	public void setCommandStream(final byte[] CommanddataByte){
		byte bSubwooferVolumeType = CommanddataByte[RET_SUBW_CAPABILITY_INDEX_SUBWOOFER_VOLUME_TYPE];   
		// A 0xFF byte has no case of its own and also becomes OTHER.
		switch(bSubwooferVolumeType) {
		  case RET_SUBW_CAPABILITY_VOLUME_INFO_NOT_SUPPORTED:
			 mSWVolumeType = RET_SUBW_CAPABILITY_VOLUME_TYPE_NOT_SUPPORTED;
		    break;
		  case RET_SUBW_CAPABILITY_VOLUME_INFO_INCLUDE_ATT:
			 mSWVolumeType = RET_SUBW_CAPABILITY_VOLUME_TYPE_INCLUDE_ATT;
		    break;
		  case RET_SUBW_CAPABILITY_VOLUME_INFO_EXCEPT_ATT:
			 mSWVolumeType = RET_SUBW_CAPABILITY_VOLUME_TYPE_EXCEPT_ATT;
		    break;
		  default:
			 mSWVolumeType = RET_SUBW_CAPABILITY_VOLUME_TYPE_OTHER;
		    break;
		}
		
	    byte bSubwooferMinVolume = CommanddataByte[RET_SUBW_CAPABILITY_INDEX_SUBWOOFER_VOLUME_MIN_VALUE]; 
	    // Min and max are converted with getSignedInt, unlike the step interval, which uses
	    // getInt.
	    mSWVolumeMin = getSignedInt(bSubwooferMinVolume);

		byte bSubwooferMaxVolume = CommanddataByte[RET_SUBW_CAPABILITY_INDEX_SUBWOOFER_VOLUME_MAX_VALUE]; 
		mSWVolumeMax = getSignedInt(bSubwooferMaxVolume);
		
		byte bVolumeStepInterval  = CommanddataByte[RET_SUBW_CAPABILITY_INDEX_SUBWOOFER_VOLUME_STEP_INTERVAL]; 
		
		// a step interval of zero is invalid
		if( bVolumeStepInterval == 0 ){
			throw new IllegalArgumentException();
		}
		
		mSWVolumeStepInterval  = getInt(bVolumeStepInterval); 
	}
}
