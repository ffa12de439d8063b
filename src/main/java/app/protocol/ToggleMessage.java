/*
 * Message with type index 20 holding a single mode byte at index 5. Modes 0 and 1 are kept and
 * every other value is folded to 2, the initial mode, both when parsing and when serializing.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class ToggleMessage extends BaseMessage {
    private int mode;

    public ToggleMessage() {
        messageType = 20;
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
            default:
                stream.write(2);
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
            // For example, a byte 9 at index 5 gives mode 2.
            default:
                mode = 2;
        }
    }

    /**
     * Any int is accepted here; serialize sends everything except 0 and 1 as 2.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
