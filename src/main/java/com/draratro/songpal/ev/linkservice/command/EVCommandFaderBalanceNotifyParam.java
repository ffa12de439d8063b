/*
 * Carries a fader/balance parameter notification whose payload depends on a type byte at offset 5.
 * setCommandStream builds a FaderBalanceNotifyParam for type 0x01 and clears the payload for any
 * other type. getCommandStream hands off to the payload object, which writes the header for
 * command type 19, the type byte and its values. Because the payload classes are inner classes,
 * they use the enclosing command's mCommandType and its base-class helpers.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandFaderBalanceNotifyParam extends EVPluginCommandBase {

	private static final byte FADBAL_NTFY_PARAM_TYPE_FADBAL = (byte) 0x01;
	private static final int INDEX_TYPE = 5;

	/**
	 * Stays null until a payload is set or parsed.
	 */
	private FaderBalanceNotifyParamBase mCommandData = null;

	public EVCommandFaderBalanceNotifyParam() {
		mCommandType = 19;
	}

	public FaderBalanceNotifyParamBase getTypeInfo() {
		return mCommandData;
	}

	public void setTypeInfo(final FaderBalanceNotifyParamBase typeInfo) {
		mCommandData = typeInfo;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {
		ByteArrayOutputStream stream = null;
		// With no payload, the caught NullPointerException leaves stream null, so callers get null
		// rather than bytes.
		try {
            stream = mCommandData.getCommandStream();
		} catch (NullPointerException e) {
			// no action
		}
		return stream;
	}

	@Override
	public void setCommandStream(final byte[] CommanddataByte) {
		byte type = CommanddataByte[INDEX_TYPE];
		switch (type) {
		case FADBAL_NTFY_PARAM_TYPE_FADBAL:
			mCommandData = new FaderBalanceNotifyParam(CommanddataByte);
			break;

		default:
            mCommandData = null;
			break;
		}
	}

    public boolean isStatusTypeFaderBalance(){
        try {
            // instanceof is false for null, so this returns false when no payload is held.
            if (mCommandData instanceof FaderBalanceNotifyParam){
                return true;
            }
        } catch (NullPointerException e) {
        }
        return false;
    }


    /**
     * Abstract payload type; each subclass writes a complete message, header included.
     */
    abstract public class FaderBalanceNotifyParamBase {
        /**
         * get command data stream
         **/
        abstract ByteArrayOutputStream getCommandStream();
    }


	/**
	 * for Type FADBAL_NTFY_PARAM_TYPE_FADBAL
	 * 
	 */
	public class FaderBalanceNotifyParam extends FaderBalanceNotifyParamBase {
		private static final int INDEX_FADER = 6;
		private static final int INDEX_BALANCE = 7;

		private static final int BALANCE_VALUE_MIN = -20;
		private static final int BALANCE_VALUE_MAX = 20;
		private static final int FADER_VALUE_MIN = -20;
		private static final int FADER_VALUE_MAX = 20;

		private int mFaderValue;
		private int mBalanceValue;

		public int getFaderValue() {
			return mFaderValue;
		}

		public void setFaderValue(final int value) {
			mFaderValue = value;
		}

		public int getBalanceValue() {
			return mBalanceValue;
		}

		public void setBalanceValue(final int value) {
			mBalanceValue = value;
		}

		/**
		 * Both values start at 0, the middle of the -20 to 20 range; being an inner class, it is
		 * created from outside as command.new FaderBalanceNotifyParam().
		 */
		public FaderBalanceNotifyParam() {
			mFaderValue = 0;
			mBalanceValue = 0;
		}

		/**
		 * Each value outside -20 to 20 is reset to 0 on its own; for example, a fader byte of 25
		 * becomes 0 while a balance of -5 is kept.
		 */
		public FaderBalanceNotifyParam(final byte[] CommanddataByte) {
			mFaderValue = getSignedInt(CommanddataByte[INDEX_FADER]);

			if (mFaderValue > FADER_VALUE_MAX || mFaderValue < FADER_VALUE_MIN) {
				mFaderValue = 0;
			}

			mBalanceValue = getSignedInt(CommanddataByte[INDEX_BALANCE]);

			if (mBalanceValue > BALANCE_VALUE_MAX
					|| mBalanceValue < BALANCE_VALUE_MIN) {
				mBalanceValue = 0;
			}
		}

		@Override
		ByteArrayOutputStream getCommandStream() {
			ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
			SendCommand.write(getEVprotocolType(mCommandType));
			SendCommand.write(FADBAL_NTFY_PARAM_TYPE_FADBAL);

			// The setters do no range check, so values set directly are written as given.
			SendCommand.write(getByte(mFaderValue));
			SendCommand.write(getByte(mBalanceValue));
			return SendCommand;
		}
	}
}
