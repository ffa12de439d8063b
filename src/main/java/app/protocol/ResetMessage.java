package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class ResetMessage extends BaseMessage {
    /**
     * Type 11 with no body: serializes only the header, and parse reads nothing from the input.
     */
    public ResetMessage() {
        messageType = 11;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream byteArrayOutputStream_output_stream = new ByteArrayOutputStream();
        // 写入消息头
        byteArrayOutputStream_output_stream.write(header(messageType));

        return byteArrayOutputStream_output_stream;
    }

    @Override
    public void parse(byte[] data) {
    }
}
