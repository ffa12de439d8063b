package app.device3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.Loopers.runUntil;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device2.UniqueId;
import app.fader.FaderBalanceListener;
import app.fader.FaderBalanceManager;
import app.speaker.FilterState;
import app.speaker.SpeakerPosition;
import app.volume.BalanceController;
import app.volume.BalanceListener;
import com.draratro.songpal.ev.app.information.FaderBalanceContentProvider;
import support.DeviceLink;

/** What the device reports is stored and reaches the managers; what they apply reaches the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInformationTest {
    private DeviceLink link;
    private UniqueId id;

    @Before
    public void connect() {
        link = new DeviceLink();
        id = new UniqueId(link.device.uniqueId);
    }

    @After
    public void close() {
        link.close();
    }

    @Test
    public void reportedValuesAreStoredAndReachTheManagers() {
        List<FaderBalance> faderSeen = new ArrayList<>();
        // Only onInfoChanged records anything; the state and load callbacks are ignored here.
        FaderBalanceManager fader = FaderBalanceManager.create(link.app);
        fader.startObserving(id);
        fader.addListener(new FaderBalanceListener() {
            @Override public void onInfoChanged(FaderBalance message) { faderSeen.add(message); }
            @Override public void onStateChanged(EnableMessage message) { }
            @Override public void onLoaded(EnableMessage message) { }
        });
        List<FilterConfig> volumeSeen = new ArrayList<>();
        BalanceController volume = BalanceController.create(link.app);
        volume.startObserving(id);
        volume.addListener(new BalanceListener() {
            @Override public void onInfoChanged(FilterConfig config) { volumeSeen.add(config); }
            @Override public void onStateChanged(EnableMessage message) { }
            @Override public void onLoaded(EnableMessage message) { }
        });

        link.device.notifyFaderBalance(4, -3);
        link.device.notifySubWooferVolume(-6, true);
        // Both notifications arrive asynchronously; runUntil drives the loopers until each list
        // has an entry, and the last entry is read in case more than one arrived.
        runUntil(() -> !faderSeen.isEmpty() && !volumeSeen.isEmpty());
        FaderBalance last = faderSeen.get(faderSeen.size() - 1);
        assertEquals(4, last.getFader());
        assertEquals(-3, last.getBalance());
        FilterConfig config = volumeSeen.get(volumeSeen.size() - 1);
        assertEquals(-6, config.getValue());
        // true as the second notification argument shows up as isMuted on the delivered config.
        assertTrue(config.isMuted());
        fader.stopObserving();
        volume.stopObserving();
    }

    @Test
    public void appliedValuesReachTheDeviceAsSets() {
        FaderBalanceManager fader = FaderBalanceManager.create(link.app);
        fader.startObserving(id);
        FaderBalance value = new FaderBalance();
        value.setFader(-7);
        value.setBalance(2);
        fader.updateInfo(value);
        BalanceController volume = BalanceController.create(link.app);
        volume.startObserving(id);
        FilterConfig config = new FilterConfig();
        config.setValue(5);
        volume.updateInfo(config);
        runUntil(() -> link.device.fader == -7 && link.device.balance == 2 && link.device.subWooferVolume == 5);
        assertFalse(link.device.subWooferAttenuation);
        // Each handled request is an int array led by its command byte; 0x35 and 0x45 are the
        // first bytes that the fader/balance and sub-woofer set requests encode in
        // MessageParserTest.
        assertTrue(link.device.requestsHandled.stream().anyMatch(p -> p[0] == 0x35));
        assertTrue(link.device.requestsHandled.stream().anyMatch(p -> p[0] == 0x45));
        fader.stopObserving();
        volume.stopObserving();
    }

    @Test
    public void undoSnapshotIsSavedAndReadBack() {
        DeviceInformationManager store = new DeviceInformationManager(link.app);
        store.attach(id);
        DeviceSettings settings = new DeviceSettings(true, true);
        settings.setPosition(new GainState(new SpeakerPosition(3)));
        settings.setPositionDetail(new EqualizerState(10, 20, 30, 40));
        settings.setSubWoofer(new SubWooferPreset(new FilterState(4, 120)));
        // Position, position detail and sub-woofer are saved together as one snapshot under the id
        // given to attach.
        store.saveDeviceSettings(settings);

        DeviceSettings back = store.getDeviceSettings();
        assertEquals(3, back.getPosition().getMode().getId());
        EqualizerState levels = back.getPositionDetail();
        assertArrayEquals(new int[] {10, 20, 30, 40}, new int[] {levels.getFrontLeft(), levels.getFrontRight(),
                levels.getRearLeft(), levels.getRearRight()});
        assertEquals(4, back.getSubWoofer().getFilter().getPreset());
        assertEquals(120, back.getSubWoofer().getFilter().getLevel());
        // After delete, reading the snapshot gives null rather than an empty settings object.
        store.deleteDeviceSettings(id);
        assertNull(store.getDeviceSettings());
        store.dispose();
    }

    @Test
    public void providerKeepsOneRowPerDeviceAndTellsTheUriWritten() {
        ContentResolver resolver = link.app.getContentResolver();
        List<Uri> changed = new ArrayList<>();
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override public void onChange(boolean selfChange, Uri uri) { changed.add(uri); }
        };
        // Passing true also delivers notices for uris under statusUri, and the observer records
        // every uri it is told about.
        resolver.registerContentObserver(FaderBalanceContentProvider.statusUri, true, observer);

        ContentValues values = new ContentValues();
        values.put("unique_id", "dev-1");
        values.put("fader_value", 5);
        values.put("balance_value", -1);
        resolver.insert(FaderBalanceContentProvider.informationUri, values);
        // A second insert with the same unique_id gives null, so the provider keeps one row per
        // device.
        assertNull(resolver.insert(FaderBalanceContentProvider.informationUri, values));
        ContentValues status = new ContentValues();
        status.put("status", 1);
        resolver.update(FaderBalanceContentProvider.statusUri, status, "unique_id=?", new String[] {"dev-1"});
        runUntil(() -> !changed.isEmpty());
        // Exactly one notice arrived, and it names statusUri itself.
        assertEquals(List.of(FaderBalanceContentProvider.statusUri), changed);

        // The row written through informationUri also carries the status set through statusUri, so
        // both uris address the same row.
        try (Cursor c = resolver.query(FaderBalanceContentProvider.informationUri, null, "unique_id=?",
                new String[] {"dev-1"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(5, c.getInt(c.getColumnIndexOrThrow("fader_value")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("status")));
        }
        resolver.unregisterContentObserver(observer);
    }
}
