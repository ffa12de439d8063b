/*
 * Message with type index 32 whose body is one of three inner encodings, picked by the byte at
 * index 5: 1 for FourValueBody, 2 for LevelBody, 17 for ModeCodeBody. parse builds the matching
 * body from the raw array and stores it as the payload. serialize delegates entirely to
 * payload.encode(), so each body writes the outer header itself, then its own type byte, then its
 * fields. The bodies are inner classes, not static ones: they read the outer messageType and type
 * bytes, and they must be created through a FrameMessage instance, for example frame.new
 * LevelBody(), before being passed to setPayload.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;

public class FrameMessage extends BaseMessage {
    /**
     * Body type bytes written right after the header; they match the values parse switches on at
     * index 5.
     */
    private final byte modeBodyType;
    private final byte levelBodyType;
    private final byte modeCodeBodyType;
    /**
     * Null until parse recognizes a body type or setPayload is called, and serialize depends on
     * it.
     */
    private FrameBody payload;

    public FrameMessage() {
        modeBodyType = 1;
        levelBodyType = 2;
        modeCodeBodyType = 17;
        payload = null;
        messageType = 32;
    }

    @Override
    public ByteArrayOutputStream serialize() {
        // A null payload, or any NullPointerException thrown inside encode, yields null rather
        // than a stream, so callers must check the result.
        try {
            return payload.encode();

        } catch (NullPointerException e) {

            return null;

        }

    }

    @Override
    public void parse(byte[] data) {

        switch (data[5]) {

            case 1:

                this.payload = new FourValueBody(data);

                return;

            case 2:

                this.payload = new LevelBody(data);

                return;

            case 17:

                this.payload = new ModeCodeBody(data);

                return;

            // Any other body type leaves payload as it was, which after construction is null, so
            // serialize then returns null.
            default:

        }

    }

    public void setPayload(FrameBody payload) {

        this.payload = payload;

    }

    /**
     * Body type 17. The mode comes from ModeBody's parsing of index 6 (0 to 5), and encode writes
     * the header, type byte 17, then the mode byte.
     */
    public class ModeCodeBody extends ModeBody {
        public ModeCodeBody() {
            super();
        }

        public ModeCodeBody(byte[] data) {
            super(data);
        }

        @Override
        ByteArrayOutputStream encode() {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            buffer.write(header(messageType));

            buffer.write(FrameMessage.this.modeCodeBodyType);

            // 根据mode写入不同的值
            switch (mode) {
                case 0:
                    buffer.write(0);
                    break;
                case 1:
                    buffer.write(1);
                    break;
                case 2:
                    buffer.write(2);
                    break;
                case 3:
                    buffer.write(3);
                    break;
                case 4:
                    buffer.write(4);
                    break;
                case 5:
                    buffer.write(5);
                    break;
                // Modes outside 0 to 5, which can only arrive through setMode, are sent as 0.
                default:
                    buffer.write(0);
                    break;
            }

            return buffer;
        }
    }

    /**
     * Body type 2, holding a mode and, for mode 4 only, a 16-bit level. It extends FrameBody
     * directly and keeps its own mode field, separate from ModeBody's.
     */
    public class LevelBody extends FrameBody {
        private final int modeIndex;
        private final byte modeZero;
        private final byte modeOne;
        private final byte modeTwo;
        private final byte modeThree;
        private final byte modeFour;
        /**
         * Defaults to 0 and is set only by setLevel; parsing never reads it.
         */
        private int level;
        private int mode;

        public LevelBody() {
            this.modeIndex = 6;
            this.modeZero = 0;
            this.modeOne = 1;
            this.modeTwo = 2;
            this.modeThree = 3;
            this.modeFour = 4;
            this.mode = 0;
        }

        public LevelBody(byte[] data) {
            this.modeIndex = 6;
            this.modeZero = 0;
            this.modeOne = 1;
            this.modeTwo = 2;
            this.modeThree = 3;
            this.modeFour = 4;
            // Only bytes 1 to 3 keep their value; 0, 4 and anything else become mode 0, so a
            // parsed LevelBody never re-encodes a level.
            byte modeByte = data[6];
            if (modeByte != 0) {
                if (modeByte == 1) {
                    this.mode = 1;
                    return;
                }

                if (modeByte == 2) {
                    this.mode = 2;
                    return;
                }

                if (modeByte == 3) {
                    this.mode = 3;
                    return;
                }
            }

            this.mode = 0;
        }

        @Override
        ByteArrayOutputStream encode() {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(header(messageType));
            output.write(FrameMessage.this.levelBodyType);
            int currentMode = this.mode;
            if (currentMode != 0) {
                if (currentMode == 1) {
                    output.write(1);
                } else if (currentMode == 2) {
                    output.write(2);
                } else if (currentMode == 3) {
                    output.write(3);
                } else if (currentMode == 4) {
                    output.write(4);
                    output.write((this.level & '\uff00') >> 8);
                    output.write(this.level & 255);
                } else {
                    output.write(0);
                }
            } else {
                output.write(0);
            }

            return output;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    /**
     * Body type 1: a ModeBody mode (0 to 5, from index 6) followed by four 16-bit values read from
     * the index pairs 7-8, 9-10, 11-12 and 13-14.
     */
    public class FourValueBody extends ModeBody {
        private int firstValue;
        private int secondValue;
        private int thirdValue;
        private int fourthValue;

        /**
         * Relies on the implicit ModeBody() call, which sets mode to 0.
         */
        public FourValueBody() {
            this.firstValue = 0;
            this.secondValue = 0;
            this.thirdValue = 0;
            this.fourthValue = 0;
        }

        public FourValueBody(byte[] data) {
            super(data);
            this.firstValue = readUInt16(data[7], data[8]);
            this.secondValue = readUInt16(data[9], data[10]);
            this.thirdValue = readUInt16(data[11], data[12]);
            this.fourthValue = readUInt16(data[13], data[14]);
        }

        @Override
        ByteArrayOutputStream encode() {
            // Layout: header, type byte 1, a mode byte (0 for any mode outside 1 to 5), then each
            // value as a high byte followed by a low byte. For example, firstValue 0x1234 writes
            // 0x12, 0x34. Only the low 16 bits of each value are sent.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(header(messageType));
            output.write(FrameMessage.this.modeBodyType);
            // 设置模式
            switch (this.mode) {
                case 1:
                    output.write(1);
                    break;
                case 2:
                    output.write(2);
                    break;
                case 3:
                    output.write(3);
                    break;
                case 4:
                    output.write(4);
                    break;
                case 5:
                    output.write(5);
                    break;
                default:
                    output.write(0);
            }

            // 设置第一个值
            output.write((this.firstValue & 65280) >> 8);
            output.write(this.firstValue & 255);

            // 设置第二个值
            output.write((this.secondValue & 65280) >> 8);
            output.write(this.secondValue & 255);

            // 设置第三个值
            output.write((this.thirdValue & 65280) >> 8);
            output.write(this.thirdValue & 255);

            // 设置第四个值
            output.write((this.fourthValue & 65280) >> 8);
            output.write(this.fourthValue & 255);

            return output;
        }

        public void setFirstValue(int value) {
            this.firstValue = value;
        }

        public void setSecondValue(int value) {
            this.secondValue = value;
        }

        public void setThirdValue(int value) {
            this.thirdValue = value;
        }

        public void setFourthValue(int value) {
            this.fourthValue = value;
        }
    }

    /**
     * Base for the two bodies whose mode ranges over 0 to 5, parsed from index 6. Its constants
     * name the byte positions 6 to 14 and the mode values 0 to 5.
     */
    public class ModeBody extends FrameBody {
        final int modeIndex;
        final int valueIndex1;
        final int valueIndex2;
        final int valueIndex3;
        final int valueIndex4;
        final int valueIndex5;
        final int valueIndex6;
        final int valueIndex7;
        final int valueIndex8;
        final byte modeZero;
        final byte modeOne;
        final byte modeTwo;
        final byte modeThree;
        final byte modeFour;
        final byte modeFive;
        /**
         * Package-private, so subclass encode methods read it directly. setMode accepts any int,
         * and the encoders fall back to 0 for out-of-range values.
         */
        int mode;

        public ModeBody() {
            this.modeIndex = 6;
            this.valueIndex1 = 7;
            this.valueIndex2 = 8;
            this.valueIndex3 = 9;
            this.valueIndex4 = 10;
            this.valueIndex5 = 11;
            this.valueIndex6 = 12;
            this.valueIndex7 = 13;
            this.valueIndex8 = 14;
            this.modeZero = 0;
            this.modeOne = 1;
            this.modeTwo = 2;
            this.modeThree = 3;
            this.modeFour = 4;
            this.modeFive = 5;
            this.mode = 0;
        }

        public ModeBody(byte[] data) {
            this.modeIndex = 6;
            this.valueIndex1 = 7;
            this.valueIndex2 = 8;
            this.valueIndex3 = 9;
            this.valueIndex4 = 10;
            this.valueIndex5 = 11;
            this.valueIndex6 = 12;
            this.valueIndex7 = 13;
            this.valueIndex8 = 14;
            this.modeZero = 0;
            this.modeOne = 1;
            this.modeTwo = 2;
            this.modeThree = 3;
            this.modeFour = 4;
            this.modeFive = 5;
            // Bytes 1 to 5 keep their value; 0 and any other byte give mode 0.
            byte modeByte = data[6];
            if (modeByte != 0) {
                if (modeByte == 1) {
                    this.mode = 1;
                    return;
                }

                if (modeByte == 2) {
                    this.mode = 2;
                    return;
                }

                if (modeByte == 3) {
                    this.mode = 3;
                    return;
                }

                if (modeByte == 4) {
                    this.mode = 4;
                    return;
                }

                if (modeByte == 5) {
                    this.mode = 5;
                    return;
                }
            }

            this.mode = 0;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * FourValueBody and ModeCodeBody override this. Encoding a plain ModeBody throws
         * AbstractMethodError, which serialize does not catch.
         */
        ByteArrayOutputStream encode() {
            throw new AbstractMethodError();
        }
    }

    /**
     * Common type for payloads: encode must return the complete frame, header included. The byte[]
     * constructor does nothing; the bodies here do their parsing in their own constructors.
     */
    public abstract class FrameBody {
        public FrameBody() {
        }

        public FrameBody(byte[] data) {
        }

        abstract ByteArrayOutputStream encode();
    }
}
