/*
 * Carries two step counts, fader and balance, each kept to 0x00-0x29 when parsed. setCommandStream
 * reads them from single bytes at offsets 5 and 6 of a received array and replaces out-of-range
 * values with 0. getCommandStream writes the getEVprotocolType byte for type 0x08 followed by the
 * two counts, one byte each. The setters store any int without the range check.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

/**
 * RetFaderBalanceCapability コマンド
 *
 * <br>
 */
public class EVCommandConnectRetFaderBalanceCapability extends EVPluginCommandBase {

    private int mFaderStep;  // Faderの範囲のステップ数
    private int mBalanceStep; // Balanceの範囲のステップ数

    /**
     * These are offsets into the received array, which must be at least 7 bytes long or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static final int RET_FADERSTEP_INDEX = 5;
    private static final int RET_BALANCESTEP_INDEX = 6;

    private static final int RET_FADBAL_CAPABILITY_MIN = 0x00;
    /**
     * 0x29 is 41. Parsed counts outside 0..41 are reset to 0, not clamped to the nearest bound.
     */
    private static final int RET_FADBAL_CAPABILITY_MAX = 0x29;

    /**
     * コンストラクタ
     */
    public EVCommandConnectRetFaderBalanceCapability() {
        mCommandType = 0x08;
        mFaderStep = 0;
        mBalanceStep = 0;
    }

    /**
     * FaderのステップMaxを取得する
     *
     * @return FaderのステップMax
     */
    public int getFaderStep() {
        return mFaderStep;
    }


    /**
     * FaderのステップMaxを設定する
     *
     * @param faderStep FaderのステップMax
     */
    public void setFaderStep(int faderStep) {

        mFaderStep = faderStep;
    }


    /**
     * BalanceのステップMaxを取得する
     *
     * @return BalanceのステップMax
     */
    public int getBalanceStep() {
        return mBalanceStep;
    }

    /**
     * BalanceのステップMaxを設定する
     *
     * @param balanceStep BalanceのステップMax
     */
    public void setBalanceStep(int balanceStep) {

        mBalanceStep = balanceStep;
    }

    // SUPPRESS CHECKSTYLE NonBlockCommentLineCheck FOR 4 LINE
    /*
     * EVコマンドプロトコルの変換
     * コマンド: RetFaderBalanceCapability
     *          FaderStep Max: 0x00-0x29
     *          BalanceStep Max: 0x00-0x29
     * No.0 | No.1 ... No.4 | No.5  | No.6
     * CMD  |               | Fader | Bal
     */

    @Override
    public ByteArrayOutputStream getCommandStream() {
        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
        SendCommand.write(getEVprotocolType(mCommandType));

        // Each count becomes one byte via getByte, and write(int) keeps only the low 8 bits of
        // what getByte returns.
        SendCommand.write(getByte(mFaderStep));
        SendCommand.write(getByte(mBalanceStep));

        return SendCommand;
    }

    /**
     * Payloadを受け取って格納する
     *
     * @param CommanddataByte Payload
     */
    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        // FaderStepMAx
        byte bFaderStep = CommanddataByte[RET_FADERSTEP_INDEX];
        mFaderStep = getInt(bFaderStep);

        if (mFaderStep < RET_FADBAL_CAPABILITY_MIN
                || mFaderStep > RET_FADBAL_CAPABILITY_MAX) {
            // For example, a byte that gives 0x2A (42) ends up as 0, not 0x29.
            mFaderStep = RET_FADBAL_CAPABILITY_MIN;
        }

        // Balance StepMax
        byte bBalanceStep = CommanddataByte[RET_BALANCESTEP_INDEX];
        mBalanceStep = getInt(bBalanceStep);
        if (mBalanceStep < RET_FADBAL_CAPABILITY_MIN
                || mBalanceStep > RET_FADBAL_CAPABILITY_MAX) {
            mBalanceStep = RET_FADBAL_CAPABILITY_MIN;
        }
    }


}
