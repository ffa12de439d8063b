/*
 * Same layout and rules as the type-21 flag pair message, with type index 22. The first flag is
 * read from index 5 and stored as 1 or 2. The second flag is read from index 6 and stored as 0 or
 * 1, but when it is serialized, any other value is written as it stands.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class FlagPairMessage extends BaseMessage {
    private int firstFlag;
    private int secondFlag;

    public FlagPairMessage() {
        messageType = 22;
        firstFlag = 2;  // 默认值
        secondFlag = 2; // 默认值
    }

    @Override
    public ByteArrayOutputStream serialize() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(header(messageType));

        // 写入第一个标志
        switch (firstFlag) {
            case 1:
                stream.write(1);
                break;
            default:
                stream.write(2);
        }

        // 写入第二个标志
        switch (secondFlag) {
            case 0:
                stream.write(0);
                break;
            case 1:
                stream.write(1);
                break;
            default:
                // The default 2 set by the constructor reaches this branch and is written
                // unchanged, a value that parse never produces.
                stream.write(secondFlag);
        }

        return stream;
    }

    @Override
    public void parse(byte[] data) {
        switch (data[5]) {
            case 1:
                firstFlag = 1;
                break;
            default:
                firstFlag = 2;
        }

        switch (data[6]) {
            case 0:
                secondFlag = 0;
                break;
            case 1:
                secondFlag = 1;
                break;
            // Any byte other than 0 or 1 collapses to 0; for example, 0x05 gives secondFlag 0.
            default:
                secondFlag = 0;
        }
    }

    public int getSecondFlag() {
        return secondFlag;
    }
}
