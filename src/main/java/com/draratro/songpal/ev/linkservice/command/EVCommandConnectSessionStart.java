/*
 * Builds the session-start message, which is only the getEVprotocolType header for command type 0;
 * there is no payload, so parsing a received array changes nothing.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandConnectSessionStart extends EVPluginCommandBase {
	public EVCommandConnectSessionStart() {
		mCommandType = 0;
	}

	@Override
	public ByteArrayOutputStream getCommandStream(){
		ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
		
		SendCommand.write(getEVprotocolType(mCommandType));
		return SendCommand;		
	}
	
	@Override
	public void setCommandStream(final byte[] CommanddataByte){
	}
}
