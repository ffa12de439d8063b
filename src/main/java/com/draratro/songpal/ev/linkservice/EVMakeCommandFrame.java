/*
 * Builds outgoing frames that EVDecodeCommand can read back. A set method lays out the format
 * byte, sequence byte, big-endian length, payload and an 8-bit checksum, then makeCommandFrame
 * escapes the result and wraps it in 0x3e and 0x3c. The set methods store the finished frame for
 * getCommandFrame and getCommandFrameSize. makeAckFrameCommand instead returns its frame directly
 * and leaves the stored one untouched.
 */
package com.draratro.songpal.ev.linkservice;

import app.link.frame.Sum8Checksum;
import com.draratro.songpal.ev.linkservice.util.TLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EVMakeCommandFrame {

    /**
     * Static, so one checksum object is shared by every instance, and each use resets it before
     * updating.
     */
    private static Sum8Checksum mSumCalc = new Sum8Checksum();
    ByteArrayOutputStream mCommandStream = new ByteArrayOutputStream();

    /**
     * Shot frames carry format 0x1a and 0xff in the sequence slot. The header length comes from
     * payloadLen, but the whole payload array is appended.
     */
    public void setShotPayload(byte[] payload, int payloadLen)
    {
        mCommandStream.reset();
        ByteArrayOutputStream sendCommand = new ByteArrayOutputStream();
        sendCommand.write(0x1a);
        sendCommand.write(0xff);
        sendCommand.write((byte) ((payloadLen>>24) & 0xff));
        sendCommand.write((byte) ((payloadLen>>16) & 0xff));
        sendCommand.write((byte) ((payloadLen>>8) & 0xff));
        sendCommand.write((byte) (payloadLen & 0xff));
        // The catch only satisfies the IOException declared by OutputStream.write(byte[]).
        try {
            sendCommand.write(payload);
        } catch (IOException e) {
            TLog.e(e);
        }

        // The checksum covers the header and payload. It is appended unescaped here and then
        // escaped with the rest below.
        mSumCalc.reset();
        mSumCalc.update(sendCommand.toByteArray(),0, sendCommand.size());
        long sum = mSumCalc.getValue();
        final byte checksum = (byte) (0xFF & sum);
        sendCommand.write(checksum);

        mCommandStream = makeCommandFrame(sendCommand.toByteArray());
    }

    public void setPayload(byte[] payload, int payloadLen, byte sequenceNo)
    {
        mCommandStream.reset();
        ByteArrayOutputStream sendCommand = new ByteArrayOutputStream();
        sendCommand.write(0x0a);
        sendCommand.write(sequenceNo);

        sendCommand.write((byte) ((payloadLen>>24) & 0xff));
        sendCommand.write((byte) ((payloadLen>>16) & 0xff));
        sendCommand.write((byte) ((payloadLen>>8) & 0xff));
        sendCommand.write((byte)  (payloadLen & 0xff));
        try {
            sendCommand.write(payload);
        } catch (IOException e) {
            TLog.e(e);
        }

        mSumCalc.reset();
        mSumCalc.update(sendCommand.toByteArray(),0, sendCommand.size());
        long sum = mSumCalc.getValue();
        final byte checksum = (byte) (0xFF & sum);
        sendCommand.write(checksum);

        mCommandStream = makeCommandFrame(sendCommand.toByteArray());
    }
    /**
     * Empty until a set method has run.
     */
    public byte[] getCommandFrame(){

        return mCommandStream.toByteArray();
    }

    public int getCommandFrameSize(){
        return mCommandStream.size();
    }

    /**
     * Each reserved byte becomes 0x3d followed by that byte with bit 0x10 cleared, so 0x3c becomes
     * 0x3d 0x2c, and the decoder reverses this by setting the bit. As a result 0x3c and 0x3e
     * appear only as the end and start markers.
     */
    private ByteArrayOutputStream makeCommandFrame(byte[] commandData)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] escFor62 = {0x3d,0x2e};
        final byte[] escFor60 = {0x3d,0x2c};
        final byte[] escFor61 = {0x3d,0x2d};

        out.write(0x3e);
        for(byte b : commandData){
            switch (b){
                case 0x3c:
                    out.write(escFor60,0,2);
                    break;
                case 0x3d:
                    out.write(escFor61,0,2);
                    break;
                case 0x3e:
                    out.write(escFor62,0,2);
                    break;
                default:
                    out.write(b);
                    break;
            }
        }
        out.write(0x3c);

        return out;
    }

    /**
     * An ack is format 0x01, the sequence number being acknowledged, a zero length and a checksum,
     * which makes seven bytes before escaping.
     */
    public ByteArrayOutputStream makeAckFrameCommand(byte sequenceNumber){
        ByteArrayOutputStream commandData = new ByteArrayOutputStream();
        byte d[] = {0x01,sequenceNumber,0,0,0,0};

        mSumCalc.reset();
        mSumCalc.update(d,0, 6);
        long sum = mSumCalc.getValue();

        commandData.write(d, 0, 6);
        //CheckSum follows the six header bytes
        final byte checksum = (byte) (0xFF & sum);
        commandData.write(checksum);

        return makeCommandFrame(commandData.toByteArray());
    }
}
