/*
 * Builds a parameterless request of command type 0x01; setCommandStream does nothing, so the
 * object only ever serializes and never holds parsed data.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

/**
 * GetProtocolInfo コマンド
 */
public class EVCommandConnectGetProtocolInfo extends EVPluginCommandBase {

    /**
     * コンストラクタ
     */
    public EVCommandConnectGetProtocolInfo() {
        mCommandType = 0x01;
    }

    // SUPPRESS CHECKSTYLE NonBlockCommentLineCheck FOR 1 LINE
    /*
     * EVコマンドプロトコルの変換
     */

    @Override
    public ByteArrayOutputStream getCommandStream() {
        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
        // write(int) stores the low 8 bits of getEVprotocolType's result, so this request always
        // serializes to one byte.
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
