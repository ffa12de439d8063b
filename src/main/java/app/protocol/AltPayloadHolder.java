/*
 * Wraps a command-17 message whose body is an inner payload object chosen by the subtype byte at
 * data[5]. decode builds the payload from the array, and encode hands all writing to that payload.
 * encode returns null when no known subtype has been decoded.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class AltPayloadHolder  extends Message{

    /**
     * Only decode assigns this, so it stays null until a known subtype arrives.
     */
    private AltPayload payload = null;

    @Override
    public ByteArrayOutputStream encode(){
        try{
            return payload.serialize();
        }
        catch(NullPointerException ex){
            return null;
        }
    }

    @Override
    public void decode(byte[] data) {
        // Only subtype 0x01 is known; any other byte clears the payload, so a following encode
        // returns null.
        switch(data[5]){
            case 0x01:{
                payload = new AltOffsets(data);
                break;
            }
            default: payload = null;
        }
    }

    public AltPayloadHolder(){
        this.command =  17;
    }

    public abstract class AltPayload {

        abstract ByteArrayOutputStream serialize();
    }

    public class AltOffsets extends AltPayload {

        private int x;
        private int y;

        public int getY() {
            return y;
        }

        public int getX() {
            return x;
        }

        public AltOffsets(byte[] data){
            x =  readSigned(data[6]);
            // Offsets outside -20..20 become 0, so 25 gives 0 while -20 is kept.
            if(x > 20 || x < -20) x = 0;
            y = readSigned(data[7]);
            if(y > 20 || y < -20) y = 0;
        }

        @Override
        ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(encodeCommand(command));
            stream.write(0x01);
            stream.write(toByte(x));
            stream.write(toByte(y));
            return stream;
        }
    }

    public AltPayload getPayload(){
        return payload;
    }
}
