/*
 * Carries a fader/balance parameter request with one type field. Types 0 and 1 are sent as wire
 * bytes 0x00 and 0x01 after the header for command type 16. Parsing maps those bytes back, and any
 * other byte at offset 5 becomes FADBAL_GET_PARAM_UNKNOWN.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandFaderBalanceGetParam extends EVPluginCommandBase {

	private static final byte FADBAL_GET_PARAM_ALL = (byte) 0x00;
	private static final byte FADBAL_GET_PARAM_FADBAL = (byte) 0x01;
	private static final byte FADBAL_GET_PARAM_UN = (byte) 0x02;

	public static final int FADBAL_GET_PARAM_ALL_TYPE = 0;
	public static final int FADBAL_GET_PARAM_FADER_BALANCE = 1;
	public static final int FADBAL_GET_PARAM_UNKNOWN = 2;
	private static final int INDEX_TYPE = 5;

	private int mType;

	public EVCommandFaderBalanceGetParam() {
		mCommandType = 16;
		// The UNKNOWN default cannot be serialized, so setType(0) or setType(1) must be called
		// before getCommandStream.
		mType = FADBAL_GET_PARAM_UNKNOWN;
	}

	public int getType() {
		return mType;
	}

	public void setType(final int type) {
		mType = type;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {
		ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();

		SendCommand.write(getEVprotocolType(mCommandType));

		switch (mType) {
		case FADBAL_GET_PARAM_ALL_TYPE:
			SendCommand.write(FADBAL_GET_PARAM_ALL);
			break;
		case FADBAL_GET_PARAM_FADER_BALANCE:
			SendCommand.write(FADBAL_GET_PARAM_FADBAL);
			break;
		// Any other type, UNKNOWN included, throws instead of writing a byte.
		default:
			throw new IllegalStateException("unknown Type");
		}
		return SendCommand;
	}

	@Override
	public void setCommandStream(final byte[] CommanddataByte) {
		byte type = CommanddataByte[INDEX_TYPE];

		switch (type) {
		case FADBAL_GET_PARAM_ALL:
			mType = FADBAL_GET_PARAM_ALL_TYPE;
			break;

		case FADBAL_GET_PARAM_FADBAL:
			mType = FADBAL_GET_PARAM_FADER_BALANCE;
			break;

		default:
			mType = FADBAL_GET_PARAM_UNKNOWN;
			break;
		}
	}
}
