/*
 * Carries a fader/balance status notification with a type and a status, written after the header
 * for command type 15 and read from offsets 5 and 6. Type byte 0x01 maps to
 * FADBAL_NTFY_STATUS_TYPE_FADER_BALANCE, and any other type byte maps to
 * FADBAL_NTFY_STATUS_TYPE_UNKNOWN. Status bytes 0x00 and 0x01 map to enable and disable.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandFaderBalanceNotifyStatus extends EVPluginCommandBase {

	private static final byte FADBAL_NTFY_STATUS_TYPE_FADBAL = (byte) 0x01;
	private static final byte FADBAL_NTFY_STATUS_TYPE_UN = (byte) 0x02;

	private static final byte FADBAL_NTFY_STATUS_FADBAL_ENABLE = (byte) 0x00;
	private static final byte FADBAL_NTFY_STATUS_FADBAL_DISABLE = (byte) 0x01;
	private static final byte FADBAL_NTFY_STATUS_UN = (byte) 0x02;

	public static final int FADBAL_NTFY_STATUS_TYPE_FADER_BALANCE = 1;
	public static final int FADBAL_NTFY_STATUS_TYPE_UNKNOWN = 2;

	public static final int FADBAL_NTFY_STATUS_FADER_BALANCE_ENABLE = 0;
	public static final int FADBAL_NTFY_STATUS_FADER_BALANCE_DISABLE = 1;
	public static final int FADBAL_NTFY_STATUS_UNKNOWN = 2;

	private static final int INDEX_TYPE = 5;
	private static final int INDEX_STATUS = 6;

	private int mType;
	private int mStatus;

	public EVCommandFaderBalanceNotifyStatus() {
		mCommandType = 15;
		// Defaults are the unknown values; sent unchanged, they go out as type 2 and status 2.
		mType = FADBAL_NTFY_STATUS_TYPE_UNKNOWN;
		mStatus = FADBAL_NTFY_STATUS_UNKNOWN;
	}

	public int getType() {
		return mType;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setType(final int type) {
		mType = type;
	}

	public void setStatus(final int status) {
		mStatus = status;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {
		ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();

		SendCommand.write(getEVprotocolType(mCommandType));

		switch (mType) {
		case FADBAL_NTFY_STATUS_TYPE_FADER_BALANCE:
			SendCommand.write(FADBAL_NTFY_STATUS_TYPE_FADBAL);
			break;
		// Other types are written through getByte of the stored number, so UNKNOWN is sent as 2.
		default:
			SendCommand.write(getByte(mType));
			break;
		}

		switch (mStatus) {
		case FADBAL_NTFY_STATUS_FADER_BALANCE_ENABLE:
			SendCommand.write(FADBAL_NTFY_STATUS_FADBAL_ENABLE);
			break;
		case FADBAL_NTFY_STATUS_FADER_BALANCE_DISABLE:
			SendCommand.write(FADBAL_NTFY_STATUS_FADBAL_DISABLE);
			break;
		// Status values other than enable and disable are written the same way.
		default:
            SendCommand.write(getByte(mStatus));
			break;
		}

		return SendCommand;
	}

	@Override
	public void setCommandStream(final byte[] CommanddataByte) {
		byte type = CommanddataByte[INDEX_TYPE];
		// Both offsets are read before either switch, so the array needs at least seven bytes.
		byte status = CommanddataByte[INDEX_STATUS];

		switch (type) {
		case FADBAL_NTFY_STATUS_TYPE_FADBAL:
			mType = FADBAL_NTFY_STATUS_TYPE_FADER_BALANCE;
			break;
		default:
			mType = FADBAL_NTFY_STATUS_TYPE_UNKNOWN;
			break;
		}

		switch (status) {
		case FADBAL_NTFY_STATUS_FADBAL_ENABLE:
			mStatus = FADBAL_NTFY_STATUS_FADER_BALANCE_ENABLE;
			break;
		case FADBAL_NTFY_STATUS_FADBAL_DISABLE:
			mStatus = FADBAL_NTFY_STATUS_FADER_BALANCE_DISABLE;
			break;
		default:
			mStatus = FADBAL_NTFY_STATUS_FADER_BALANCE_ENABLE;
			break;
		}
	}
}
