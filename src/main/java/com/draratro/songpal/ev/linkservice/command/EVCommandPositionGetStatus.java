/*
 * Builds and parses a two-byte position status request (command type 27) using the same four type
 * codes as the parameter query: 0, 1, 2 and 3 for unknown. Parsing folds the byte at offset 5 into
 * one of these. Serialization writes the header byte, then the type, sending any unrecognised
 * value as 3.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandPositionGetStatus extends EVPluginCommandBase {

	private int mType;

    private static final int INDEX_TYPE = 5;

    // プロトコルタイプ
    private static final byte POS_GET_STATUS_ALL = 0;
    private static final byte POS_GET_STATUS_SPEAKER_POS = 1;
    private static final byte POS_GET_STATUS_SUBWOOFER_POS = 2;
    private static final byte POS_GET_STATUS_UN = 3;
    //Custom
    public static final int POS_GET_STATUS_ALL_TYPE = POS_GET_STATUS_ALL;
    public static final int POS_GET_STATUS_SPEAKER_POSITION= POS_GET_STATUS_SPEAKER_POS;
    public static final int POS_GET_STATUS_SUBWOOFER_POSITION= POS_GET_STATUS_SUBWOOFER_POS;
    public static final int POS_GET_STATUS_UNKNOWN= POS_GET_STATUS_UN;

    public EVCommandPositionGetStatus(){
    	this.mCommandType = 27;
    	// Unknown until parsed or set, so a fresh instance writes type 3.
    	this.mType = POS_GET_STATUS_UN;
    }

    public int getType(){
        return mType;
    }

    public void setType(int type){
        this.mType = type;
    }

    @Override
    public ByteArrayOutputStream getCommandStream() {
        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();

        SendCommand.write(getEVprotocolType(mCommandType));
        // Values outside 0..2 are sent as 3 without changing mType: after setType(-1), getType
        // still returns -1.
        switch (mType){
            case POS_GET_STATUS_ALL:
                SendCommand.write(POS_GET_STATUS_ALL);
                break;

            case POS_GET_STATUS_SPEAKER_POS:
                SendCommand.write(POS_GET_STATUS_SPEAKER_POS);
                break;

            case POS_GET_STATUS_SUBWOOFER_POS:
                SendCommand.write(POS_GET_STATUS_SUBWOOFER_POS);
            break;

            default:
                SendCommand.write(POS_GET_STATUS_UN);
                break;
        }
        return SendCommand;
    }

    @Override
    public void setCommandStream(byte[] CommanddataByte) {
    	// The array must hold at least 6 bytes; a shorter array throws
    	// ArrayIndexOutOfBoundsException.
    	byte type = CommanddataByte[INDEX_TYPE];
        switch (type) {
            case POS_GET_STATUS_ALL:
                mType = POS_GET_STATUS_ALL;
                break;
            case POS_GET_STATUS_SPEAKER_POS:
                mType = POS_GET_STATUS_SPEAKER_POS;
                break;
            case POS_GET_STATUS_SUBWOOFER_POS:
                mType = POS_GET_STATUS_SUBWOOFER_POS;
                break;
            default:
                // Negative bytes fall here too, since type is a signed byte compared against 0..2.
                mType = POS_GET_STATUS_UN;
                break;
    	}
    }
}
