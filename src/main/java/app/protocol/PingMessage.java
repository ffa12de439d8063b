/*
 * Message with type index 3 whose serialized form is only its header; parse ignores the data it is
 * given.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class PingMessage extends BaseMessage {
    public PingMessage() {
        messageType = 3;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(this.header(messageType));
        return stream;
    }

    @Override
    public void parse(byte[] data) {
    }
}
