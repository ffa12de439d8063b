/*
 * Parses and builds a fader/balance set request (command type 18). The payload sits in an inner
 * object picked by the type byte at offset 5. setCommandStream builds a FaderBalanceSetParam from
 * offsets 6 and 7 when that byte is 1, and drops the payload otherwise. getCommandStream hands off
 * to the payload and returns null when there is none. Unlike the reply form, values are
 * range-checked only when serialized, not when parsed, and the non-static inner classes read the
 * outer mCommandType for the header byte.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandFaderBalanceSetParam extends EVPluginCommandBase {

    /**
     * Null until a type-1 frame is parsed or setTypeInfo supplies a payload.
     */
    private FaderBalanceSetParamBase mCommandData = null;

    private static final int INDEX_TYPE = 5;

    // プロトコルタイプ
    private static final byte FADBAL_SET_PARAM_TYPE_FADBAL = 1;

    public EVCommandFaderBalanceSetParam() {
        this.mCommandType = 18;
    }

    public FaderBalanceSetParamBase getTypeInfo(){
        return mCommandData;
    }

    public void setTypeInfo(FaderBalanceSetParamBase typeInfo) {
        mCommandData = typeInfo;
    }

    @Override
    public ByteArrayOutputStream getCommandStream() {
        ByteArrayOutputStream stream = null;
        try {
            // A missing payload raises NullPointerException here, which is swallowed so null is
            // returned.
            stream = mCommandData.getCommandStream();
        } catch (NullPointerException e) {
            // nop
        }
        return stream;
    }

    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        // The array needs at least 6 bytes, and 8 for type 1, or ArrayIndexOutOfBoundsException
        // escapes.
        byte type = CommanddataByte[INDEX_TYPE];
        switch (type) {
            case FADBAL_SET_PARAM_TYPE_FADBAL:
                mCommandData = new FaderBalanceSetParam(CommanddataByte);
                break;

            default:
                // Any type other than 1 discards an earlier payload.
                mCommandData = null;
                break;
        }
    }

    public boolean isStatusTypeFaderBalance() {
        try {
            if(mCommandData instanceof FaderBalanceSetParam) {
                return true;
            }
        } catch (NullPointerException e) {
            //nop
        }
        return false;
    }

    public abstract class FaderBalanceSetParamBase {
        abstract ByteArrayOutputStream getCommandStream();
    }

    public class FaderBalanceSetParam extends FaderBalanceSetParamBase {

        private static final int FADER_VALUE_MAX = 20;
        private static final int FADER_VALUE_MIN = -20;
        private static final int BALANCE_VALUE_MAX = 20;
        private static final int BALANCE_VALUE_MIN = -20;

        // ステータス
        private static final int INDEX_FADER = 6;
        private static final int INDEX_BALANCE = 7;

        private int mFaderValue;
        private int mBalanceValue;

        public int getFaderValue() {
            return mFaderValue;
        }
        public void setFaderValue(int value) {
            mFaderValue = value;
        }
        public int getBalanceValue() {
            return mBalanceValue;
        }
        public void setBalanceValue(int value) {
            mBalanceValue = value;
        }

        public FaderBalanceSetParam() {
            mFaderValue = 0;
            mBalanceValue = 0;
        }

        public FaderBalanceSetParam(byte[] CommanddataByte) {
            mFaderValue = getSignedInt(CommanddataByte[INDEX_FADER]);
            // Decoded values are stored unchecked, so the getters may report values outside
            // -20..20 until getCommandStream runs.
            mBalanceValue = getSignedInt(CommanddataByte[INDEX_BALANCE]);
        }

        @Override
        ByteArrayOutputStream getCommandStream() {
            ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();

            SendCommand.write(getEVprotocolType(mCommandType));
            SendCommand.write(FADBAL_SET_PARAM_TYPE_FADBAL);

            //check parameter
            if( FADER_VALUE_MIN > mFaderValue || FADER_VALUE_MAX < mFaderValue ){
                mFaderValue = 0;
            }
            if( BALANCE_VALUE_MIN > mBalanceValue || BALANCE_VALUE_MAX < mBalanceValue){
                mBalanceValue = 0;
            }
            SendCommand.write(getByte(mFaderValue));
            SendCommand.write(getByte(mBalanceValue));

            return SendCommand;
        }
    }

}
