/*
 * Message with type index 25 carrying a state, a value and a flag, laid out as in the speed and
 * limit messages but stricter on output and looser on input. serialize accepts only state 1 and
 * writes 1, the encoded value and a 0/1 flag. parse keeps unknown state and flag bytes as they
 * are.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class ParamMessage extends BaseMessage {
    private final int offsetA;
    private final int offsetB;
    private final int offsetC;
    private final byte typeA;
    private final byte typeB;
    private final byte typeC;
    private int state;
    private int value;
    private int flag;

    public ParamMessage() {
        offsetA = 5;
        offsetB = 6;
        offsetC = 7;
        typeA = 1;
        typeB = 0;
        typeC = 1;
        messageType = 25;
        // Starts at 127, so setState(1) must be called before serialize, or it throws.
        state = 127;
        value = 0;
        flag = 0;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(header(messageType));

        if (state == 1) {
            // 写入typeA
            stream.write(1);

            // 写入值
            stream.write(encodeValue(value));

            // 写入flag
            if (flag == 0) {
                stream.write(0);
            } else if (flag == 1) {
                stream.write(1);
            } else {
                // Raw flags kept by parse, anything besides 0 and 1, are sent as 0.
                stream.write(0);
            }
        } else {
            // Any state except 1, including one copied from a parsed byte, makes serialization
            // fail with IllegalStateException.
            throw new IllegalStateException("invalid param type: " + state);
        }

        return stream;
    }

    @Override
    public void parse(byte[] data) {
        if (data[5] == 1) {
            state = 1;
            value = decodeValue(data[6]);

            if (data[7] == 0) {
                flag = 0;
            } else if (data[7] == 1) {
                flag = 1;
            } else {
                // Stored as the signed byte value; for example, 0xFF gives -1.
                flag = data[7];
            }
        } else {
            state = data[5];
        }
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
