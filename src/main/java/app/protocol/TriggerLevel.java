/*
 * Carries a command-27 message with one level byte at data[5], mapping 0x00 to 0x02 onto GRAB,
 * SOFT and MEDIUM and any other byte onto HARD.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class TriggerLevel extends Message{

    private int level;

    public static final int GRAB = 0;
    public static final int SOFT = 1;
    public static final int MEDIUM = 2;
    public static final int HARD = 3;

    @Override
    public ByteArrayOutputStream encode() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(encodeCommand(command));
        switch(level){
            case GRAB: stream.write(0x00); break;
            case SOFT: stream.write(0x01); break;
            case MEDIUM: stream.write(0x02); break;
            // HARD and any out-of-range level, such as setLevel(9), are sent as 0x03, which
            // decodes back to HARD.
            default: stream.write(0x03); break;
        }
        return stream;
    }

    @Override
    public void decode(byte[] data) {
        switch(data[5]){
            case 0x00: level = GRAB; break;
            case 0x01: level = SOFT; break;
            case 0x02: level = MEDIUM; break;
            default: level = HARD;
        }
    }

    public TriggerLevel(){
        command = 27;
        level = HARD;
    }

    /**
     * There is no range check here; encode folds unknown values into 0x03.
     */
    public void setLevel(int level) {
        this.level = level;
    }
}
