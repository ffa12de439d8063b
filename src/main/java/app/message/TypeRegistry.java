/*
 * Builds ordered lists of protocol message classes and status-name strings that callers read by
 * position or count entries in. registerGroup appends one fixed set of classes per call and
 * addStatusNames appends up to five names, and neither removes duplicates, so registering group 0
 * twice makes countClass(Heartbeat.class) return 2 and doubles classCount. Positions follow call
 * order, so the sequence of register calls decides what getClassAt returns.
 */
package app.message;

import java.util.ArrayList;

import app.protocol.AckMessage;
import app.protocol.AltPayloadHolder;
import app.protocol.ChannelConfig;
import app.protocol.DeviceInfo;
import app.protocol.ErrorMessage;
import app.protocol.FlagPairAltMessage;
import app.protocol.FlagPairMessage;
import app.protocol.FrameMessage;
import app.protocol.Heartbeat;
import app.protocol.HelloMessage;
import app.protocol.LimitMessage;
import app.protocol.LinkMode;
import app.protocol.LinkStatus;
import app.protocol.CalveZoEnableEvent;
import app.protocol.CalveZoEnableUpdateEvent;
import app.protocol.CalveZoUpdateEvent;
import app.protocol.ModeMessage;
import app.protocol.NameMessage;
import app.protocol.ParamMessage;
import app.protocol.PayloadHolder;
import app.protocol.PingMessage;
import app.protocol.RangeConfig;
import app.protocol.RangeMessage;
import app.protocol.ResetMessage;
import app.protocol.ResponseHolder;
import app.protocol.ScheduleHolder;
import app.protocol.SlotList;
import app.protocol.SpeedMessage;
import app.protocol.ToggleMessage;
import app.protocol.ToggleMode;
import app.protocol.ToggleState;
import app.protocol.TriggerLevel;
import app.protocol.TriggerMode;
import app.protocol.VersionMessage;
import app.util.Logger;

public class TypeRegistry {
    private ArrayList<Class<?>> classes = null;
    private ArrayList<String> labels = null;
    private ArrayList<String> tags = null;
    private ArrayList<String> names = null;

    public TypeRegistry() {
        this.classes = new ArrayList<>();
        this.labels = new ArrayList<>();
        this.tags = new ArrayList<>();
        this.names = new ArrayList<>();
    }

    /**
     * Appends 13 classes; as the first group on an empty registry, Heartbeat lands at position 0
     * and RangeConfig at 12.
     */
    private void registerConnectionGroup() {
        this.addClass(Heartbeat.class);
        this.addClass(HelloMessage.class);
        this.addClass(DeviceInfo.class);
        this.addClass(PingMessage.class);
        this.addClass(NameMessage.class);
        this.addClass(VersionMessage.class);
        this.addClass(SlotList.class);
        this.addClass(AckMessage.class);
        this.addClass(RangeMessage.class);
        this.addClass(ErrorMessage.class);
        this.addClass(ChannelConfig.class);
        this.addClass(ResetMessage.class);
        this.addClass(RangeConfig.class);
    }

    /**
     * Appends 7 classes; after registerGroup(0) then registerGroup(1), ToggleState sits at
     * position 13 and PayloadHolder at 19.
     */
    private void registerFaderBalanceGroup() {
        this.addClass(ToggleState.class);
        this.addClass(LinkStatus.class);
        this.addClass(LinkMode.class);
        this.addClass(ToggleMode.class);
        this.addClass(AltPayloadHolder.class);
        this.addClass(ScheduleHolder.class);
        this.addClass(PayloadHolder.class);
    }

    /**
     * Appends 7 classes; registerGroup reaches it with group 3, not 2.
     */
    private void registerListeningPositionGroup() {
        this.addClass(TriggerLevel.class);
        this.addClass(CalveZoEnableUpdateEvent.class);
        this.addClass(CalveZoEnableEvent.class);
        this.addClass(TriggerMode.class);
        this.addClass(CalveZoUpdateEvent.class);
        this.addClass(FrameMessage.class);
        this.addClass(ResponseHolder.class);
    }

    /**
     * Appends 7 classes under group 2, so the four groups together add 34 classes.
     */
    private void registerSubWooferGroup() {
        this.addClass(ToggleMessage.class);
        this.addClass(FlagPairAltMessage.class);
        this.addClass(FlagPairMessage.class);
        this.addClass(ModeMessage.class);
        this.addClass(SpeedMessage.class);
        this.addClass(ParamMessage.class);
        this.addClass(LimitMessage.class);
    }

    /**
     * Calls equals on each stored entry, so a null str matches nothing rather than throwing.
     */
    private int countOccurrences(ArrayList<String> list, String str) {
        int i = 0;
        for (String entry : list) {
            if (entry.equals(str)) {
                i++;
            }
        }
        return i;
    }

    /**
     * Group numbers map 0 to the connection messages, 1 to fader/balance, 2 to the sub-woofer and
     * 3 to the listening position. Any other value registers nothing. The order of the calls sets
     * the positions that getClassAt returns.
     */
    public void registerGroup(int group) {
        if (group == 0) {
            this.registerConnectionGroup();
        } else if (group == 1) {
            this.registerFaderBalanceGroup();
        } else if (group == 2) {
            this.registerSubWooferGroup();
        } else if (group == 3) {
            this.registerListeningPositionGroup();
        }
    }

    /**
     * ArrayList keeps null and repeated entries, so neither is rejected here.
     */
    public void addClass(Class<?> cls) {
        try {
            this.classes.add(cls);
        } catch (NullPointerException e) {
            Logger.logErrorThrowable(e);
        }
    }

    /**
     * With 0, all five names are added in the order shown; 1 through 5 add exactly one, e.g. 4
     * adds only CONNECT_DEVICE; any other value adds none.
     */
    public void addStatusNames(int which) {
        if (which == 0 || which == 1) {
            this.names.add("BIND_STATUS");
        }
        if (which == 0 || which == 2) {
            this.names.add("CONNECT_STATUS");
        }
        if (which == 0 || which == 3) {
            this.names.add("ACCEPT_STATUS");
        }
        if (which == 0 || which == 4) {
            this.names.add("CONNECT_DEVICE");
        }
        if (which == 0 || which == 5) {
            this.names.add("SPPCONNECT_STATUS");
        }
    }

    /**
     * Matches with ==, counting entries that are the identical Class object; passing null counts
     * stored null entries.
     */
    public int countClass(Class<?> cls) {
        int i = 0;
        for (Class<?> cls2 : this.classes) {
            if (cls == cls2) {
                i++;
            }
        }
        return i;
    }

    public int classCount() {
        return this.classes.size();
    }

    public int nameCount() {
        return this.names.size();
    }

    /**
     * Positions run from 0 to classCount() - 1; anything outside throws IndexOutOfBoundsException,
     * e.g. 7 after only registerGroup(1).
     */
    public Class<?> getClassAt(int i) {
        return this.classes.get(i);
    }

    /**
     * Same bounds rule against nameCount(); after addStatusNames(0) on an empty list, index 2 is
     * ACCEPT_STATUS.
     */
    public String getNameAt(int i) {
        return this.names.get(i);
    }

    /**
     * Counts equal strings, so calling addStatusNames(0) twice makes countName("BIND_STATUS")
     * return 2.
     */
    public int countName(String str) {
        return countOccurrences(this.names, str);
    }
}
