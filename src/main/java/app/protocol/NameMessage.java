/*
 * Message with type index 4 carrying a text as a length byte followed by its bytes. serialize
 * encodes the text with the platform default charset. parse reads the unsigned length at index 5,
 * caps it at 128, and passes offset 6 and that length to readString.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class NameMessage extends BaseMessage {
    private String text;

    public NameMessage() {
        messageType = 4;
        text = "";
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(header(messageType));

        byte[] stringBytes = text.getBytes();
        ByteArrayOutputStream stringStream = new ByteArrayOutputStream();
        for (byte b : stringBytes) {
            stringStream.write(b);
        }

        // Write the bytes length and the bytes
        stream.write(stringStream.size());
        stream.write(stringStream.toByteArray(), 0, stringStream.size());

        return stream;
    }

    @Override
    public void parse(byte[] data) {
        int length = toUnsigned(data[5]);
        // The cap means a length byte of 200 is read as 128.
        if (length > 128) {
            length = 128;
        }

        this.text = readString(data, 6, length);
    }

    public String getText() {
        return text;
    }
}
