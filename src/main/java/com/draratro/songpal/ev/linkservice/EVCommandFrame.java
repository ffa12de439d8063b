/*
 * Wraps one decoded, unescaped frame and reads its fields by fixed offset. Byte 0 is the format
 * (0x01 ack, 0x0a data, 0x1a shot), byte 1 the sequence number, bytes 2 to 5 a big-endian payload
 * length, the payload from byte 6, and a trailing checksum byte. Every accessor reads from a fresh
 * toByteArray copy, so a frame shorter than the index it reads throws
 * ArrayIndexOutOfBoundsException.
 */
package com.draratro.songpal.ev.linkservice;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;

public class EVCommandFrame {

    final byte COMMAND_INDEX = 0;
    final byte SEQUENCE_INDEX = 1;
    final byte P_LEN_INDEX = 2;
    final byte P_COMMAND_INDEX = 6;

    private @NonNull ByteArrayOutputStream mInputStreamData;

    /**
     * Throws rather than storing null, since every accessor dereferences the stream.
     */
    public EVCommandFrame(@NonNull ByteArrayOutputStream streamData){
        if(streamData==null){
            throw new IllegalArgumentException("Stream Data is Null.");
        }
        mInputStreamData=streamData;
    }

    public boolean isAckFrame(){
        if(getCommandFormat()==0x01){
            return true;
        }

        return false;
    }
    public boolean isDataFrame(){
        if(getCommandFormat()==0x0a){
            return true;
        }

        return false;
    }
    public boolean isShotFrame(){
        if(getCommandFormat()==0x1a){
            return true;
        }

        return false;
    }

    public byte getSequenceNumber(){
        byte[] dd = mInputStreamData.toByteArray();
        return dd[SEQUENCE_INDEX];
    }

    public PAYLOAD_COMMAND_TYPE getCommandType(){
        byte[] dd = mInputStreamData.toByteArray();
        byte command = dd[P_COMMAND_INDEX];
        PAYLOAD_COMMAND_TYPE type = PAYLOAD_COMMAND_TYPE.P_COMMAND_UNKNOWN;
        return type;
    }

    /**
     * Returns everything after the format and sequence bytes, with the length field and trailing
     * checksum included, so a 7-byte ack frame yields 5 bytes.
     */
    public ByteArrayOutputStream getPayloadData(){

        byte[] byteData = mInputStreamData.toByteArray();
        int payloadLen = mInputStreamData.size()-2;

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(byteData,P_LEN_INDEX, payloadLen);
        return payload;
    }

    // Format %%%%%%% %%%%%%% @@@@@@@@ @@@@@@@@ @@@@@@@@ @@@@@@@@ .........
    public ByteArrayOutputStream getPayloadDataOnly(){

        // Copies exactly the declared length from offset 6, so length bytes 00 00 00 03 copy bytes
        // 6 to 8. A length running past the buffer makes write throw IndexOutOfBoundsException.
        byte[] byteData = mInputStreamData.toByteArray();

        int payloadLen =
                ((byteData[2]&0xFF)<<24)
                        | ((byteData[3]&0xFF)<<16)
                        | ((byteData[4]&0xFF)<<8)
                        | (byteData[5]&0xFF);

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(byteData,P_COMMAND_INDEX, payloadLen);
        return payload;
    }

    public byte getCommandFormat(){
        byte[] dd = mInputStreamData.toByteArray();
        return dd[COMMAND_INDEX];
    }

    public byte[] toByteArray(){
        return mInputStreamData.toByteArray();
    }

    public enum PAYLOAD_COMMAND_TYPE{
        P_COMMAND_UNKNOWN,
    }
}
