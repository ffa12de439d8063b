/*
 * Carries a command-10 message of one mode byte and three one-byte settings. They are read from
 * data[5] to data[8] and written in the same order: mode, secondary, primary, tertiary. decode
 * maps the mode byte to CHANNEL, OMNI or NONE and rejects a zero tertiary byte. encode writes the
 * stored values back after the command.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class ChannelConfig extends Message {

    private int primary;
    private int secondary;
    private int mode;
    private int tertiary;

    public int getPrimary() {
        return primary;
    }

    public int getSecondary() {
        return secondary;
    }

    public int getTertiary() {
        return tertiary;
    }

    public int getMode() {
        return mode;
    }

    public static final int CHANNEL = 0;
    public static final int OMNI = 1;
    public static final int NONE = 2;

    @Override
    public ByteArrayOutputStream encode() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(encodeCommand(command));
        switch(mode){
            case CHANNEL: {
                stream.write(0x00);
                break;
            }
            case OMNI: {
                stream.write(0x01);
                break;
            }
            case NONE: {
                stream.write(0x02);
                break;
            }
            // A mode outside the three constants, such as the 0x7F that decode stores for an
            // unknown byte, is written through toByte as stored.
            default: stream.write(toByte(mode));
        }
        stream.write(toByte(secondary));
        stream.write(toByte(primary));
        stream.write(toByte(tertiary));
        return stream;
    }

    @Override
    public void decode(byte[] data) {
        switch(data[5]){
            case 0x00:{
                mode = CHANNEL;
                break;
            }
            case 0x01:{
                mode = OMNI;
                break;
            }
            case 0x02:{
                mode = NONE;
                break;
            }
            default: mode = 0x7F;
        }
        secondary = readSigned(data[6]);
        primary = readSigned(data[7]);
        // A zero tertiary throws IllegalArgumentException after mode, secondary and primary are
        // already overwritten, so the object is left partly updated.
        if(data[8] == 0x00) throw new IllegalArgumentException();
        tertiary = readUnsigned(data[8]);
    }

    public ChannelConfig(){
        command = 10;
        mode = CHANNEL;
        primary = 0x0;
        secondary = 0x0;
        tertiary = 1;
    }
}
