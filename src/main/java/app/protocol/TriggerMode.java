/*
 * Carries a command-30 message with one mode byte at data[5], mapping 0x00 to 0x02 onto NONE,
 * RELEASE and PRESS and any other byte onto PRESS_RELEASE.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class TriggerMode extends Message{

    private int mode;

    public static final int NONE = 0;
    public static final int RELEASE = 1;
    public static final int PRESS = 2;
    public static final int PRESS_RELEASE = 3;

    @Override
    public ByteArrayOutputStream encode() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(encodeCommand(command));
        switch(mode){
            case NONE: stream.write(0x00); break;
            case RELEASE: stream.write(0x01); break;
            case PRESS: stream.write(0x02); break;
            // PRESS_RELEASE and any other value set through setMode, such as 8, go out as 0x03,
            // which decodes back to PRESS_RELEASE.
            default: stream.write(0x03); break;
        }
        return stream;
    }

    @Override
    public void decode(byte[] data) {
        switch(data[5]){
            case 0x00: mode = NONE; break;
            case 0x01: mode = RELEASE; break;
            case 0x02: mode = PRESS; break;
            default: mode = PRESS_RELEASE;
        }
    }

    public TriggerMode(){
        command = 30;
        mode = PRESS_RELEASE;
    }

    /**
     * Accepts any int without a range check; encode folds unknown values into 0x03.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
