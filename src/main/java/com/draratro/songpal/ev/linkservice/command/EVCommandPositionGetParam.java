/*
 * Builds and parses a two-byte position query (command type 30) whose type is one of the ALL,
 * SPEAKER_POS or SUBWOOFER_POS codes. setCommandStream maps the byte at offset 5 to 0, 1 or 2, or
 * to 3 for anything else. getCommandStream writes the header byte followed by that type.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandPositionGetParam extends EVPluginCommandBase {

    private int mType;

    private static final int INDEX_TYPE = 5;

    // プロトコルタイプ
    private static final byte POS_GET_PARAM_ALL = 0;
    private static final byte POS_GET_PARAM_SPEAKER_POS = 1;
    private static final byte POS_GET_PARAM_SUBWOOFER_POS = 2;
    private static final byte POS_GET_PARAM_UN = 3;
    // Custom
    public static final int POS_GET_PARAM_ALL_TYPE = POS_GET_PARAM_ALL;
    public static final int POS_GET_PARAM_SPEAKER_POSITION = POS_GET_PARAM_SPEAKER_POS;
    public static final int POS_GET_PARAM_SUBWOOFER_POSITION = POS_GET_PARAM_SUBWOOFER_POS;
    public static final int POS_GET_PARAM_UNKNOWN = POS_GET_PARAM_UN;

    public EVCommandPositionGetParam() {
        this.mCommandType = 30;
        // Starts at 3, so a query that was never set serializes with the unknown type.
        this.mType = POS_GET_PARAM_UN;
    }

    public int getType(){
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public ByteArrayOutputStream getCommandStream() {
        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();

        SendCommand.write(getEVprotocolType(mCommandType));
        // setType accepts any int, but only 0, 1 and 2 are written as given. For example,
        // setType(7) sends 3 while getType still returns 7.
        switch (mType){
            case POS_GET_PARAM_ALL:
                SendCommand.write(POS_GET_PARAM_ALL);
                break;
            case POS_GET_PARAM_SPEAKER_POS:
                SendCommand.write(POS_GET_PARAM_SPEAKER_POS);
                break;
            case POS_GET_PARAM_SUBWOOFER_POS:
                SendCommand.write(POS_GET_PARAM_SUBWOOFER_POS);
                break;

            default:
                SendCommand.write(POS_GET_PARAM_UN);
                break;
        }

        return SendCommand;
    }

    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        // The array needs at least 6 bytes, or ArrayIndexOutOfBoundsException propagates.
        byte type = CommanddataByte[INDEX_TYPE];
        switch (type) {
            case POS_GET_PARAM_ALL:
                mType = POS_GET_PARAM_ALL;
                break;
            case POS_GET_PARAM_SPEAKER_POS:
                mType = POS_GET_PARAM_SPEAKER_POS;
                break;
            case POS_GET_PARAM_SUBWOOFER_POS:
                mType = POS_GET_PARAM_SUBWOOFER_POS;
                break;

            default:
                // Negative bytes land here as well, since type is a signed byte compared against
                // 0..2.
                mType = POS_GET_PARAM_UN;
                break;
        }
    }
}
