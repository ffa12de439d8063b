/*
 * Message with type index 23 carrying one mode byte at index 5, limited to 0, 1 or 2 in both
 * directions: any other value, whether parsed or set, becomes 2, which is also the default.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class ModeMessage extends BaseMessage {
    private int mode;

    public ModeMessage() {
        messageType = 23;
        mode = 2;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(header(messageType));

        // 根据mode写入不同的值
        switch (mode) {
            case 0:
                stream.write(0);
                break;
            case 1:
                stream.write(1);
                break;
            case 2:
                stream.write(2);
                break;
            default:
                stream.write(2); // 默认值
                break;
        }

        return stream;
    }

    @Override
    public void parse(byte[] data) {
        switch (data[5]) {
            case 0:
                mode = 0;
                break;
            case 1:
                mode = 1;
                break;
            // For example, a byte 5 at index 5 gives mode 2, the same as an explicit 2.
            default:
                mode = 2;
        }
    }

    /**
     * Accepts any int; serialize maps values other than 0 and 1 to 2.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
