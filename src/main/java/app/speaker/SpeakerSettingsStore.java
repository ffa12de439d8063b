/*
 * Groups the three per-device setting stores behind one object keyed by unique id. open creates
 * the fader, speaker layout and volume helpers from the held context, and each load, save and
 * delete then goes to one of them. close drops the helpers, so these calls must come between open
 * and close.
 */
package app.speaker;

import android.content.Context;

import app.device2.UniqueId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpeakerSettingsStore {
    private Context context;
    private FaderBalanceDb faderDb;
    private CalveZoDb listeningDb;
    private VolumeDatabase balanceDb;

    public SpeakerSettingsStore(Context context) {
        this.context = context;
    }

    public void deleteAll(UniqueId uniqueId) {
        // Each store removes only its own rows; if one fails, the stores after it keep their rows.
        faderDb.delete(uniqueId);
        listeningDb.delete(uniqueId);
        balanceDb.deleteVolume(uniqueId);
    }

    public void close() {
        this.faderDb = null;
        this.listeningDb = null;
        this.balanceDb = null;
    }

    public FaderBalanceInfo loadFaderBalance(UniqueId uniqueId) {
        return faderDb.load(uniqueId);
    }

    /**
     * Queries all three stores and adds a key for each one that returned data, in the order fader,
     * layout, volume. An id with nothing saved gives an empty list.
     */
    public List<DeviceType> loadSettingTypes(UniqueId uniqueId) {
        List<DeviceType> arrayList = new ArrayList<>();
        if (loadFaderBalance(uniqueId) != null) {
            arrayList.add(new FaderSettingType());
        }
        if (loadCalveZo(uniqueId) != null) {
            arrayList.add(new ListeningSettingType());
        }
        if (loadBalance(uniqueId) != null) {
            arrayList.add(new StatusEvent());
        }
        return arrayList;
    }

    public SpeakerLayout loadCalveZo(UniqueId uniqueId) {
        return listeningDb.load(uniqueId);
    }

    public VolumeSetting loadBalance(UniqueId uniqueId) {
        return balanceDb.readVolume(uniqueId);
    }

    public void open() {
        this.faderDb = new FaderBalanceDb(context);
        this.listeningDb = new CalveZoDb(context);
        this.balanceDb = new VolumeDatabase(context);
    }

    /**
     * Delegates to CalveZoDb's ready flag, which only an upgrade sets.
     */
    public boolean isListeningReady() {
        return listeningDb.isReady();
    }

    public void releaseContext() {
        this.context = null;
    }

    public void saveAll(UniqueId uniqueId, Map<DeviceType, SettingValue> map) {
        // Each key's class picks the store, and the value is cast to that store's type; a key of
        // any other class is skipped.
        for (DeviceType next : map.keySet()) {
            if (next instanceof FaderSettingType) {
                saveFaderBalance(uniqueId, (FaderBalanceInfo) map.get(next));
            } else if (next instanceof ListeningSettingType) {
                saveCalveZo(uniqueId, (SpeakerLayout) map.get(next));
            } else if (next instanceof StatusEvent) {
                saveBalance(uniqueId, (VolumeSetting) map.get(next));
            }
        }
    }

    public void saveFaderBalance(UniqueId uniqueId, FaderBalanceInfo faderBalance) {
        faderDb.save(uniqueId, faderBalance);
    }

    public void saveCalveZo(UniqueId uniqueId, SpeakerLayout speakerLayout) {
        listeningDb.save(uniqueId, speakerLayout);
    }

    public void saveBalance(UniqueId uniqueId, VolumeSetting volumeSetting) {
        this.balanceDb.saveVolume(uniqueId, volumeSetting);
    }
}
