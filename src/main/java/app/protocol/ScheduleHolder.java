/*
 * Carries a command-18 message whose body, at subtype 0x01, holds two offsets. Unlike the other
 * offset holders here, the body can be built empty and filled through setters and setPayload, so
 * this class can build the message as well as decode it.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class ScheduleHolder extends Message {

    private ScheduleBody payload = null;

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
        switch(data[5]){
            case 0x01:{
                payload = new ScheduleOffsets(data);
                break;
            }
            default: payload = null;
        }
    }

    public ScheduleHolder(){
        this.command =  18;
    }

    public abstract class ScheduleBody {

        abstract ByteArrayOutputStream serialize();
    }

    public class ScheduleOffsets extends ScheduleBody {

        private int x;
        private int y;

        public ScheduleOffsets(byte[] data){
            // Decoding keeps any signed value; range limiting happens only in serialize.
            x =  readSigned(data[6]);
            y = readSigned(data[7]);
        }

        public ScheduleOffsets(){
            x = 0;
            y = 0;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        @Override
        ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(encodeCommand(command));
            stream.write(0x01);
            // Values outside -20..20 are replaced by 0 in the fields themselves, so after setX(30)
            // serializing writes 0 and leaves x at 0.
            if(-20 <= x && 20>= x);
            else x = 0;
            if(-20 <= y && 20>= y);
            else y = 0;
            stream.write(toByte(x));
            stream.write(toByte(y));
            return stream;
        }
    }

    /**
     * Passing null makes encode return null.
     */
    public void setPayload(ScheduleBody payload) {
        this.payload = payload;
    }
}
