/*
 * Carries a command-13 message with one state byte at data[5]: 0x00 is ON, 0x01 is OFF and
 * anything else is RESET.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class ToggleState extends Message {

    private int type;

    public static final int ON = 0x00;
    public static final int OFF = 0x01;
    public static final int RESET = 0x02;

    @Override
    public ByteArrayOutputStream encode() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(encodeCommand(command));
        switch(type) {
            case ON:{
                stream.write(0x00);
                break;
            }
            case OFF:{
                stream.write(0x01);
                break;
            }
            // Any type other than ON and OFF, including RESET and values from setType such as 7,
            // is sent as 0x02.
            default: stream.write(0x02);
        }
        return stream;
    }

    @Override
    public void decode(byte[] data) {
        switch(data[5]) {
            case 0x00:{
                type = ON;
                break;
            }
            case 0x01:{
                type = OFF;
                break;
            }
            default: type = RESET;
        }
    }

    /**
     * A new object starts as RESET, so it encodes 0x02 until setType changes it.
     */
    public ToggleState(){
        command = 13;
        type = RESET;
    }

    public void setType(int type) {
        this.type = type;
    }
}
