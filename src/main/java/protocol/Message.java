package protocol;

import java.io.ByteArrayOutputStream;

import app.message.BaseMessage;

/**
 * Base of the device messages written with encode/decode. command is the command index; the id is
 * the protocol version that the link service protocol reports (getVersion).
 */
public abstract class Message extends BaseMessage {
    protected int command = UNKNOWN;

    @Override
    public int getCommandType() {
        return command;
    }

    protected byte encodeCommand(int type) {
        return header(type);
    }

    protected byte toByte(int value) {
        return encodeValue(value);
    }

    protected int readUnsigned(byte value) {
        return toUnsigned(value);
    }

    protected int readSigned(byte value) {
        return decodeValue(value);
    }

    protected int combineBytes(byte msb, byte lsb) {
        return readUInt16(msb, lsb);
    }

    public int getId() {
        return getVersion();
    }

    public void setId(int id) {
        setVersion(id);
    }

    public abstract ByteArrayOutputStream encode();

    public abstract void decode(byte[] data);

    @Override
    public ByteArrayOutputStream serialize() {
        return encode();
    }

    @Override
    public void parse(byte[] data) {
        decode(data);
    }
}
