/*
 * Carries the list of supported content kinds as a count and up to three content codes.
 * getCommandStream writes the getEVprotocolType header for command type 6, then the count byte,
 * then one byte per array entry. setCommandStream reads the count from offset 5, forces it into
 * the range 1 to 3, and decodes that many codes, starting at offset 6, into a new int array. Known
 * wire codes 0x01 to 0x03 map to public constants of equal value.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandConnectRetSupportContent extends EVPluginCommandBase {

	private static final int SUPPORT_CONTENT_INDEX_NUMBER_OF_CONTENT = 5;
	private static final int SUPPORT_CONTENT_INDEX_CONTENTS = 6;

	private static final byte APP_RET_SUPPORTED_EVCONTENT_NO_USE = (byte) 0x00;
	private static final byte APP_RET_SUPPORTED_EVCONTENT_FADER_BALANCE_ADJUSTMENT = (byte) 0x01;
	private static final byte APP_RET_SUPPORTED_EVCONTENT_SUBWOOFER_ADJUSTMENT = (byte) 0x02;
    private static final byte APP_RET_SUPPORTED_EVCONTENT_LISTENING_POSITION_SETTING = (byte) 0x03;

    /**
     * Valid count range on parsing; any count outside 1 to 3 is replaced by 1.
     */
    private static final int SUPPORT_CONTENT_NUMBER_MAX = 3;
    private static final int SUPPORT_CONTENT_NUMBER_MIN = 1;
    
    public static final int APP_RET_EVCONTENT_NO_USE                            = APP_RET_SUPPORTED_EVCONTENT_NO_USE; 
    public static final int APP_RET_EVCONTENT_FADER_BALANCE_ADJUSTMENT          = APP_RET_SUPPORTED_EVCONTENT_FADER_BALANCE_ADJUSTMENT; 
    public static final int APP_RET_EVCONTENT_SUBWOOFER_ADJUSTMENT              = APP_RET_SUPPORTED_EVCONTENT_SUBWOOFER_ADJUSTMENT; 
    public static final int APP_RET_EVCONTENT_LISTENING_POSITION_SETTING        = APP_RET_SUPPORTED_EVCONTENT_LISTENING_POSITION_SETTING; 
    public static final int APP_RET_EVCONTENT_OTHER                             = 0x7F;
    
    private int mEVContentNumber;
    private int[] mEVContent;

	public EVCommandConnectRetSupportContent() {
        mCommandType = 6;
        
        // A new object claims one entry but holds an empty list, so callers set both before
        // serializing.
        mEVContentNumber = SUPPORT_CONTENT_NUMBER_MIN;
        mEVContent = new int[0];
	}
	
	public void setEVContentNumber(final int contentNumber){
		mEVContentNumber = contentNumber;
	}
	
	public int getEVContentNumber(){
		return mEVContentNumber;
	}
	
	public void setEVContenList(final int[] contentList){
		// Stores the caller's array itself, so later changes to it show up in the next
		// getCommandStream.
		mEVContent = contentList;
	}
	
	public int[] getEVContentList(){
		return mEVContent;
	}
	
	@Override
	public ByteArrayOutputStream getCommandStream(){
		ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
		
		SendCommand.write(getEVprotocolType(mCommandType));

		// The count byte comes from mEVContentNumber, not from mEVContent.length, so the caller
		// must keep the two in step.
		byte bContentNumber = getByte(mEVContentNumber);
		SendCommand.write(bContentNumber);

		for( final int tmp : mEVContent ){
			switch (tmp) {
			case APP_RET_EVCONTENT_NO_USE:
				SendCommand.write(APP_RET_SUPPORTED_EVCONTENT_NO_USE);
				break;
			case APP_RET_EVCONTENT_FADER_BALANCE_ADJUSTMENT:
				SendCommand.write(APP_RET_SUPPORTED_EVCONTENT_FADER_BALANCE_ADJUSTMENT);
				break;
			case APP_RET_EVCONTENT_SUBWOOFER_ADJUSTMENT:
				SendCommand.write(APP_RET_SUPPORTED_EVCONTENT_SUBWOOFER_ADJUSTMENT);
				break;
            case APP_RET_EVCONTENT_LISTENING_POSITION_SETTING:
                SendCommand.write(APP_RET_SUPPORTED_EVCONTENT_LISTENING_POSITION_SETTING);
                break;
			// Codes without a case, such as OTHER, are written through getByte as they are.
			default:
				SendCommand.write(getByte(tmp));
				break;
			}
		}

		return SendCommand;
	}
	
	@Override
	public void setCommandStream(final byte[] CommanddataByte){
		byte bContentNumber = CommanddataByte[SUPPORT_CONTENT_INDEX_NUMBER_OF_CONTENT];
		mEVContentNumber = getInt(bContentNumber);

		// Example: a count byte of 0 or 5 is replaced by 1, so only offset 6 is decoded.
		if(SUPPORT_CONTENT_NUMBER_MIN > mEVContentNumber || mEVContentNumber > SUPPORT_CONTENT_NUMBER_MAX){
			mEVContentNumber = SUPPORT_CONTENT_NUMBER_MIN;
		}

		// Replaces the previous array, so a reference obtained earlier from getEVContentList keeps
		// the old values.
		mEVContent = new int[mEVContentNumber];
		for(int count = 0; count < mEVContentNumber; count++){
			// Offsets 6 through 5 + count must exist in the array.
			byte bSuppotedContent = CommanddataByte[SUPPORT_CONTENT_INDEX_CONTENTS + count];
			switch (bSuppotedContent) {
			case APP_RET_SUPPORTED_EVCONTENT_NO_USE:
				mEVContent[count] = APP_RET_EVCONTENT_OTHER;
				break;
			case APP_RET_SUPPORTED_EVCONTENT_FADER_BALANCE_ADJUSTMENT:
				mEVContent[count] = APP_RET_EVCONTENT_FADER_BALANCE_ADJUSTMENT;
				break;
			case APP_RET_SUPPORTED_EVCONTENT_SUBWOOFER_ADJUSTMENT:
				mEVContent[count] = APP_RET_EVCONTENT_SUBWOOFER_ADJUSTMENT;
				break;
            case APP_RET_SUPPORTED_EVCONTENT_LISTENING_POSITION_SETTING:
                mEVContent[count] = APP_RET_EVCONTENT_LISTENING_POSITION_SETTING;
                break;
			default:
				mEVContent[count] = APP_RET_EVCONTENT_OTHER;
				break;
			}
		}
	}
}
