/*
 * Carries a subwoofer notification whose body depends on its parameter type. The volume type holds
 * a volume value and an attenuation flag; any other type holds only the type itself.
 * getCommandStream builds bytes from the three fields, and setCommandStream fills them from
 * received data at offsets 5 to 7.
 */
package com.draratro.songpal.ev.linkservice.command;

import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

import java.io.ByteArrayOutputStream;

public class EVCommandSubwooferNotifyParam extends EVPluginCommandBase {
    
    /**
     * Received offsets: 5 is the type, 6 the volume, 7 the attenuation flag. The last two are read
     * only when the type byte is 0x01.
     */
    private final int EV_SUBW_NTFY_PARAM_INDEX_TYPE = 5;
    private final int EV_SUBW_NTFY_PARAM_INDEX_VOLUME = 6;
    private final int EV_SUBW_NTFY_PARAM_INDEX_ATT = 7;
    
    private final byte EV_SUBW_NTFY_PARAM_INFO_SUBWOOFER_VOLUME = 0x01;
    
    private final byte EV_SUBW_NTFY_PARAM_ATT_INFO_NOT_ATTENUATING = 0x00;
    private final byte EV_SUBW_NTFY_PARAM_ATT_INFO_ATTENUATING = 0x01;
    
    public static final int EV_SUBW_NTFY_PARAM_TYPE_SUBWOOFER_VOLUME = 0x01;
    public static final int EV_SUBW_NTFY_PARAM_TYPE_OTHER = 0x7F;
    
    public static final int EV_SUBW_NTFY_PARAM_ATT_TYPE_NOT_ATTENUATING = 0x00;
    public static final int EV_SUBW_NTFY_PARAM_ATT_TYPE_ATTENUATING = 0x01;

    private int mParamType;
    private int mSWVolume;
    private int mAttType;
    
    public EVCommandSubwooferNotifyParam(){
        mCommandType = 26;
        // With these defaults, an unset notification sends only the protocol type byte and 0x7F.
        mParamType = EV_SUBW_NTFY_PARAM_TYPE_OTHER;
        mSWVolume = 0;
        mAttType = EV_SUBW_NTFY_PARAM_ATT_TYPE_NOT_ATTENUATING;
    }
    
    public int getParamType() { return mParamType; }
	/**
	 * @param type 送信されるデータの種別:
	 * EV_SUBW_NTFY_PARAM_TYPE_SUBWOOFER_VOLUME: サブウーファ音量
	 * EV_SUBW_NTFY_PARAM_TYPE_OTHER: それ以外
	 */
    public void setParamType( int type ) { mParamType = type; }

	/**
	 * @return 設定されるSW音量値
	 */
    public int getSWVolume(){ return mSWVolume; }
	/**
	 * @param volume SW音量値
	 */
    public void setSWVolume( int volume ){ mSWVolume = volume; }

	/**
	 * @return 設定されるアッテネート有, 無
	 */
    public int getAttType(){ return mAttType; }
	/**
	 * @param attType アッテネート有無
	 * <br>アッテネート有 EV_SUBW_NTFY_PARAM_ATT_TYPE_ATTENUATING
	 * <br>アッテネート無 EV_SUBW_NTFY_PARAM_ATT_TYPE_NOT_ATTENUATING
	 */
    public void setAttType( int attType ){ mAttType = attType; }
    
    
    @Override
    public ByteArrayOutputStream getCommandStream() {
        
        ByteArrayOutputStream SendCommand = new ByteArrayOutputStream();
        
        SendCommand.write( getEVprotocolType(mCommandType) );
        
        switch(mParamType) {
        case EV_SUBW_NTFY_PARAM_TYPE_SUBWOOFER_VOLUME: //サブウファー音量とアッテネート有無を付ける
            SendCommand.write(EV_SUBW_NTFY_PARAM_TYPE_SUBWOOFER_VOLUME);
            SendCommand.write( getByte(mSWVolume) );
            // An attenuation value other than 0 or 1 is written as its own low byte, so 3 goes out
            // as 0x03. Parsing maps any such byte to not attenuating, so the value does not
            // survive a round trip.
            switch( mAttType ) { 
            case EV_SUBW_NTFY_PARAM_ATT_TYPE_NOT_ATTENUATING:
                SendCommand.write( EV_SUBW_NTFY_PARAM_ATT_INFO_NOT_ATTENUATING );
                break;
            case EV_SUBW_NTFY_PARAM_ATT_TYPE_ATTENUATING:
                SendCommand.write( EV_SUBW_NTFY_PARAM_ATT_INFO_ATTENUATING );
                break;
            default:
                SendCommand.write( mAttType );
                break;
            }
            break;
        case EV_SUBW_NTFY_PARAM_TYPE_OTHER: // それ以外は種別のみ
        default:
            // mParamType goes out as its low byte. setParamType(5) gives a body of 0x05 alone, and
            // OTHER gives 0x7F.
            SendCommand.write( mParamType );
            break;
        }
        return SendCommand;
    }

    @Override
    public void setCommandStream(byte[] CommanddataByte) {
        
        // Only the byte at offset 5 decides the path, so the array needs at least six bytes.
        switch(CommanddataByte[EV_SUBW_NTFY_PARAM_INDEX_TYPE])
        {
        case EV_SUBW_NTFY_PARAM_INFO_SUBWOOFER_VOLUME:
            mParamType = EV_SUBW_NTFY_PARAM_TYPE_SUBWOOFER_VOLUME;
            // The volume type needs at least eight bytes, because the flag sits at offset 7; a
            // shorter array throws ArrayIndexOutOfBoundsException here or at the flag read.
            byte bSubwooferVolumeValue = CommanddataByte[EV_SUBW_NTFY_PARAM_INDEX_VOLUME];
            mSWVolume = getSignedInt( bSubwooferVolumeValue );
            switch( CommanddataByte[EV_SUBW_NTFY_PARAM_INDEX_ATT] )
            {
            case EV_SUBW_NTFY_PARAM_ATT_INFO_NOT_ATTENUATING:
                mAttType = EV_SUBW_NTFY_PARAM_ATT_TYPE_NOT_ATTENUATING;
                break;
            case EV_SUBW_NTFY_PARAM_ATT_INFO_ATTENUATING:
                mAttType = EV_SUBW_NTFY_PARAM_ATT_TYPE_ATTENUATING;
                break;
            default:
                mAttType = EV_SUBW_NTFY_PARAM_ATT_TYPE_NOT_ATTENUATING;
                break;
            }
            break;
        // mSWVolume and mAttType keep their earlier values when the type byte is not the volume
        // code.
        default:
            // 不明な種別はOTHER扱い
            mParamType = EV_SUBW_NTFY_PARAM_TYPE_OTHER; 
            break;
        }
    }  
}
