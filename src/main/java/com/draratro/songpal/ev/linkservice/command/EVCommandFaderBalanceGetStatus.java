/*
 * Carries a fader/balance status request with one type field, written after the header for command
 * type 13 and read from offset 5. Wire bytes 0x00 and 0x01 map to types 0 and 1, and every other
 * byte maps to FADBAL_TYPE_UNKNOWN. Unlike the parameter request, every stored type can be
 * serialized.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandFaderBalanceGetStatus extends EVPluginCommandBase {

	private static final byte FADBAL_TYPE_ALL = (byte) 0x00;
	private static final byte FADBAL_TYPE_FADBAL = (byte) 0x01;
	private static final byte FADBAL_TYPE_UN = (byte) 0x02;

	public static final int FADBAL_TYPE_ALL_TYPE = 0;
	public static final int FADBAL_TYPE_FADER_BALANCE = 1;
	public static final int FADBAL_TYPE_UNKNOWN = 2;

	private static final int INDEX_TYPE = 5;

	private int mType;

	public EVCommandFaderBalanceGetStatus() {
		mCommandType = 13;
		mType = FADBAL_TYPE_UNKNOWN;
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
		case FADBAL_TYPE_ALL_TYPE:
			SendCommand.write(FADBAL_TYPE_ALL);
			break;
		case FADBAL_TYPE_FADER_BALANCE:
			SendCommand.write(FADBAL_TYPE_FADBAL);
			break;
		// An unsupported type does not throw here; it is sent as the value 2, which equals
		// FADBAL_TYPE_UN, so parsing it back yields UNKNOWN again.
		default:
			SendCommand.write(FADBAL_TYPE_UNKNOWN);
			break;
		}
		return SendCommand;
	}

	@Override
	public void setCommandStream(final byte[] CommanddataByte) {
		byte type = CommanddataByte[INDEX_TYPE];
		switch (type) {
		case FADBAL_TYPE_ALL:
			mType = FADBAL_TYPE_ALL_TYPE;
			break;
		case FADBAL_TYPE_FADBAL:
			mType = FADBAL_TYPE_FADER_BALANCE;
			break;
		default:
			mType = FADBAL_TYPE_UNKNOWN;
			break;
		}
	}
}
