/*
 * Builds a parameterless request of command type 0x03; setCommandStream ignores its input, so
 * nothing is ever parsed into this object. EVCommandConnectRetDeviceInfo uses the next type, 0x04.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

/**
 * GetDeviceInfo コマンド
 */
public class EVCommandConnectGetDeviceInfo extends EVPluginCommandBase {

    /**
     * コンストラクタ
     */
    public EVCommandConnectGetDeviceInfo() {
        mCommandType = 0x03;
    }

    // SUPPRESS CHECKSTYLE NonBlockCommentLineCheck FOR 1 LINE
    /*
     * EVコマンドプロトコルの変換
     */

    @Override
    public ByteArrayOutputStream getCommandStream() {
        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits of getEVprotocolType's result, so the stream is
        // exactly one byte long.
        SendCommand.write(getEVprotocolType(mCommandType));
        return SendCommand;
    }

    /**
     * 以下は空実装
     */
    @Override
    public void setCommandStream(byte[] CommanddataByte) {
    }

}
