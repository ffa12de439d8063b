package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

/**
 * Command 29, the listening-position status notification: a type byte (1 speaker position,
 * 2 sub-woofer position, anything else reads as 3) and a status byte (0 enabled, 1 disabled,
 * anything else reads as enabled).
 */
public class CalveZoEnableEvent extends Message {

    private int type = 3;

    private int status = 2;

    public CalveZoEnableEvent() {
        command = 29;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public ByteArrayOutputStream encode() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(encodeCommand(command));
        stream.write(toByte(type));
        stream.write(toByte(status));
        return stream;
    }

    @Override
    public void decode(byte[] data) {
        type = (data[5] == 0x01 || data[5] == 0x02) ? data[5] : 3;
        status = (data[6] == 0x01) ? 1 : 0;
    }
}
