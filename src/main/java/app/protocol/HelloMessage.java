/*
 * Message with type index 1 and an empty body; its serialized form is the header alone, and parse
 * has nothing to read.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class HelloMessage extends BaseMessage {
    public HelloMessage() {
        messageType = 1;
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
