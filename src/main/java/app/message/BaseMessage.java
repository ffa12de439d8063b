package app.message;

import java.io.ByteArrayOutputStream;

import app.command.Command;
import com.draratro.songpal.ev.linkservice.command.base.EVPluginCommandBase;

/**
 * Base of the device messages. messageType is the command index (0 to 33), which header maps to
 * the wire byte through the index table of EVPluginCommandBase. Received buffers carry the
 * command byte at index 4 and the fields from index 5.
 */
public abstract class BaseMessage extends EVPluginCommandBase implements Command {
    protected int messageType = UNKNOWN;

    @Override
    public int getCommandType() {
        return messageType;
    }

    protected byte header(int type) {
        return getEVprotocolType(type);
    }

    protected byte encodeValue(int value) {
        return getByte(value);
    }

    protected int decodeValue(byte value) {
        return getSignedInt(value);
    }

    protected int toUnsigned(byte value) {
        return getInt(value);
    }

    protected String readString(byte[] data, int offset, int length) {
        return getString(data, offset, length);
    }

    protected int readUInt16(byte msb, byte lsb) {
        return getCombineValue(msb, lsb);
    }

    public abstract ByteArrayOutputStream serialize();

    public abstract void parse(byte[] data);

    @Override
    public ByteArrayOutputStream getCommandStream() {
        return serialize();
    }

    @Override
    public void setCommandStream(byte[] data) {
        parse(data);
    }
}
