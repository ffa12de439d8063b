/*
 * Builds a parameterless request of command type 0x09; any byte array given to setCommandStream is
 * ignored, so the object holds no received values.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

/**
 * GetSubwooferCapability コマンド
 *
 */
public class EVCommandConnectGetSubwooferCapability extends EVPluginCommandBase {

    /**
     * コンストラクタ
     */
    public EVCommandConnectGetSubwooferCapability() {
        mCommandType = 0x09;
    }

    // SUPPRESS CHECKSTYLE NonBlockCommentLineCheck FOR 1 LINE
    /*
     * EVコマンドプロトコルの変換
     */

    @Override
    public ByteArrayOutputStream getCommandStream() {
        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
        // The stream consists of one byte, the low 8 bits of what getEVprotocolType returns for
        // 0x09.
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
