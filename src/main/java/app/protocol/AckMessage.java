/*
 * Message with type index 7 and no body: serialize writes only the header for that type, and parse
 * ignores its input.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class AckMessage extends BaseMessage {
    public AckMessage() {
        messageType = 7;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(header(messageType));
        return stream;
    }

    @Override
    public void parse(byte[] data) {
    }
}
