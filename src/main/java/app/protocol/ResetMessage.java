/*
 * Message with type index 11 and no body fields: serialize writes the header alone, and parse
 * leaves the message unchanged.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class ResetMessage extends BaseMessage {
    public ResetMessage() {
        messageType = 11;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // 写入消息头
        stream.write(header(messageType));

        return stream;
    }

    @Override
    public void parse(byte[] data) {
    }
}
