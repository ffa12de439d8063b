/*
 * Builds and parses a subwoofer parameter request that carries one type byte: all, volume or
 * unknown. getCommandStream writes the protocol type byte and then the type byte. setCommandStream
 * reads the type from offset 5 of received data.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandSubwooferGetParam extends EVPluginCommandBase {
    
    private static final int SUBW_GET_PARAM_TYPE = 5;
    
    public static final int SUBW_GET_PARAM_TYPE_ALL = 0;
    public static final int SUBW_GET_PARAM_TYPE_VOL = 1;
    public static final int SUBW_GET_PARAM_TYPE_UNKNOWN = 2;
    
    private static final byte BYTE_SUBW_GET_PARAM_TYPE_ALL = 0;
    private static final byte BYTE_SUBW_GET_PARAM_TYPE_VOL = 1;
    private static final byte BYTE_SUBW_GET_PARAM_TYPE_UNKNOWN = 2;
    
    private int mType;
    
    public EVCommandSubwooferGetParam(){
        mCommandType = 23;
        // Starts as UNKNOWN, so a request whose type was never set is sent with type byte 2.
        mType = SUBW_GET_PARAM_TYPE_UNKNOWN;
    }
    
    public void setType( int type ) { mType = type; }
    public int getType() { return mType; }

    @Override
    public ByteArrayOutputStream getCommandStream() {
        
        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
        
        SendCommand.write( getEVprotocolType(mCommandType) );
       
       // Any mType other than 0 or 1 is sent as 2. For example, setType(5) produces byte 2, and
       // parsing that byte back yields UNKNOWN.
       switch(mType ) {
       case SUBW_GET_PARAM_TYPE_ALL:
           SendCommand.write( BYTE_SUBW_GET_PARAM_TYPE_ALL);
           break;
       case SUBW_GET_PARAM_TYPE_VOL:
           SendCommand.write( BYTE_SUBW_GET_PARAM_TYPE_VOL );
           break;
       default:
           SendCommand.write( BYTE_SUBW_GET_PARAM_TYPE_UNKNOWN );
           break;
       }
       return SendCommand;
    }

    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        
        // The array must hold at least six bytes. Bytes other than 0 and 1 map to UNKNOWN.
        switch( CommanddataByte[SUBW_GET_PARAM_TYPE] ) {
        case BYTE_SUBW_GET_PARAM_TYPE_ALL:
            mType = SUBW_GET_PARAM_TYPE_ALL;
            break;
        case BYTE_SUBW_GET_PARAM_TYPE_VOL:
            mType = SUBW_GET_PARAM_TYPE_VOL;
            break;
        default:
            mType = SUBW_GET_PARAM_TYPE_UNKNOWN;
            break;
        }
    }
}
