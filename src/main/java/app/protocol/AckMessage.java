package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class AckMessage extends BaseMessage {
    /**
     * Type 7 with no body: serializes as the header alone and ignores input on parse.
     */
    public AckMessage() {
        messageType = 7;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream bytes_output_stream = new ByteArrayOutputStream();
        bytes_output_stream.write(header(messageType));
        return bytes_output_stream;
    }

    @Override
    public void parse(byte[] bytes_data) {
    }
}
