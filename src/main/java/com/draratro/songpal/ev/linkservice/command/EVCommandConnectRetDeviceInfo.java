package com.draratro.songpal.ev.linkservice.command;

import androidx.annotation.NonNull;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

/**
 * RetDeviceInfoコマンド
 *
 * <br>
 */
public class EVCommandConnectRetDeviceInfo extends EVPluginCommandBase {

    // MODEL_NAME_LENGTH位置
    private static final int RET_DEVICE_INFO_INDEX_MODEL_NAME_LENGTH = 5;

    // MODEL_NAME値位置
    private static final int RET_DEVICE_INFO_INDEX_MODEL_NAME = 6;

    // MAX MODEL_NAME LENGTH
    private static final int DEVICE_INFO_MODEL_NAME_LENGTH_MAX = 128;

    // モデル名
    private String mModelName;

    /**
     * コンストラクタ
     */
    public EVCommandConnectRetDeviceInfo() {
        mCommandType = 0x04;
        // The name starts as an empty string, not null, so getCommandStream can call getBytes
        // before any name is set; an empty name sends a length byte of 0.
        mModelName = "";
    }

    /**
     * @return モデル名。
     */
    public String getModelName() {
        return mModelName;
    }

    /**
     * モデル名を格納する
     *
     * @param modelName モデル名
     * @throws IllegalArgumentException modelName が null の場合
     */
    public void setModelName(@NonNull String modelName) {
        if (modelName == null) {
            throw new IllegalArgumentException();
        }
        mModelName = modelName;
    }


    // SUPPRESS CHECKSTYLE NonBlockCommentLineCheck FOR 4 LINE
    /*
     * retDeviceInfoのEVコマンドプロトコルの変換
     * 文字列は長さと共に格納されている。
     * No.0 | No.1 ... No.4 | No.5    | No.6 ... No.n+5
     * CMD  |               | str len | s t r i n g   d a t a
     */

    @Override
    public ByteArrayOutputStream getCommandStream() {
        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
        SendCommand.write(getEVprotocolType(mCommandType));

        // 文字列をバイト配列に変換
        byte[] strbyte = mModelName.getBytes();
        // 変換されたバイト配列をByteArrayOutputStreamに移す
        ByteArrayOutputStream StrByte = new ByteArrayOutputStream();
        for (byte bdata : strbyte) {
            StrByte.write(bdata);
        }
        // The length goes out as a single byte and counts encoded bytes, not characters; a
        // five-letter ASCII name gives 0x05 followed by five bytes.
        SendCommand.write(StrByte.size());

        SendCommand.write(StrByte.toByteArray(), 0, StrByte.size());

        return SendCommand;
    }

    /**
     * Payloadを受け取って格納する
     *
     * @param CommanddataByte Payload
     */
    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        // ModelName Length

        byte bNameLength = CommanddataByte[RET_DEVICE_INFO_INDEX_MODEL_NAME_LENGTH];
        // The length comes from index 5, and the name is read starting at index 6.
        int length = getInt(bNameLength);
        // Lengths above 128 are cut to 128, so at most 128 bytes become the model name.
        if (length > DEVICE_INFO_MODEL_NAME_LENGTH_MAX) {
            length = DEVICE_INFO_MODEL_NAME_LENGTH_MAX;
        }
        // Model name
        mModelName = getString(CommanddataByte, RET_DEVICE_INFO_INDEX_MODEL_NAME, length);
    }

}
