/*
 * Message with type index 5 and nothing after the header, on output or on input.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class VersionMessage extends BaseMessage {
    public VersionMessage() {
        messageType = 5;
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
