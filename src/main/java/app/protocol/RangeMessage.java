/*
 * Message with type index 8 carrying two small values. On output each is encoded with encodeValue;
 * on input each is taken as an unsigned byte from index 5 or 6.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class RangeMessage extends BaseMessage {
    private int firstValue;
    private int secondValue;

    public RangeMessage() {
        messageType = 8;
        firstValue = 0;   // 默认值
        secondValue = 0;  // 默认值
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(header(messageType));

        // Write the first value and second value
        stream.write(encodeValue(firstValue));
        stream.write(encodeValue(secondValue));

        return stream;
    }

    @Override
    public void parse(byte[] data) {
        firstValue = toUnsigned(data[5]);
        // Values outside 0 to 41 are replaced with 0: for example, 42 becomes 0 while 41 is kept.
        // The same rule applies to the second value.
        if (firstValue < 0 || firstValue > 41) {
            firstValue = 0;
        }

        secondValue = toUnsigned(data[6]);
        if (secondValue < 0 || secondValue > 41) {
            secondValue = 0;
        }
    }

    public int getSecondValue() {
        return secondValue;
    }

    public int getFirstValue() {
        return firstValue;
    }
}
