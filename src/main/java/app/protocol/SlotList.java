/*
 * Carries a command-6 message listing one to three slot roles: a count byte at data[5] followed by
 * one byte per slot. decode limits the count and maps each byte to a role constant, using 0x7F for
 * zero or unknown bytes. encode writes the stored count and then every array entry.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class SlotList extends Message {

    private int count;
    private int[] slots;

    public int[] getSlots() {
        // Returns the stored array itself, so changes made by the caller alter what encode writes.
        return slots;
    }

    public static final int NO_USE = 0x00;
    public static final int FADER_BALANCE = 0x01;
    public static final int SUBWOOFER = 0x02;
    public static final int LISTENING_POSITION = 0x03;

    @Override
    public ByteArrayOutputStream encode() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(encodeCommand(command));
        // The count field is written as stored and is not taken from slots.length.
        stream.write(toByte(count));
        for(int i : slots) {
            switch(i) {
                case NO_USE:{
                    stream.write(0x00);
                    break;
                }
                case FADER_BALANCE:{
                    stream.write(0x01);
                    break;
                }
                case SUBWOOFER:{
                    stream.write(0x02);
                    break;
                }
                case LISTENING_POSITION:{
                    stream.write(0x03);
                    break;
                }
                // The 0x7F that decode sets for unknown bytes is written back through toByte.
                default: stream.write(toByte(i));
            }
        }
        return stream;
    }

    @Override
    public void decode(byte[] data) {
        count = readUnsigned(data[5]);
        // Counts outside 1..3 fall back to 1, so a count byte of 5 makes decode read only data[6].
        if(count < 1 || count > 3){
            count = 1;
        }
        slots = new int[count];
        for(int i = 0; i < count; i++){
            switch(data[6+i]){
                case 0x00:{
                    // a zero byte is read as an unset slot
                    slots[i] = 0x7F;
                    break;
                }
                case 0x01:{
                    slots[i] = FADER_BALANCE;
                    break;
                }
                case 0x02:{
                    slots[i] = SUBWOOFER;
                    break;
                }
                case 0x03:{
                    slots[i] = LISTENING_POSITION;
                    break;
                }
                // Unknown bytes also map to 0x7F, so decode never yields NO_USE.
                default: slots[i] = 0x7F;
            }
        }
    }

    public SlotList(){
        command = 6;
        count = 1;
        slots = new int[]{};
    }
}
