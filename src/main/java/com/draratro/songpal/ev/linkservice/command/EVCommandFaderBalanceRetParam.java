/*
 * Parses and builds a fader/balance parameter reply (command type 17). The payload lives in an
 * inner object chosen by the type byte at offset 5. setCommandStream builds a FaderBalanceRetParam
 * from offsets 6 and 7 when that byte is 1, and drops the payload for any other type.
 * getCommandStream hands serialization to the payload, so it returns null until a payload is
 * parsed or set through setTypeInfo. The inner classes are non-static, so they read the outer
 * mCommandType when writing the header byte.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandFaderBalanceRetParam extends EVPluginCommandBase {

    /**
     * Null means no recognised payload: getCommandStream then yields null and
     * isStatusTypeFaderBalance returns false.
     */
    private FaderBalanceRetParamBase mCommandData = null;

    private static final int INDEX_TYPE = 5;

    // プロトコルタイプ
    private static final byte FADBAL_RET_PARAM_TYPE_FADBAL = 1;

    public EVCommandFaderBalanceRetParam() {
        this.mCommandType = 17;
    }

    public FaderBalanceRetParamBase getTypeInfo(){
        return mCommandData;
    }

    public void setTypeInfo(FaderBalanceRetParamBase typeInfo) {
        mCommandData = typeInfo;
    }

    @Override
    public ByteArrayOutputStream getCommandStream() {
        ByteArrayOutputStream stream = null;
        try {
            // With no payload this call throws NullPointerException, which is swallowed so the
            // method returns null.
            stream = mCommandData.getCommandStream();
        } catch (NullPointerException e) {
            // nop
        }
        return stream;
    }

    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        // The array must hold at least 6 bytes, and 8 for type 1, or
        // ArrayIndexOutOfBoundsException reaches the caller.
        byte type = CommanddataByte[INDEX_TYPE];
        switch (type) {
            case FADBAL_RET_PARAM_TYPE_FADBAL:
                mCommandData = new FaderBalanceRetParam(CommanddataByte);
                break;

            default:
                // Clears any earlier payload, so an unknown type discards one that was parsed
                // before.
                mCommandData = null;
                break;
        }
    }

    public boolean isStatusTypeFaderBalance() {
        try {
            if(mCommandData instanceof FaderBalanceRetParam) {
                return true;
            }
        } catch (NullPointerException e) {
            //nop
        }
        return false;
    }

    public abstract class FaderBalanceRetParamBase {
        abstract ByteArrayOutputStream getCommandStream();
    }

    public class FaderBalanceRetParam extends FaderBalanceRetParamBase {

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

        public FaderBalanceRetParam() {
            mFaderValue = 0;
            mBalanceValue = 0;
        }

        public FaderBalanceRetParam(byte[] CommanddataByte) {
            mFaderValue = getSignedInt(CommanddataByte[INDEX_FADER]);
            // Values outside -20..20 are replaced with 0 at parse time: a decoded 25 becomes 0,
            // while -20 is kept. The setters do no such check, so a value set later is written
            // unchecked.
            if (mFaderValue > FADER_VALUE_MAX || mFaderValue < FADER_VALUE_MIN) {
                mFaderValue = 0;
            }
            mBalanceValue = getSignedInt(CommanddataByte[INDEX_BALANCE]);
            if (mBalanceValue > BALANCE_VALUE_MAX || mBalanceValue < BALANCE_VALUE_MIN) {
                mBalanceValue = 0;
            }
        }

        @Override
        ByteArrayOutputStream getCommandStream() {
            ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();

            // Writes four bytes: the header from the outer command type, type 1, the fader value,
            // then the balance value.
            SendCommand.write(getEVprotocolType(mCommandType));
            SendCommand.write(FADBAL_RET_PARAM_TYPE_FADBAL);
            SendCommand.write(getByte(mFaderValue));
            SendCommand.write(getByte(mBalanceValue));

            return SendCommand;
        }
    }

}
