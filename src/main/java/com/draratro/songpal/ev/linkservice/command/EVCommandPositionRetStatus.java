/*
 * Holds the position return status command: a position type (speaker or subwoofer) and an enable
 * or disable flag. setCommandStream reads both from fixed offsets of a received array into int
 * constants. getCommandStream writes the protocol type followed by one type byte and one status
 * byte. Both values start as unknown until they are parsed or set.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

/*
CommandType	:	POSITION_RET_STATUS	(0x1C)
Send And Receive
Type
				0x01 Speaker Position
				0x02 Subwoofer Position
				
Status
				0x00	Enable
				0x01	Disable
 */

/**
 * Class for CommandType : POSITION_RET_STATUS
 */
public class EVCommandPositionRetStatus extends EVPluginCommandBase {
    
    /**
     * A received array must hold at least 7 bytes, or parsing throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int INDEX_TYPE =       5;
    private static final int INDEX_STATUS =     6;
    
   
    private static final byte POS_RET_STATUS_SPEAKER_POS                        = 0x01;
    private static final byte POS_RET_STATUS_SUBWOOFER_POS                      = 0x02;
    
    private static final byte POS_RET_STATUS_ENABLE                             = 0x00;
    private static final byte POS_RET_STATUS_DISABLE                            = 0x01;
    
    public static final int POS_RET_STATUS_SPEAKER_POSITION                     = 0x01;
    public static final int POS_RET_STATUS_SUBWOOFER_POSITION                   = 0x02;
    public static final int POS_RET_STATUS_TYPE_UNKNOWN                         = 0x03;
    
    public static final int POS_RET_STATUS_STATUS_ENABLE                        = 0x00;
    public static final int POS_RET_STATUS_STATUS_DISABLE                       = 0x01;
    public static final int POS_RET_STATUS_STATUS_UNKNOWN                       = 0x02;

    private int mType;
    private int mStatus;
    
    public EVCommandPositionRetStatus()
    {
        // Because both values start as unknown, a stream built before any set or parse carries
        // 0x03 as the type and 0x02 as the status.
        mCommandType = 28;
        mType = POS_RET_STATUS_TYPE_UNKNOWN;
        mStatus = POS_RET_STATUS_STATUS_UNKNOWN;
    }
    
    public int getType() {
        return mType;
    }
    
    public int getStatus() {
        return mStatus;
    }
    
    /**
     * Stored without checks; getCommandStream sends values other than 1 and 2 as their low byte.
     */
    public void setType(int mType) {
        this.mType = mType;
    }
    
    public void setStatus(int status) {
        this.mStatus = status;
    }

    @Override
    public ByteArrayOutputStream getCommandStream() {
        
        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
        
        SendCommand.write(getEVprotocolType(mCommandType));
        // Type
        switch(mType)
        {
            case POS_RET_STATUS_SPEAKER_POSITION:
                SendCommand.write(POS_RET_STATUS_SPEAKER_POS);
                break;
                
            case POS_RET_STATUS_SUBWOOFER_POSITION:
                SendCommand.write(POS_RET_STATUS_SUBWOOFER_POS);
                break;
                
            default:
                // Unknown types are written as their low 8 bits, so POS_RET_STATUS_TYPE_UNKNOWN
                // goes out as 0x03.
                SendCommand.write(mType);
                break;
        }
        //status
        switch(mStatus)
        {
            case POS_RET_STATUS_STATUS_ENABLE:
                SendCommand.write(POS_RET_STATUS_ENABLE);
                break;
                
            case POS_RET_STATUS_STATUS_DISABLE:
                SendCommand.write(POS_RET_STATUS_DISABLE);
                break;
                
            default:
                SendCommand.write(mStatus);
                break;
        }
        
        return SendCommand;
    }

    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        byte type = CommanddataByte[INDEX_TYPE];
        byte status = CommanddataByte[INDEX_STATUS];
        
        // Type
        switch(type)
        {
            case POS_RET_STATUS_SPEAKER_POS:
                mType = POS_RET_STATUS_SPEAKER_POSITION;
                break;
                
            case POS_RET_STATUS_SUBWOOFER_POS:
                mType = POS_RET_STATUS_SUBWOOFER_POSITION;
                break;
                
            default:
                // Unrecognized or negative type bytes map to the unknown constant.
                mType = POS_RET_STATUS_TYPE_UNKNOWN;
                break;
        }
        //status
        switch(status)
        {
            case POS_RET_STATUS_ENABLE:
                mStatus = POS_RET_STATUS_STATUS_ENABLE;
                break;
                
            case POS_RET_STATUS_DISABLE:
                mStatus = POS_RET_STATUS_STATUS_DISABLE;
                break;
                
            default:
                // Unlike the type, an unrecognized status byte maps to enable rather than to the
                // unknown constant, so a parsed object never reports an unknown status.
                mStatus = POS_RET_STATUS_STATUS_ENABLE;
                break;
        }
    }
}
