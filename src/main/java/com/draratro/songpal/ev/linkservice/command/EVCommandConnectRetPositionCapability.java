/*
 * Holds a position-capability reply in two groups, speaker and subwoofer. Each group has a
 * position type plus a 16-bit step minimum, maximum and interval, but the subwoofer step values
 * only count when the subwoofer type is 0x02. setCommandStream fills the fields from fixed offsets
 * 0x05-0x12 of a received array, turns unknown type bytes into 0 and rejects a zero interval with
 * IllegalArgumentException. getCommandStream writes the getEVprotocolType byte for type 0x0C, both
 * types and the 16-bit values high byte first. Public int constants are the values held in fields
 * and returned to callers, private byte constants the ones compared with raw bytes; the switches
 * translate between them, and the setters store any int unchecked.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

/**
 * RetPositionCapability コマンド
 *
 * <br>
 */
public class EVCommandConnectRetPositionCapability extends EVPluginCommandBase {

    // スピーカー位置対応状態
    /** プリセット対応無し */
    public static final int RET_SPEAKER_POSITION_TYPE_PRESET_NOT_SUPPORTED = 0x00;
    /** プリセットのみ対応 */
    public static final int RET_SPEAKER_POSITION_TYPE_PRESET_SUPPORTED = 0x01;
    /** プリセット・カスタム位置対応 */
    public static final int RET_SPEAKER_POSITION_TYPE_PRESET_AND_CUSTOM_SUPPORTED = 0x02;

    /**
     * These are the offsets read by setCommandStream. Each 16-bit value takes an upper byte
     * followed by its lower byte, so the speaker values sit at 6-7, 8-9 and 10-11.
     */
    private static final int RET_POS_CAPABILITY_INDEX_SPEAKER_POSITION_TYPE = 0x05;    // スピーカーの位置調整対応状態

    private static final int RET_POS_CAPABILITY_INDEX_SPEAKER_STEP_MIN_UPPER = 0x06;   // スピーカーステップ範囲最小値(上位)
    private static final int RET_POS_CAPABILITY_INDEX_SPEAKER_STEP_MIN_LOWER = 0x07;   // スピーカーステップ範囲最小値(下位)

    private static final int RET_POS_CAPABILITY_INDEX_SPEAKER_STEP_MAX_UPPER = 0x08;   // スピーカーステップ範囲最大値(上位)
    private static final int RET_POS_CAPABILITY_INDEX_SPEAKER_STEP_MAX_LOWER = 0x09;   // スピーカーステップ範囲最大値(下位)

    private static final int RET_POS_CAPABILITY_INDEX_SPEAKER_STEP_INTERVAL_UPPER = 0x0A;    // スピーカーステップ間隔(上位)
    private static final int RET_POS_CAPABILITY_INDEX_SPEAKER_STEP_INTERVAL_LOWER = 0x0B;    // スピーカーステップ間隔(下位)

    // SW位置対応状態
    /** サブウーファーの位置調整未対応 */
    public static final int RET_SUBWOOFER_POSITION_TYPE_NOT_SUPPORTED = 0x00;
    /**
     * サブウーファーの位置調整対応
     * (「プリセット」「カスタムの切替」対応)
     */
    public static final int RET_SUBWOOFER_POSITION_TYPE_SUPPORTED = 0x01;
    /**
     * サブウーファーの位置調整対応(範囲対応)
     * (位置の最大値・最小値、ステップ)
     */
    public static final int RET_SUBWOOFER_POSITION_TYPE_SUPPORTED_RANGE = 0x02;
    public static final int RET_POS_CAPABILITY_INDEX_SUBWOOFER_POSITION_TYPE = 0x0C;        // サブウーファーの位置調整対応状態

    private static final int RET_POS_CAPABILITY_INDEX_SUBWOOFER_STEP_MIN_UPPER = 0x0D;       // サブウーファーステップ範囲最小値(上位)
    private static final int RET_POS_CAPABILITY_INDEX_SUBWOOFER_STEP_MIN_LOWER = 0x0E;       // サブウーファーステップ範囲最小値(下位)

    private static final int RET_POS_CAPABILITY_INDEX_SUBWOOFER_STEP_MAX_UPPER = 0x0F;       // サブウーファーステップ範囲最大値(上位)
    private static final int RET_POS_CAPABILITY_INDEX_SUBWOOFER_STEP_MAX_LOWER = 0x10;       // サブウーファーステップ範囲最大値(下位)

    private static final int RET_POS_CAPABILITY_INDEX_SUBWOOFER_STEP_INTERVAL_UPPER = 0x11;  // サブウーファーステップ間隔(上位)
    private static final int RET_POS_CAPABILITY_INDEX_SUBWOOFER_STEP_INTERVAL_LOWER = 0x12;  // サブウーファーステップ間隔(下位)

    // スピーカー位置対応状態
    private static final byte RET_SPEAKER_POSITION_INFO_PRESET_NOT_SUPPORTED = 0x00;    // プリセット対応無し
    /**
     * These are wire-side byte values matched against the raw speaker type byte. Each equals the
     * public int constant with the matching suffix, so parsed bytes 0, 1 and 2 map to the same
     * numbers.
     */
    private static final byte RET_SPEAKER_POSITION_INFO_PRESET_SUPPORTED = 0x01;        // プリセットのみ対応
    private static final byte RET_SPEAKER_POSITION_INFO_PRESET_AND_CUSTOM_SUPPORTED = 0x02;  // プリセット・カスタム位置対応


    // SW位置対応状態
    private static final byte RET_SUBWOOFER_POSITION_INFO_NOT_SUPPORTED = 0x00;     // サブウーファーの位置調整未対応
    private static final byte RET_SUBWOOFER_POSITION_INFO_SUPPORTED = 0x01;         // サブウーファーの位置調整対応(「プリセット」「カスタムの切替」対応)
    private static final byte RET_SUBWOOFER_POSITION_INFO_SUPPORTED_RANGE = 0x02;   // サブウーファーの位置調整対応（範囲対応）(位置の最大値・最小値、ステップ)

    // スピーカーの位置調整対応状態
    private int mSpeakerPositionType;


    // スピーカーステップ範囲最小値

    private int mSpeakerStepMin;


    // スピーカーステップ範囲最大値

    private int mSpeakerStepMax;


    // スピーカーステップ間隔

    private int mSpeakerStepInterval;


    // SW対応状態
    // サブウーファーの位置調整対応状態

    private int mSWPositionType;


    // サブウーファーステップ範囲最小値

    private int mSWStepMin;


    // サブウーファーステップ範囲最大値

    private int mSWStepMax;


    // サブウーファーステップ間隔
    private int mSWStepInterval;

    /**
     * コンストラクタ
     */
    public EVCommandConnectRetPositionCapability() {
        // The intervals start at 1 rather than 0, the value setCommandStream rejects. The
        // subwoofer step fields keep these defaults until a type-0x02 payload is parsed.
        mCommandType = 0x0C;
        mSpeakerPositionType = 0;
        mSpeakerStepMin = 0;
        mSpeakerStepMax = 0;
        mSpeakerStepInterval = 1;
        mSWPositionType = 0;
        mSWStepMin = 0;
        mSWStepMax = 0;
        mSWStepInterval = 1;
    }

    /**
     * @return スピーカーの位置調整対応状態
     */
    public int getSpeakerPositionType() {
        return mSpeakerPositionType;
    }


    /**
     * @param speakerPositionType スピーカーの位置調整対応状態
     */
    public void setSpeakerPositionType(int speakerPositionType) {

        // Any int is stored. getCommandStream writes values other than 0, 1 and 2 through getByte,
        // whereas the same byte parsed by setCommandStream would become 0.
        mSpeakerPositionType = speakerPositionType;
    }


    /**
     * @return スピーカーステップ範囲最小値
     */
    public int getSpeakerStepMin() {
        return mSpeakerStepMin;
    }


    /**
     * @param speakerStepMin スピーカーステップ範囲最小値
     */
    public void setSpeakerStepMin(int speakerStepMin) {
        mSpeakerStepMin = speakerStepMin;
    }


    /**
     * @return スピーカーステップ範囲最大値
     */
    public int getSpeakerStepMax() {
        return mSpeakerStepMax;
    }


    /**
     * @param speakerStepMax スピーカーステップ範囲最大値

     */
    public void setSpeakerStepMax(int speakerStepMax) {
        mSpeakerStepMax = speakerStepMax;
    }


    /**
     * @return スピーカーステップ間隔
     */
    public int getSpeakerStepInterval() {
        return mSpeakerStepInterval;
    }


    /**
     * @param speakerStepInterval スピーカーステップ間隔
     */
    public void setSpeakerStepInterval(int speakerStepInterval) {

        // Unlike setCommandStream, this does no zero check: an interval of 0 can be set and is
        // written out as two zero bytes.
        mSpeakerStepInterval = speakerStepInterval;

    }


    /**
     * @return SW対応状態
     */
    public int getSWPositionType() {
        return mSWPositionType;
    }


    /**
     * @param SWPositionType SW対応状態
     */
    public void setSWPositionType(int SWPositionType) {
        // Only 0x02 makes getCommandStream append the three subwoofer step values; 0, 1 or any
        // other value leaves them out.
        mSWPositionType = SWPositionType;
    }


    /**
     * @return サブウーファーステップ範囲最小値
     */
    public int getSWStepMin() {
        return mSWStepMin;
    }


    /**
     * @param sWStepMin サブウーファーステップ範囲最小値
     */
    public void setSWStepMin(int sWStepMin) {
        // The value is stored even when mSWPositionType is not 0x02, but getCommandStream then
        // omits it from the stream.
        mSWStepMin = sWStepMin;
    }


    /**
     * @return サブウーファーステップ範囲最大値
     */
    public int getSWStepMax() {
        return mSWStepMax;
    }


    /**
     * @param sWStepMax サブウーファーステップ範囲最大値
     */
    public void setSWStepMax(int sWStepMax) {
        mSWStepMax = sWStepMax;
    }


    /**
     * @return サブウーファーステップ間隔
     */
    public int getSWStepInterval() {
        return mSWStepInterval;
    }


    /**
     * @param sWStepInterval サブウーファーステップ間隔
     */
    public void setSWStepInterval(int sWStepInterval) {
        mSWStepInterval = sWStepInterval;
    }

    // SUPPRESS CHECKSTYLE NonBlockCommentLineCheck FOR 7 LINE
    /*
     * RetPositionCapabilityのEVコマンドプロトコルの変換
     * No.0 | No.1 ... No.4 | No.5 | No.6   | No.7   | No.8   | No.9   | No.10 | No.11
     * CMD  |               | PSTP | SSTmnH | SSTmnL | SSTMxH | SSTMxL | SSTnH | SSTnL
     *
     * No.12 | No.13  | No.14  | No.15  | No.16  | No.17 | No.18
     * WSTP  | WSTmnH | WSTmnL | WSTMxH | WSTMxL | WSTnH | WSTnL
     *
     * No.13以降はWSTPが範囲対応の場合のみ
     */

    @Override
    public ByteArrayOutputStream getCommandStream() {
        // The stream is 9 bytes long, or 15 when mSWPositionType is 0x02. It holds the command
        // type, the speaker type, the speaker min/max/interval at 2 bytes each, the subwoofer
        // type, then the optional subwoofer min/max/interval.
        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();

        SendCommand.write(getEVprotocolType(mCommandType));

        // スピーカーの位置調整対応状態

        switch (mSpeakerPositionType) {

            // プリセット対応無し
            case RET_SPEAKER_POSITION_TYPE_PRESET_NOT_SUPPORTED:
                SendCommand.write(RET_SPEAKER_POSITION_INFO_PRESET_NOT_SUPPORTED
                );
                break;

            // プリセットのみ対応
            case RET_SPEAKER_POSITION_TYPE_PRESET_SUPPORTED:
                SendCommand.write(RET_SPEAKER_POSITION_INFO_PRESET_SUPPORTED
                );
                break;

            // プリセット・カスタム位置対応
            case RET_SPEAKER_POSITION_TYPE_PRESET_AND_CUSTOM_SUPPORTED:
                SendCommand.write(RET_SPEAKER_POSITION_INFO_PRESET_AND_CUSTOM_SUPPORTED
                );
                break;

            default:
                // Types outside 0..2 are still sent, as whatever getByte returns for them, rather
                // than being rejected.
                SendCommand.write(getByte(mSpeakerPositionType));
                break;
        }

        // スピーカーステップ範囲最小値
        SendCommand.write((mSpeakerStepMin & 0xFF00) >> 8);
        // The high byte is written just before this low byte, so 300 (0x012C) goes out as 0x01,
        // 0x2C. Bits above 15 are lost: 65536 is sent as 0x00 0x00 and -1 as 0xFF 0xFF.
        SendCommand.write(mSpeakerStepMin & 0x00FF);

        // スピーカーステップ範囲最大値
        SendCommand.write((mSpeakerStepMax & 0xFF00) >> 8);
        SendCommand.write(mSpeakerStepMax & 0x00FF);

        // スピーカーステップ間隔
        SendCommand.write((mSpeakerStepInterval & 0xFF00) >> 8);
        // The interval is split the same way. Because only 16 bits survive, 65536 would reach the
        // stream as the zero interval that parsing rejects.
        SendCommand.write(mSpeakerStepInterval & 0x00FF);

        // サブウーファーの位置調整対応状態
        switch (mSWPositionType) {

            // サブウーファーの位置調整未対応
            case RET_SUBWOOFER_POSITION_TYPE_NOT_SUPPORTED:
                SendCommand.write(RET_SUBWOOFER_POSITION_INFO_NOT_SUPPORTED
                );
                break;

            // サブウーファーの位置調整対応
            case RET_SUBWOOFER_POSITION_TYPE_SUPPORTED:
                SendCommand.write(RET_SUBWOOFER_POSITION_INFO_SUPPORTED
                );
                break;

            // サブウーファーの位置調整対応(範囲対応)
            case RET_SUBWOOFER_POSITION_TYPE_SUPPORTED_RANGE:
                // サブウーファー位置調整対応(範囲対応）
                SendCommand.write(RET_SUBWOOFER_POSITION_INFO_SUPPORTED_RANGE
                );

                // サブウーファーステップ範囲最小値
                SendCommand.write((mSWStepMin & 0xFF00) >> 8);
                // The subwoofer values use the same high-then-low split and are written only in
                // the 0x02 case, so for types 0 and 1 the stream ends after the type byte.
                SendCommand.write(mSWStepMin & 0x00FF);

                // サブウーファーステップ範囲最大値
                SendCommand.write((mSWStepMax & 0xFF00) >> 8);
                SendCommand.write(mSWStepMax & 0x00FF);

                // サブウーファーステップ間隔
                SendCommand.write((mSWStepInterval & 0xFF00) >> 8);
                SendCommand.write(mSWStepInterval & 0x00FF);

                break;

            default:
                // An unknown subwoofer type is written without any step bytes, like types 0 and 1.
                SendCommand.write(getByte(mSWPositionType));
                break;
        }

        return SendCommand;
    }

    /**
     * Payloadを受け取って格納する
     *
     * @param CommanddataByte Payload
     * @throws IllegalArgumentException ステップ間隔が0の場合
     */
    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        // スピーカーの位置調整対応状態
        byte bSpeakerPositionType = CommanddataByte[RET_POS_CAPABILITY_INDEX_SPEAKER_POSITION_TYPE];
        // The signed raw byte is matched against 0, 1 and 2. Anything else, including bytes
        // 0x80-0xFF that read as negative, sets the speaker type to 0. Offsets up to 0x0C are
        // always read, so the array needs at least 13 bytes.
        switch (bSpeakerPositionType) {
            // プリセット対応無し
            case RET_SPEAKER_POSITION_INFO_PRESET_NOT_SUPPORTED:
                mSpeakerPositionType = RET_SPEAKER_POSITION_TYPE_PRESET_NOT_SUPPORTED;
                break;

            // プリセットのみ対応
            case RET_SPEAKER_POSITION_INFO_PRESET_SUPPORTED:
                mSpeakerPositionType = RET_SPEAKER_POSITION_TYPE_PRESET_SUPPORTED;
                break;

            // プリセット・カスタム位置対応
            case RET_SPEAKER_POSITION_INFO_PRESET_AND_CUSTOM_SUPPORTED:
                mSpeakerPositionType = RET_SPEAKER_POSITION_TYPE_PRESET_AND_CUSTOM_SUPPORTED;
                break;

            default:
                mSpeakerPositionType = RET_SPEAKER_POSITION_TYPE_PRESET_NOT_SUPPORTED;
                break;
        }

        // スピーカーステップ範囲最小値
        mSpeakerStepMin = getCombineValue(CommanddataByte[RET_POS_CAPABILITY_INDEX_SPEAKER_STEP_MIN_UPPER],
                CommanddataByte[RET_POS_CAPABILITY_INDEX_SPEAKER_STEP_MIN_LOWER]);

        // スピーカーステップ範囲最大値
        mSpeakerStepMax = getCombineValue(CommanddataByte[RET_POS_CAPABILITY_INDEX_SPEAKER_STEP_MAX_UPPER],
                CommanddataByte[RET_POS_CAPABILITY_INDEX_SPEAKER_STEP_MAX_LOWER]);

        // スピーカーステップ間隔
        mSpeakerStepInterval = getCombineValue(CommanddataByte[RET_POS_CAPABILITY_INDEX_SPEAKER_STEP_INTERVAL_UPPER],
                CommanddataByte[RET_POS_CAPABILITY_INDEX_SPEAKER_STEP_INTERVAL_LOWER]);

        // An interval of 0 throws IllegalArgumentException after mSpeakerPositionType, the min,
        // the max and mSpeakerStepInterval itself (now 0) have been overwritten. The subwoofer
        // fields keep their earlier values.
        if (mSpeakerStepInterval == 0) {
            throw new IllegalArgumentException();
        }

        // サブウーファーの位置調整対応状態

        byte bSWPositionType = CommanddataByte[RET_POS_CAPABILITY_INDEX_SUBWOOFER_POSITION_TYPE];
        // Only type byte 0x02 leads to reading offsets 0x0D-0x12, so a 13-byte array is enough for
        // types 0 and 1, but 0x02 needs 19 bytes.
        switch (bSWPositionType) {

            // サブウーファーの位置調整未対応
            case RET_SUBWOOFER_POSITION_INFO_NOT_SUPPORTED:
                // Types 0 and 1 leave mSWStepMin, mSWStepMax and mSWStepInterval as they were,
                // from the constructor or an earlier parse.
                mSWPositionType = RET_SUBWOOFER_POSITION_TYPE_NOT_SUPPORTED;
                break;

            // サブウーファーの位置調整対応(「プリセット」「カスタムの切替」対応)
            case RET_SUBWOOFER_POSITION_INFO_SUPPORTED:
                mSWPositionType = RET_SUBWOOFER_POSITION_TYPE_SUPPORTED;
                break;

            // サブウーファーの位置調整対応(範囲対応)
            case RET_SUBWOOFER_POSITION_INFO_SUPPORTED_RANGE:
                mSWPositionType = RET_SUBWOOFER_POSITION_TYPE_SUPPORTED_RANGE;

                // サブウーファーステップ範囲最小値
                mSWStepMin = getCombineValue(CommanddataByte[RET_POS_CAPABILITY_INDEX_SUBWOOFER_STEP_MIN_UPPER],
                        CommanddataByte[RET_POS_CAPABILITY_INDEX_SUBWOOFER_STEP_MIN_LOWER]);

                // サブウーファーステップ範囲最大値
                mSWStepMax = getCombineValue(CommanddataByte[RET_POS_CAPABILITY_INDEX_SUBWOOFER_STEP_MAX_UPPER],
                        CommanddataByte[RET_POS_CAPABILITY_INDEX_SUBWOOFER_STEP_MAX_LOWER]);

                // サブウーファーステップ間隔
                mSWStepInterval = getCombineValue(CommanddataByte[RET_POS_CAPABILITY_INDEX_SUBWOOFER_STEP_INTERVAL_UPPER],
                        CommanddataByte[RET_POS_CAPABILITY_INDEX_SUBWOOFER_STEP_INTERVAL_LOWER]);

                // This throws after mSWPositionType is already 0x02 and the subwoofer min and max
                // have been overwritten; mSWStepInterval is left at 0.
                if (mSWStepInterval == 0) {
                    throw new IllegalArgumentException();
                }
                break;
            default:
                // Unknown bytes, negative ones included, become type 0 and, like type 0, leave the
                // step fields untouched.
                mSWPositionType = RET_SUBWOOFER_POSITION_TYPE_NOT_SUPPORTED;
                break;
        }

    }

}
