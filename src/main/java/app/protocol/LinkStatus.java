/*
 * Carries a command-14 message of a type byte and an enabled byte at data[5] and data[6], with the
 * same layout and mapping as LinkMode.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class LinkStatus extends Message {

    private int type;

    private int enabled;

    public static final int SLAVE = 1;
    public static final int OFF = 2;
    public static final int ON = 1;

    @Override
    public ByteArrayOutputStream encode() {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(encodeCommand(command));
        // A new object writes toByte(2) for both fields, since both start as OFF; only SLAVE and
        // ON write 0x01.
        if(type == SLAVE) stream.write(0x01);
        else stream.write(toByte(type));
        if(enabled == ON) stream.write(0x01);
        else if(enabled == 0) stream.write(0x00);
        else stream.write(toByte(enabled));

        return stream;
    }

    @Override
    public void decode(byte[] data) {
        byte type = data[5];
        byte enabled = data[6];
        if(type != 0x01) this.type = OFF;
        else this.type = SLAVE;
        // Only 0x01 gives ON; any other byte gives 0.
        if(enabled == 0x00) this.enabled = 0;
        else if(enabled == 0x01) this.enabled = ON;
        else this.enabled = 0;
    }

    public LinkStatus(){
        command = 14;
        type = OFF;
        enabled = OFF;
    }

    public int getEnabled(){
        return enabled;
    }
}
