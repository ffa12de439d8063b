/*
 * Carries a protocol-info reply made of a protocol version, a capability counter and a unique ID
 * string. getCommandStream builds the outgoing bytes in this order: the getEVprotocolType header
 * for command type 2, the version high byte, the version low byte, the counter, the ID length and
 * then the ID bytes. setCommandStream reads the same fields back from fixed offsets 5 to 9 of a
 * received array and overwrites the state. The version is kept in the base class through
 * getVersion and setVersion, while the ID and counter are kept here.
 */
package com.draratro.songpal.ev.linkservice.command;

import androidx.annotation.NonNull;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandConnectRetProtocolInfo extends EVPluginCommandBase {

    /**
     * Upper bound applied to the length byte when parsing; a declared length above 128 is cut to
     * 128.
     */
    private static final int       PROTOCOL_INFO_UNIQUE_ID_LENGTH_MAX 					= 128;
    
    private static final int       RET_PROTOCOL_INFO_INDEX_PROTOCOL_VERSION_UPPER 		= 5;
    private static final int       RET_PROTOCOL_INFO_INDEX_PROTOCOL_VERSION_LOWER 		= 6;
    private static final int       RET_PROTOCOL_INFO_INDEX_CAPABILITY_COUNTER			= 7;
    private static final int       RET_PROTOCOL_INFO_INDEX_UNIQUE_ID_LENGTH 			= 8;
    private static final int       RET_PROTOCOL_INFO_INDEX_UNIQUE_ID 					= 9;
	
	private String 					mUniqueID;
	private int 					mCapabilityCounter;
	
	public EVCommandConnectRetProtocolInfo() {
		mCommandType = 2;
		mUniqueID = "";
		mCapabilityCounter = 0;
	}
	public String getUniqueID() {
		return mUniqueID;
	}
	
	public void setUniqueID(@NonNull final String str) {
		if( str == null ){
			throw new IllegalArgumentException();
		}
		
	    mUniqueID = str;
	}
	
	public int getCapabilityCounter() { 
		return mCapabilityCounter; 
	}
	
	public void setmCapabilityCounter(final int capabilityCounter) {
		mCapabilityCounter = capabilityCounter;
	}

	@Override
	public ByteArrayOutputStream getCommandStream(){
		ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();

		SendCommand.write(getEVprotocolType(mCommandType));
		
		// Example: version 0x0102 is sent as 0x01 and then 0x02, so only the low 16 bits of
		// getVersion reach the stream.
		byte V_H = (byte)((getVersion() & 0xff00 ) >> 8);
		SendCommand.write(V_H);
		
		byte V_L = (byte)(getVersion() & 0x00ff);
		SendCommand.write(V_L);

		SendCommand.write(getByte(mCapabilityCounter));
	
		// getBytes uses the platform default charset, so the length byte counts encoded bytes
		// rather than characters.
		byte [] strbyte = mUniqueID.getBytes();
		ByteArrayOutputStream StrByte = new ByteArrayOutputStream();
	     
		for (byte bdata : strbyte) { 
		    StrByte.write(bdata); 
		}
	    // write(int) keeps only the low eight bits, so the ID must encode to at most 255 bytes for
	    // the length byte to match the bytes that follow.
	    SendCommand.write(StrByte.size());
	    SendCommand.write(StrByte.toByteArray(), 0, StrByte.size());
		
		return SendCommand;
	}
	
	@Override
	public void setCommandStream(final byte[] CommanddataByte){
		int verdata = CommanddataByte[RET_PROTOCOL_INFO_INDEX_PROTOCOL_VERSION_UPPER];
		// The 0xff00 and 0xff masks undo sign extension: bytes 0x01 and 0xF0 give 0x01F0, whereas
		// an unmasked 0xF0 would be -16 and overwrite the high byte.
		verdata = (((verdata << 8) & 0xff00) | (CommanddataByte[RET_PROTOCOL_INFO_INDEX_PROTOCOL_VERSION_LOWER] & 0xff));
		setVersion(verdata);
		
		byte bCapabilityCounter  = CommanddataByte[RET_PROTOCOL_INFO_INDEX_CAPABILITY_COUNTER]; 
		mCapabilityCounter = getInt(bCapabilityCounter);

		byte bUniqueLength = CommanddataByte[RET_PROTOCOL_INFO_INDEX_UNIQUE_ID_LENGTH];
		int Length = getInt(bUniqueLength);
		if (Length > PROTOCOL_INFO_UNIQUE_ID_LENGTH_MAX) {
			Length = PROTOCOL_INFO_UNIQUE_ID_LENGTH_MAX;
		}
		// Reads Length bytes starting at offset 9, directly after the length byte.
		mUniqueID = getString(CommanddataByte, 9, Length);
	}
}
