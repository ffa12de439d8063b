/*
 * Carries a command-16 message with one type byte at data[5], where 0x00 is TOGGLE and 0x01 is
 * PUSH.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class ToggleMode extends Message {

    private int type;

    public static final int TOGGLE = 0x00;
    public static final int PUSH = 0x01;
    public static final int MULTITOUCH = 0x02;

    @Override
    public ByteArrayOutputStream encode() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(encodeCommand(command));
        switch(type) {
            case TOGGLE:{
                stream.write(0x00);
                break;
            }
            case PUSH:{
                stream.write(0x01);
                break;
            }
            // MULTITOUCH, the constructor default and the result of decoding any other byte,
            // cannot be encoded; setType must pick TOGGLE or PUSH first or encode throws
            // IllegalStateException.
            default: throw new IllegalStateException("unknown Type");
        }
        return stream;
    }

    @Override
    public void decode(byte[] data) {
        switch(data[5]) {
            case 0x00:{
                type = TOGGLE;
                break;
            }
            case 0x01:{
                type = PUSH;
                break;
            }
            default: type = MULTITOUCH;
        }
    }

    public ToggleMode(){
        command = 16;
        type = MULTITOUCH;
    }

    /**
     * Accepts any int, but only TOGGLE and PUSH get through encode.
     */
    public void setType(int type) {
        this.type = type;
    }
}
