/*
 * Carries a command-2 message holding a 16-bit id, a one-byte level and a length-prefixed name.
 * encode writes the id high byte first, then the level, the name length and the name bytes. decode
 * reads them back from data[5] on.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class DeviceInfo extends Message {

    private String name;
    private int level;

    public String getName() {
        return name;
    }

    @Override
    public ByteArrayOutputStream encode() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(encodeCommand(command));
        stream.write((byte)((getId() & 0xFF00) >> 8));
        stream.write((byte)(getId() & 0x00FF));

        stream.write(toByte(level));

        byte[] data = name.getBytes();
        ByteArrayOutputStream nameStream = new ByteArrayOutputStream();
        for(byte b : data){
            nameStream.write(b);
        }
        stream.write(nameStream.size());
        stream.write(nameStream.toByteArray(), 0, nameStream.size());
        return stream;
    }

    @Override
    public void decode(byte[] data) {
        // The masks drop sign extension, so bytes 0x12 and 0xFF give 0x12FF, or 4863.
        setId((data[5] << 8) & 0xFF00 | (data[6] & 0xFF));
        level = readUnsigned(data[7]);
        int length = readUnsigned(data[8]);
        // Lengths above 128 are cut to 128 before the name is read from data[9].
        if(length > 128) length = 128;
        name = readString(data, 9, length);
    }

    public int getLevel() {
        return level;
    }

    public DeviceInfo(){
        command = 2;
        name = "";
        level = 0;
    }
}
