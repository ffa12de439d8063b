/*
 * Drives EvPluginMainActivity end to end through a PluginRun, which supplies the simulated host,
 * device, application and activity controller; setUp creates a fresh run for each test and
 * tearDown closes it. Each test starts the activity and spins the main looper with runUntil until
 * a condition holds. It then checks the tabs, the progress view, the stored device data, a dialog,
 * or the requests the simulated device handled. Timeout tests advance the looper clock to one
 * second short of a limit and then past it, so the dialog must be absent first and present after.
 * Every dialog test ends in confirmCloses, so pressing OK must finish the activity.
 */
package com.draratro.songpal.ev.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.calvezo.CalveZoFragment;
import app.calvezo.FaderBalanceFragment;
import app.device2.UniqueId;
import app.speaker.SpeakerSettingsStore;
import app.device2.DeviceInfoRepository;
import com.draratro.songpal.ev.R;
import com.draratro.songpal.ev.linkservice.SppLinkService;
import support.PluginRun;

/** The plug-in from its start: connection through the host app, handshake, tabs, failures. */
@RunWith(RobolectricTestRunner.class)
public class EvPluginMainActivityTest {
    /**
     * Shared by every helper and test; its controller drives the lifecycle of the activity that
     * run.start returned.
     */
    private PluginRun run;

    @Before
    public void setUp() {
        run = new PluginRun();
    }

    @After
    public void tearDown() {
        // Releases what the run set up, so the next test starts again from a new PluginRun.
        run.close();
    }

    private static TabHost tabs(EvPluginMainActivity activity) {
        return activity.findViewById(android.R.id.tabhost);
    }

    private static boolean hasTabs(EvPluginMainActivity activity) {
        // The tabs count as built once a spec tagged fad_bal exists; tests that also need
        // listening_position check it separately.
        return shadowOf(tabs(activity)).getSpecByTag("fad_bal") != null;
    }

    private static View progress(EvPluginMainActivity activity) {
        return activity.findViewById(R.id.initialprogress);
    }

    /**
     * Returns null until the activity has added a fragment under that tag, which lets callers poll
     * it inside runUntil.
     */
    private DialogFragment dialog(EvPluginMainActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Shows the dialog under the tag, presses its OK and checks the activity finishes. */
    private void confirmCloses(EvPluginMainActivity activity, String tag) {
        // The dialog appears only after pending looper work, so it is polled for. The cast below
        // assumes a platform AlertDialog.
        run.runUntil(() -> dialog(activity, tag) != null);
        Dialog shown = dialog(activity, tag).getDialog();
        ((android.app.AlertDialog) shown).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the click's handler run before isFinishing is read.
        run.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstConnectionShowsProgressThenATabForEachContent() {
        EvPluginMainActivity activity = run.start();
        // A one-element array lets the lambda record whether progress was visible at any poll,
        // because the view is hidden again by the time the tabs exist.
        boolean[] progressShown = {false};
        run.runUntil(() -> {
            progressShown[0] |= progress(activity).getVisibility() == View.VISIBLE;
            return hasTabs(activity);
        });
        assertTrue(progressShown[0]);
        assertNotNull(shadowOf(tabs(activity)).getSpecByTag("listening_position"));
        assertTrue(progress(activity).getVisibility() != View.VISIBLE);
        UniqueId id = new UniqueId(run.device.uniqueId);
        // The handshake must have stored the device under its unique id with model type HU-1.
        assertEquals("HU-1", new DeviceInfoRepository(run.app).findByUniqueId(id).getModelType().getName());
        SpeakerSettingsStore store = new SpeakerSettingsStore(run.app);
        store.open();
        // The capability data must be persisted: three setting types, and a fader whose step total
        // is 15.
        assertEquals(3, store.loadSettingTypes(id).size());
        assertEquals(15, store.loadFaderBalance(id).getFaderStep().getTotalStep());
        store.close();
    }

    @Test
    public void nextStartReusesTheStoredCapabilities() {
        EvPluginMainActivity first = run.start();
        run.runUntil(() -> hasTabs(first));
        // The first activity is torn down completely, so the second start can only use what the
        // first one stored.
        run.controller.pause().stop().destroy();
        // Requests counted up to here belong to the first start; only later ones are inspected
        // below.
        int requests = run.device.requestsHandled.size();

        EvPluginMainActivity second = run.start();
        boolean[] progressShown = {false};
        run.runUntil(() -> {
            progressShown[0] |= progress(second).getVisibility() == View.VISIBLE;
            return hasTabs(second);
        });
        // A start that uses stored capabilities must never show the progress view.
        assertFalse(progressShown[0]);
        List<byte[]> handled = new ArrayList<>(run.device.requestsHandled);
        // None of the requests handled since the second start may begin with 0x03 or 0x05, so the
        // second start did not send those requests again.
        assertTrue(handled.subList(requests, handled.size()).stream().noneMatch(p -> p[0] == 0x03 || p[0] == 0x05));
    }

    @Test
    public void newerProtocolVersionShowsTheCaution() {
        // The device reports protocol version 0x1011, and the activity must end through the dialog
        // tagged protocol_version_error.
        run.device.protocolVersion = 0x1011;
        confirmCloses(run.start(), "protocol_version_error");
    }

    @Test
    public void hostThatNeverAnswersGivesConnectFailedAfterThirtySeconds() {
        run.host.silent = true;
        EvPluginMainActivity activity = run.start();
        // The timeout clock is advanced only once the link service exists; with the host set
        // silent, nothing else moves the connection on.
        run.runUntil(() -> run.services.service() != null);
        // After 29 seconds the dialog must still be missing; two more seconds, 31 in total, pass
        // the 30-second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(dialog(activity, "connection_timeout"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        confirmCloses(activity, "connection_timeout");
    }

    @Test
    public void deviceSilentInTheHandshakeGivesConnectFailedAfterTenSeconds() {
        run.device.answers = 1;
        EvPluginMainActivity activity = run.start();
        // The visible progress view marks the handshake as started; 9 seconds and then 2 more fall
        // on either side of a 10-second limit.
        run.runUntil(() -> progress(activity).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(dialog(activity, "connection_error"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        confirmCloses(activity, "connection_error");
    }

    @Test
    public void hostDroppingTheDeviceShowsTheDisconnectMessage() {
        EvPluginMainActivity activity = run.start();
        run.runUntil(() -> hasTabs(activity));
        // This test and the next two reach the same disconnection_notification by three routes:
        // host, device link and adapter.
        run.host.dropHeadUnit();
        confirmCloses(activity, "disconnection_notification");
    }

    @Test
    public void deviceDroppingTheLinkShowsTheDisconnectMessage() {
        EvPluginMainActivity activity = run.start();
        run.runUntil(() -> hasTabs(activity));
        run.device.disconnect();
        confirmCloses(activity, "disconnection_notification");
    }

    @Test
    public void bluetoothTurnedOffShowsTheDisconnectMessage() {
        EvPluginMainActivity activity = run.start();
        run.runUntil(() -> hasTabs(activity));
        // In BluetoothAdapter, state 10 is STATE_OFF; the action and extra are given as literal
        // strings equal to the adapter's constants.
        activity.sendBroadcast(new Intent("android.bluetooth.adapter.action.STATE_CHANGED")
                .putExtra("android.bluetooth.adapter.extra.STATE", 10));
        confirmCloses(activity, "disconnection_notification");
    }

    @Test
    public void switchingTabsShowsEachFragmentAndTheTabsComeBackAfterRecreation() {
        EvPluginMainActivity activity = run.start();
        run.runUntil(() -> hasTabs(activity));
        tabs(activity).setCurrentTabByTag("listening_position");
        run.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("listening_position") instanceof CalveZoFragment);
        tabs(activity).setCurrentTabByTag("fad_bal");
        run.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fad_bal") instanceof FaderBalanceFragment);

        // After recreation, both tabs must be rebuilt and fad_bal, the last tab selected, must be
        // current again.
        run.controller.recreate();
        EvPluginMainActivity recreated = run.controller.get();
        run.idle();
        assertTrue(hasTabs(recreated));
        assertNotNull(shadowOf(tabs(recreated)).getSpecByTag("listening_position"));
        assertEquals("fad_bal", tabs(recreated).getCurrentTabTag());
    }

    @Test
    public void theTabLastChosenIsSelectedOnTheNextStart() {
        EvPluginMainActivity activity = run.start();
        run.runUntil(() -> hasTabs(activity));
        tabs(activity).setCurrentTabByTag("listening_position");
        run.idle();
        // The choice must outlive a full destroy, so the next start reads it from stored state.
        run.controller.pause().stop().destroy();

        EvPluginMainActivity next = run.start();
        run.runUntil(() -> hasTabs(next));
        assertEquals("listening_position", tabs(next).getCurrentTabTag());
    }

    @Test
    public void upClosesTheActivityAndStopsTheLinkService() {
        EvPluginMainActivity activity = run.start();
        run.runUntil(() -> hasTabs(activity));
        // Up is the home menu item; the idle lets its handler finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The activity is driven through destroy before the stopped-service intent is read.
        run.controller.pause().stop().destroy();
        Intent stopped = shadowOf(run.app).getNextStoppedService();
        assertEquals(new ComponentName(run.app, SppLinkService.class), stopped.getComponent());
        // CONNECT_STATUS_KEY must read 5; the 0 passed here is only the default for a missing key.
        assertEquals(5, app.res.PreferenceHelper.getPreferences(run.app).getInt(run.app.getString(R.string.CONNECT_STATUS_KEY), 0));
    }
}
