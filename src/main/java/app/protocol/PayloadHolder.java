/*
 * Wraps a command-19 message whose body, chosen by the subtype byte at data[5], is an inner
 * payload object. decode builds it and encode asks it to serialize, with the same layout as
 * AltPayloadHolder.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class PayloadHolder  extends Message{

    private Payload payload = null;

    @Override
    public ByteArrayOutputStream encode(){
        try{
            // A null payload throws NullPointerException here, which is caught so encode returns
            // null.
            return payload.serialize();
        }
        catch(NullPointerException ex){
            return null;
        }
    }

    @Override
    public void decode(byte[] data) {
        switch(data[5]){
            case 0x01:{
                payload = new Offsets(data);
                break;
            }
            default: payload = null;
        }
    }

    public PayloadHolder(){
        this.command = 19;
    }

    public abstract class Payload {

        abstract ByteArrayOutputStream serialize();
    }

    public class Offsets extends Payload {

        private int x;
        private int y;

        public int getY() {
            return y;
        }

        public int getX() {
            return x;
        }

        public Offsets(byte[] data){
            x =  readSigned(data[6]);
            // Offsets outside -20..20 become 0, so 21 gives 0 while -20 stays -20.
            if(x > 20 || x < -20) x = 0;
            y = readSigned(data[7]);
            if(y > 20 || y < -20) y = 0;
        }

        @Override
        ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Offsets is an inner class, so command here is the holder's value, 19.
            stream.write(encodeCommand(command));
            stream.write(0x01);
            stream.write(toByte(x));
            stream.write(toByte(y));
            return stream;
        }
    }

    public Payload getPayload(){
        return payload;
    }
}
