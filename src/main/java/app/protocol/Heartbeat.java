/*
 * Builds a command-0 message with no body: encode writes only the command and decode ignores its
 * input.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class Heartbeat extends Message {

    @Override
    public ByteArrayOutputStream encode() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(encodeCommand(command));
        return stream;
    }

    @Override
    public void decode(byte[] data) { }

    public Heartbeat(){
        command = 0;
    }
}
