/*
 * Robolectric tests of MessageParser and of how request classes serialise. received wraps a
 * payload in the frame the link service hands over, and parse turns that frame into a BaseMessage.
 * Each parsing test checks the decoded fields and that the message belongs once to the expected
 * TypeRegistry group: ModeCommand, StateCommand, FilterCommand or PresetCommand. For the state,
 * filter and preset groups, the tests also check that the handler routes each reply to its own
 * callback. The last test builds each request and compares its getCommandStream bytes with the
 * expected table, including how multi-byte and negative values are written.
 */
package app.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.command.Command;
import app.device.FilterCommand;
import app.device.FilterListener;
import app.device.ModeCommand;
import app.device.ModeListener;
import app.device.PresetCommand;
import app.device.PresetListener;
import app.device.StateCommand;
import app.message.BaseMessage;
import app.message.MessageHandler;
import app.message.TypeRegistry;

/** Device replies as the link service hands them over, and the requests the program sends. */
@RunWith(RobolectricTestRunner.class)
public class MessageParserTest {

    /** [length, 4 bytes big-endian][command byte][fields][sum8], as SppLinkService passes it on. */
    static byte[] received(int... payload) {
        // The frame is five bytes longer than the payload: four for the length and one for the
        // sum.
        byte[] data = new byte[payload.length + 5];
        // Only the low length byte is set, so this helper cannot frame payloads above 255 bytes.
        data[3] = (byte) payload.length;
        int sum = 0;
        for (int i = 0; i < payload.length; i++) {
            data[4 + i] = (byte) payload[i];
            // Fields are summed as ints, negatives included, and the cast below keeps the low 8
            // bits: payload 0x08, 20, 41 gives length 3 and sum 69, framed as 0,0,0,3,8,20,41,69.
            sum += payload[i];
        }
        data[data.length - 1] = (byte) sum;
        return data;
    }

    static BaseMessage parse(int... payload) {
        // createMessage gives null for frames it cannot turn into a message, as
        // unknownOrShortFramesGiveNoMessage checks.
        return new MessageParser(received(payload)).createMessage();
    }

    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        // The ints are cast so that expected bytes can be written as -3 or 0x50 alike.
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    /** Checks the reply is in the handler's registry group, then hands it to the handler. */
    static void deliver(TypeRegistry registry, MessageHandler handler, Command reply) {
        // Exactly one match in the group is required, so a reply registered twice or not at all
        // fails before dispatch.
        assertEquals(1, registry.countClass(reply.getClass()));
        handler.onEvent(reply);
    }

    @Test
    public void connectRepliesParse() {
        // The version is two bytes, most significant first: 0x10, 0x10 gives 0x1010; then come
        // level 3 and a name of length 4.
        DeviceInfo info = (DeviceInfo) parse(0x02, 0x10, 0x10, 3, 4, 'U', 'I', 'D', '1');
        assertEquals(0x1010, info.getVersion());
        assertEquals(3, info.getLevel());
        assertEquals("UID1", info.getName());

        // A length byte followed by that many characters.
        NameMessage name = (NameMessage) parse(0x04, 5, 'X', '-', '1', '0', '0');
        assertEquals("X-100", name.getText());

        SlotList slots = (SlotList) parse(0x06, 3, 1, 2, 3);
        assertArrayEquals(new int[] {1, 2, 3}, slots.getSlots());

        RangeMessage range = (RangeMessage) parse(0x08, 20, 41);
        assertEquals(20, range.getFirstValue());
        assertEquals(41, range.getSecondValue());

        // -10 is written as a byte and read back signed.
        ChannelConfig channel = (ChannelConfig) parse(0x0A, 1, -10, 10, 2);
        assertEquals(1, channel.getMode());
        assertEquals(-10, channel.getSecondary());
        assertEquals(10, channel.getPrimary());
        assertEquals(2, channel.getTertiary());

        RangeConfig position = (RangeConfig) parse(0x0C, 1, 0, 0, 0, 100, 0, 5, 2, 0, 0, 0x01, 0x2C, 0, 10);
        assertEquals(1, position.getMode());
        assertEquals(100, position.getMaxValue());
        assertEquals(5, position.getPeriod());
        assertEquals(RangeConfig.ADDITIVE, position.getKind());
        // Two bytes, big-endian: 0x01, 0x2C is 1*256 + 44 = 300.
        assertEquals(300, position.getStopValue());
        assertEquals(10, position.getStepValue());

        List<String> seen = new ArrayList<>();
        TypeRegistry connect = new ModeCommand();
        // parse(0x00) gives a seventh reply with no fields, and all seven must belong to
        // ModeCommand's group exactly once.
        for (BaseMessage reply : new BaseMessage[] {parse(0x00), info, name, slots, range, channel, position}) {
            assertEquals(1, connect.countClass(reply.getClass()));
            seen.add(reply.getClass().getSimpleName());
        }
        assertEquals(7, seen.size());
    }

    @Test
    public void faderBalanceRepliesReachModeListener() {
        List<String> calls = new ArrayList<>();
        ModeListener listener = new ModeListener() {
            // Each override records its own label, so the list shows which callback each reply
            // reached.
            @Override public void onNotice(LinkStatus status) { calls.add("status " + status.getEnabled()); }
            @Override public void onQuery(LinkMode mode) { calls.add("notify status " + mode.getEnabled()); }
            @Override public void onReport(AltPayloadHolder holder) {
                AltPayloadHolder.AltOffsets v = (AltPayloadHolder.AltOffsets) holder.getPayload();
                calls.add("param " + v.getX() + "," + v.getY());
            }
            @Override public void onStatusEvent(PayloadHolder holder) {
                PayloadHolder.Offsets v = (PayloadHolder.Offsets) holder.getPayload();
                calls.add("notify param " + v.getX() + "," + v.getY());
            }
        };
        TypeRegistry registry = new StateCommand();
        deliver(registry, listener, parse(0x31, 1, 1));
        deliver(registry, listener, parse(0x32, 1, 0));
        // After the type byte 1 come x and then y as signed bytes: -5 and 7.
        deliver(registry, listener, parse(0x34, 1, -5, 7));
        deliver(registry, listener, parse(0x36, 1, 3, -2));
        assertEquals(List.of("status 1", "notify status 0", "param -5,7", "notify param 3,-2"), calls);
    }

    @Test
    public void subWooferRepliesReachFilterListener() {
        List<String> calls = new ArrayList<>();
        FilterListener listener = new FilterListener() {
            @Override public void onFlagPairAlt(FlagPairAltMessage m) { calls.add("status " + m.getSecondFlag()); }
            @Override public void onFlagPair(FlagPairMessage m) { calls.add("notify status " + m.getSecondFlag()); }
            @Override public void onSpeed(SpeedMessage m) { calls.add("param " + m.getValue() + "," + m.getFlag()); }
            @Override public void onLimit(LimitMessage m) { calls.add("notify param " + m.getValue() + "," + m.getFlag()); }
        };
        TypeRegistry registry = new FilterCommand();
        deliver(registry, listener, parse(0x41, 1, 1));
        deliver(registry, listener, parse(0x42, 1, 0));
        // The value -3 comes first, then flag 1.
        deliver(registry, listener, parse(0x44, 1, -3, 1));
        deliver(registry, listener, parse(0x46, 1, 6, 0));
        assertEquals(List.of("status 1", "notify status 0", "param -3,1", "notify param 6,0"), calls);
    }

    @Test
    public void listeningPositionRepliesReachPresetListener() {
        List<String> calls = new ArrayList<>();
        PresetListener listener = new PresetListener() {
            @Override public void onCalveZoEnableUpdate(CalveZoEnableUpdateEvent e) { calls.add("status " + e.getType() + "," + e.getStatus()); }
            @Override public void onCalveZoEnable(CalveZoEnableEvent e) { calls.add("notify status " + e.getType() + "," + e.getStatus()); }
            @Override public void onCalveZoUpdate(CalveZoUpdateEvent e) {
                ResponseHolder.SimpleResponse body = (ResponseHolder.SimpleResponse) e.getBody();
                calls.add("param " + body.getMode() + ":" + body.getFirstValue() + "," + body.getSecondValue()
                        + "," + body.getThirdValue() + "," + body.getFourthValue());
            }
            @Override public void onResponse(ResponseHolder h) {
                ResponseHolder.ComplexResponse body = (ResponseHolder.ComplexResponse) h.getBody();
                calls.add("notify param " + body.getKind() + ":" + body.getValue());
            }
        };
        TypeRegistry registry = new PresetCommand();
        deliver(registry, listener, parse(0x51, 2, 1));
        deliver(registry, listener, parse(0x52, 1, 0));
        // Mode 3, then four two-byte values, most significant first: 0,16 is 16; 0,17 is 17; 1,0
        // is 256; 0,2 is 2.
        deliver(registry, listener, parse(0x54, 1, 3, 0, 16, 0, 17, 1, 0, 0, 2));
        // Kind 4, then 0x01, 0x23 read as 0x0123 = 291.
        deliver(registry, listener, parse(0x56, 2, 4, 0x01, 0x23));
        assertEquals(List.of("status 2,1", "notify status 1,0", "param 3:16,17,256,2", "notify param 4:291"), calls);
    }

    @Test
    public void unknownOrShortFramesGiveNoMessage() {
        // 0x20 yields no message, and three bytes are shorter than the four-byte length field, so
        // both give null.
        assertNull(parse(0x20, 1, 2));
        assertNull(new MessageParser(new byte[] {0, 0, 0}).createMessage());
    }

    @Test
    public void requestsSerialiseToTheTableBytes() {
        // Requests without fields serialise to their command byte alone, with no length or sum
        // around it.
        assertArrayEquals(bytes(0x01), new HelloMessage().getCommandStream().toByteArray());
        assertArrayEquals(bytes(0x03), new PingMessage().getCommandStream().toByteArray());
        assertArrayEquals(bytes(0x05), new VersionMessage().getCommandStream().toByteArray());
        assertArrayEquals(bytes(0x07), new AckMessage().getCommandStream().toByteArray());
        assertArrayEquals(bytes(0x09), new ErrorMessage().getCommandStream().toByteArray());
        assertArrayEquals(bytes(0x0B), new ResetMessage().getCommandStream().toByteArray());

        ToggleState faderStatus = new ToggleState();
        faderStatus.setType(1);
        assertArrayEquals(bytes(0x30, 1), faderStatus.getCommandStream().toByteArray());
        ToggleMode faderParam = new ToggleMode();
        faderParam.setType(1);
        assertArrayEquals(bytes(0x33, 1), faderParam.getCommandStream().toByteArray());
        ScheduleHolder faderSet = new ScheduleHolder();
        ScheduleHolder.ScheduleOffsets values = faderSet.new ScheduleOffsets();
        values.setX(-3);
        values.setY(4);
        faderSet.setPayload(values);
        // Type 1, then x and y as signed bytes; -3 is stored as 0xFD.
        assertArrayEquals(bytes(0x35, 1, -3, 4), faderSet.getCommandStream().toByteArray());

        ToggleMessage subStatus = new ToggleMessage();
        subStatus.setMode(1);
        assertArrayEquals(bytes(0x40, 1), subStatus.getCommandStream().toByteArray());
        ModeMessage subParam = new ModeMessage();
        subParam.setMode(1);
        assertArrayEquals(bytes(0x43, 1), subParam.getCommandStream().toByteArray());
        ParamMessage subSet = new ParamMessage();
        subSet.setState(1);
        subSet.setValue(-6);
        subSet.setFlag(1);
        // After the command byte come the state, the value and the flag, in that order.
        assertArrayEquals(bytes(0x45, 1, -6, 1), subSet.getCommandStream().toByteArray());

        TriggerLevel positionStatus = new TriggerLevel();
        positionStatus.setLevel(0);
        assertArrayEquals(bytes(0x50, 0), positionStatus.getCommandStream().toByteArray());
        TriggerMode positionParam = new TriggerMode();
        positionParam.setMode(2);
        assertArrayEquals(bytes(0x53, 2), positionParam.getCommandStream().toByteArray());

        FrameMessage levels = new FrameMessage();
        FrameMessage.FourValueBody four = levels.new FourValueBody();
        four.setMode(5);
        four.setFirstValue(1);
        four.setSecondValue(2);
        four.setThirdValue(0x103);
        four.setFourthValue(4);
        levels.setPayload(four);
        // Type 1 and mode 5, then each of the four values as two bytes: 0x103 becomes 1, 3.
        assertArrayEquals(bytes(0x55, 1, 5, 0, 1, 0, 2, 1, 3, 0, 4), levels.getCommandStream().toByteArray());
        FrameMessage preset = new FrameMessage();
        // Same command 0x55 with a different body: the type byte becomes 0x11 and only the mode
        // follows.
        FrameMessage.ModeBody mode = preset.new ModeCodeBody();
        mode.setMode(3);
        preset.setPayload(mode);
        assertArrayEquals(bytes(0x55, 0x11, 3), preset.getCommandStream().toByteArray());
        FrameMessage distance = new FrameMessage();
        FrameMessage.LevelBody level = distance.new LevelBody();
        level.setMode(4);
        level.setLevel(0x150);
        distance.setPayload(level);
        // Type 2 and mode 4, then 0x150 written as 1, 0x50.
        assertArrayEquals(bytes(0x55, 2, 4, 1, 0x50), distance.getCommandStream().toByteArray());
        // HelloMessage is a Command, the same type that deliver hands to handlers.
        assertTrue(new HelloMessage() instanceof Command);
    }
}
