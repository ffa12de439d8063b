package com.draratro.songpal.ev.linkservice.protocol;

import java.io.ByteArrayOutputStream;

public abstract class EVCommandBase
{
        /** Use the value of command type defined at LinkService  */

    public static final int CB_COMMAND_ACK           =          0x4c;
    /**
     * Default type held by every command until a subclass assigns its own type.
     */
    public static final int CB_COMMAND_UNKNOWN       =          0x7f;

    public static final int COMMAND_INDEX            =    4; // command code

    protected int         mCommandType;

    /**
     * Constructor
     */
    public EVCommandBase() {
        mCommandType = CB_COMMAND_UNKNOWN;
    }

    public int getCommandType() {
        return mCommandType;
    }


    /**
     * Set the Command class with the byte array.
     *
     * @param _buffer ; byte array of EV Command
     */
    public abstract void    setCommandStream(byte[] _buffer);

    /**
     * Get the EV command stream.
     * @return -ByteArrayOutputStream of the EV Command
     */
    public abstract ByteArrayOutputStream getCommandStream();

    /**
     * Returns the byte as a signed int.
     *
     * @param _byte ; byte type data

     */
    public int getSignedInt(byte _byte){
        // Sign-extends the byte, so 0xff gives -1.
        return _byte;
    }

    public int getInt(byte _byte){
        // Masks off sign extension, so 0xff gives 255; the range is always 0 to 255.
        return _byte & 0xff;
    }

    /**
     * Returns the low 8 bits of the int as a byte.
     *
     * @param _int ; int type data
     */
    public byte getByte(int _int){
        return (byte) (_int & 0xff);
    }

    public String getString(byte[] buffer, int offset, int byteSize){
        // Decodes with the platform default charset and throws if offset + byteSize runs past the
        // end of the buffer.
        return new String(buffer, offset, byteSize);
    }

    /**
     * Joins two bytes big-endian into an unsigned 16-bit value. For example, 0x12, 0xAB gives
     * 0x12AB = 4779. The result is always between 0 and 65535.
     */
    public int getCombineValue(byte _msb,byte _lsb){

        int msbTemp = 0x000000ff & _msb;
        int lsbTemp = 0x000000ff & _lsb;

        int value = ((msbTemp << 8) & 0x0000ff00) | (lsbTemp & 0x000000ff);
        return value;
    }
}
