/*
 * Turns one raw frame into a message object. The constructor copies the bytes into a buffer.
 * createMessage then asks readType to map the type byte at index 4 to a position in
 * MESSAGE_CLASSES, instantiates that class through its no-argument constructor, and hands the full
 * byte array to its parse. Each message class here sets messageType to its own position in this
 * list: FrameMessage, for example, is entry 32, while its wire byte is 85.
 */
package app.protocol;

import app.message.BaseMessage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MessageParser {
    /**
     * Entries are added in order from 0 to 33, so each add index equals the list position. With 34
     * entries, the value 35 that readType returns for unknown types is out of range.
     */
    private static final ArrayList<Class<?>> MESSAGE_CLASSES = new ArrayList<>();

    static {
        MESSAGE_CLASSES.add(0, Heartbeat.class);
        MESSAGE_CLASSES.add(1, HelloMessage.class);
        MESSAGE_CLASSES.add(2, DeviceInfo.class);
        MESSAGE_CLASSES.add(3, PingMessage.class);
        MESSAGE_CLASSES.add(4, NameMessage.class);
        MESSAGE_CLASSES.add(5, VersionMessage.class);
        MESSAGE_CLASSES.add(6, SlotList.class);
        MESSAGE_CLASSES.add(7, AckMessage.class);
        MESSAGE_CLASSES.add(8, RangeMessage.class);
        MESSAGE_CLASSES.add(9, ErrorMessage.class);
        MESSAGE_CLASSES.add(10, ChannelConfig.class);
        MESSAGE_CLASSES.add(11, ResetMessage.class);
        MESSAGE_CLASSES.add(12, RangeConfig.class);
        MESSAGE_CLASSES.add(13, ToggleState.class);
        MESSAGE_CLASSES.add(14, LinkStatus.class);
        MESSAGE_CLASSES.add(15, LinkMode.class);
        MESSAGE_CLASSES.add(16, ToggleMode.class);
        MESSAGE_CLASSES.add(17, AltPayloadHolder.class);
        MESSAGE_CLASSES.add(18, ScheduleHolder.class);
        MESSAGE_CLASSES.add(19, PayloadHolder.class);
        MESSAGE_CLASSES.add(20, ToggleMessage.class);
        MESSAGE_CLASSES.add(21, FlagPairAltMessage.class);
        MESSAGE_CLASSES.add(22, FlagPairMessage.class);
        MESSAGE_CLASSES.add(23, ModeMessage.class);
        MESSAGE_CLASSES.add(24, SpeedMessage.class);
        MESSAGE_CLASSES.add(25, ParamMessage.class);
        MESSAGE_CLASSES.add(26, LimitMessage.class);
        MESSAGE_CLASSES.add(27, TriggerLevel.class);
        MESSAGE_CLASSES.add(28, CalveZoEnableUpdateEvent.class);
        MESSAGE_CLASSES.add(29, CalveZoEnableEvent.class);
        MESSAGE_CLASSES.add(30, TriggerMode.class);
        MESSAGE_CLASSES.add(31, CalveZoUpdateEvent.class);
        MESSAGE_CLASSES.add(32, FrameMessage.class);
        MESSAGE_CLASSES.add(33, ResponseHolder.class);
    }

    private ByteArrayOutputStream buffer = null;

    public MessageParser(byte[] msgBytes) {
        load(msgBytes);
    }

    /**
     * Copies the input byte by byte. createMessage and readType each call toByteArray, so each
     * works on a fresh copy of the same content.
     */
    private void load(byte[] msgBytes) {
        this.buffer = new ByteArrayOutputStream();
        for (byte value : msgBytes) {
            this.buffer.write(value);
        }
    }

    /**
     * Returns null in four cases: the array is too short for index 4 or for what parse reads, the
     * type byte is unknown, or the class cannot be instantiated. All index errors share one
     * IndexOutOfBoundsException handler, which also catches ArrayIndexOutOfBoundsException.
     */
    public BaseMessage createMessage() {
        byte[] data = this.buffer.toByteArray();

        try {
            int index = readType();
            // An unknown type yields 35, and get(35) throws IndexOutOfBoundsException, which is
            // what turns that case into null.
            Class<?> clazz = MESSAGE_CLASSES.get(index);

            if (clazz == null) {
                return null;

            }

            try {
                // Needs a public no-argument constructor. The cast assumes every listed class
                // extends BaseMessage; a ClassCastException would not be caught here.
                BaseMessage message = (BaseMessage) clazz.newInstance();
                message.parse(data);
                return message;
            } catch (InstantiationException | IllegalAccessException e) {
                // 实例化失败, 返回null
                return null;
            }

        } catch (IndexOutOfBoundsException e) {
            return null;

        }

    }


    // Maps the type byte at offset 4 to an index into MESSAGE_CLASSES; 35 means unknown
    public int readType() {

        byte[] data = this.buffer.toByteArray();

        // Wire bytes fall into four ranges: 0 to 12 map to themselves, 48 to 54 map to 13 to 19,
        // 64 to 70 map to 20 to 26, and 80 to 86 map to 27 to 33. For example, byte 66 gives 22,
        // FlagPairMessage. The byte is signed, so values from 0x80 up are negative and give 35.
        switch (data[4]) {

            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            case 3:
                return 3;

            case 4:
                return 4;

            case 5:
                return 5;

            case 6:
                return 6;

            case 7:
                return 7;

            case 8:
                return 8;

            case 9:
                return 9;

            case 10:
                return 10;

            case 11:
                return 11;

            case 12:
                return 12;

            case 48:
                return 13;

            case 49:
                return 14;

            case 50:
                return 15;

            case 51:
                return 16;

            case 52:
                return 17;

            case 53:
                return 18;

            case 54:
                return 19;

            case 64:
                return 20;

            case 65:
                return 21;

            case 66:
                return 22;

            case 67:
                return 23;

            case 68:
                return 24;

            case 69:
                return 25;

            case 70:
                return 26;
            case 80:
                return 27;

            case 81:
                return 28;

            case 82:
                return 29;

            case 83:
                return 30;

            case 84:
                return 31;

            case 85:
                return 32;

            case 86:
                return 33;


        }

        return 35;

    }
}
