/*
 * Message with type index 26 that is either in state 1, carrying a value and a 0/1 flag, or in the
 * fallback state 127 with no fields. parse reads the state from index 5 and, only for state 1, the
 * value from index 6 and the flag from index 7. serialize writes the same layout after the header.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class LimitMessage extends BaseMessage {
    private final int offsetA;
    private final int offsetB;
    private final int offsetC;
    private final byte typeA;
    private final byte typeB;
    private final byte typeC;
    /**
     * 127 stands for any state other than 1. It is also the initial state, so a fresh instance
     * serializes as the header plus a single byte 127.
     */
    private int state;
    private int value;
    private int flag;

    public LimitMessage() {
        offsetA = 5;
        offsetB = 6;
        offsetC = 7;
        typeA = 1;
        typeB = 0;
        typeC = 1;
        messageType = 26;
        state = 127;
        value = 0;
        flag = 0;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(header(messageType));

        if (state == 1) {
            stream.write(1);  // typeA

            // 写入值
            stream.write(encodeValue(value));

            // 写入flag
            switch (flag) {
                case 0:
                    stream.write(0);
                    break;
                case 1:
                    stream.write(1);
                    break;
                default:
                    stream.write(0);
            }
        } else {
            // Any state other than 1 is written as one byte; state can only come from the
            // constructor or parse, so this is always 127.
            stream.write(state);  // 状态值
        }

        return stream;
    }

    @Override
    public void parse(byte[] data) {
        switch (data[5]) {
            case 1:
                state = 1;
                value = decodeValue(data[6]);

                switch (data[7]) {
                    case 0:
                        flag = 0;
                        break;
                    case 1:
                        flag = 1;
                        break;
                    // Flag bytes other than 0 and 1 are read as 0, so getFlag returns only 0 or 1.
                    default:
                        flag = 0;
                }
                break;
            default:
                state = 127;
        }
    }

    public int getFlag() {
        return flag;
    }

    public int getValue() {
        return value;
    }
}
