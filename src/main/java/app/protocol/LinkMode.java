/*
 * Carries a command-15 message of a type byte and an enabled byte, read from data[5] and data[6]
 * and written back in that order.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class LinkMode extends Message {

    private int type;

    private int enabled;

    public int getEnabled() {
        return enabled;
    }

    /**
     * SLAVE and ON both equal 1; OFF is 2 and is the constructor default for both fields.
     */
    public static final int SLAVE = 1;
    public static final int OFF = 2;
    public static final int ON = 1;

    @Override
    public ByteArrayOutputStream encode() {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(encodeCommand(command));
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
        // Only 0x01 gives ON and every other byte gives 0, so a decoded object never holds OFF in
        // enabled.
        if(enabled == 0x00) this.enabled = 0;
        else if(enabled == 0x01) this.enabled = ON;
        else this.enabled = 0;
    }

    public LinkMode(){
        command = 15;
        type = OFF;
        enabled = OFF;
    }
}
