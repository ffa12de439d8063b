/*
 * Covers the About screen opened from the plug-in's menu, and the Bluetooth and notification
 * permission prompts at start. Each test builds its own PluginRun. The no-argument form reaches
 * the tabs directly, while PluginRun(false) shows the permission dialogs, and tests grant
 * permissions themselves where needed. Robolectric does not launch started activities or show
 * system prompts, so the tests build AboutActivity from the captured intent and pass its result
 * back, and answer acts out the permission screen. Request codes 101 and 102 are used for the
 * Bluetooth and notification answers.
 */
package com.draratro.songpal.ev.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.calvezo.AfterOsPermissionDialog;
import app.calvezo.BeforeOsPermissionDialog;
import app.calvezo.NotificationPermissionDialog;
import app.calvezo.PermissionSettingsFragment;
import com.draratro.songpal.ev.R;
import com.draratro.songpal.ev.app.about.AboutActivity;
import support.PluginRun;

/** The About screen and the Bluetooth and notification permission flow, from the activity's start. */
@RunWith(RobolectricTestRunner.class)
public class PermissionAndAboutTest {
    /**
     * The two runtime Bluetooth permissions. The activity's request must begin with the first of
     * them.
     */
    private static final String[] BLUETOOTH = {"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};
    /**
     * Assigned inside each test because the tests need different PluginRun arguments; tearDown
     * relies on every test having set it.
     */
    private PluginRun run;

    @After
    public void tearDown() {
        run.close();
    }

    private static <T extends Fragment> T shown(EvPluginMainActivity activity, Class<T> type) {
        // Returns the first fragment of that type among the activity's top-level fragments, or
        // null. Child fragments are not searched.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static void press(DialogFragment dialog, int button) {
        // A dialog fragment may build either an AppCompat or a platform AlertDialog. The two
        // classes are unrelated, so each needs its own cast to reach getButton.
        if (dialog.getDialog() instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(button).performClick();
        } else {
            ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        }
    }

    private static boolean hasTabs(EvPluginMainActivity activity) {
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        return shadowOf(tabs).getSpecByTag("fad_bal") != null;
    }

    /** The system's permission screen: the activity pauses, gets the answer, and resumes. */
    private void answer(EvPluginMainActivity activity, int requestCode, String[] permissions, int result) {
        // Pausing first matches the system screen covering the activity while the user answers.
        run.controller.pause();
        // Only a grant changes the shadow, so later permission checks agree with the result passed
        // in; a denial leaves the permissions as they were.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(run.app).grantPermissions(permissions);
        }
        // Every permission in the request gets the same result.
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(requestCode, permissions, results);
        run.controller.resume();
        run.idle();
    }

    @Test
    public void aboutShowsTheVersionAndLicenceAndBackReconnects() {
        run = new PluginRun();
        EvPluginMainActivity activity = run.start();
        run.runUntil(() -> hasTabs(activity));
        shadowOf(activity).clickMenuItem(R.id.Menu_About);
        // The menu item must start AboutActivity. Robolectric only records the intent, so the test
        // builds the screen from it below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        // The main activity pauses as the About screen takes the foreground.
        run.controller.pause();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, intent).setup();
        run.idle();
        assertEquals("1.0", ((TextView) about.get().findViewById(R.id.version)).getText().toString());
        // The licence page is read from the WebView's last loadDataWithBaseURL call and must
        // contain the word Licences.
        String page = shadowOf((WebView) about.get().findViewById(R.id.licenseView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Licences"));

        about.get().onBackPressed();
        about.pause().stop().destroy();
        // Requests are counted before the return, so the wait below shows the activity talks to
        // the device again after it resumes.
        int requests = run.device.requestsHandled.size();
        // RESULT_CANCELED is what a plain back press gives; with it the tabs must stay and no
        // disconnect dialog may appear.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        run.controller.resume();
        run.runUntil(() -> run.device.requestsHandled.size() > requests);
        assertTrue(hasTabs(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("disconnection_notification"));
    }

    @Test
    public void deviceDroppedWhileAboutIsOpenShowsTheDisconnectMessageOnReturn() {
        run = new PluginRun();
        EvPluginMainActivity activity = run.start();
        run.runUntil(() -> hasTabs(activity));
        shadowOf(activity).clickMenuItem(R.id.Menu_About);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        run.controller.pause();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, intent).setup();
        run.idle();
        run.host.dropHeadUnit();
        // The About screen must set result code 2 once the host drops the device. That code is
        // then handed back to the main activity, which must show the disconnect message.
        run.runUntil(() -> shadowOf(about.get()).getResultCode() == 2);
        about.get().finish();
        about.pause().stop().destroy();
        shadowOf(activity).receiveResult(intent, shadowOf(about.get()).getResultCode(), null);
        run.controller.resume();
        run.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("disconnection_notification"));
    }

    @Test
    public void grantingTheBluetoothPermissionConnectsAndShowsTheTabs() {
        run = new PluginRun(false);
        EvPluginMainActivity activity = run.start();
        // Before any Bluetooth grant, the pre-permission dialog comes first and the tabs are not
        // built.
        BeforeOsPermissionDialog pre = shown(activity, BeforeOsPermissionDialog.class);
        assertNotNull(pre);
        assertFalse(hasTabs(activity));
        press(pre, DialogInterface.BUTTON_POSITIVE);
        run.idle();
        // Its OK button must trigger the system request, with BLUETOOTH_CONNECT first.
        assertEquals(BLUETOOTH[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(activity, 101, BLUETOOTH, PackageManager.PERMISSION_GRANTED);
        run.runUntil(() -> hasTabs(activity));
    }

    @Test
    public void denyingShowsThePermissionScreenAndTheNextStartSkipsThePreDialog() {
        run = new PluginRun(false);
        EvPluginMainActivity activity = run.start();
        press(shown(activity, BeforeOsPermissionDialog.class), DialogInterface.BUTTON_POSITIVE);
        run.idle();
        answer(activity, 101, BLUETOOTH, PackageManager.PERMISSION_DENIED);
        // A denial must bring up both the permission settings screen and the after-permission
        // dialog.
        PermissionSettingsFragment screen = shown(activity, PermissionSettingsFragment.class);
        assertNotNull(screen);
        assertNotNull(shown(activity, AfterOsPermissionDialog.class));
        // The screen's setting link must open this package's application details in the system
        // settings.
        screen.getView().findViewById(R.id.setting_link).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.draratro.songpal.ev", settings.getData().toString());
        // The denial must be remembered across a full destroy: the next start skips the pre-dialog
        // and goes straight to the settings screen and after-dialog.
        run.controller.pause().stop().destroy();

        EvPluginMainActivity next = run.start();
        assertNull(shown(next, BeforeOsPermissionDialog.class));
        assertNotNull(shown(next, PermissionSettingsFragment.class));
        assertNotNull(shown(next, AfterOsPermissionDialog.class));
    }

    @Test
    public void deniedNotificationsShowTheDialogWhoseSettingsOpensTheAppSettings() {
        run = new PluginRun(false);
        // With Bluetooth already granted, the start must ask for POST_NOTIFICATIONS at once.
        shadowOf(run.app).grantPermissions(BLUETOOTH);
        EvPluginMainActivity activity = run.start();
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(activity, 102, new String[] {"android.permission.POST_NOTIFICATIONS"}, PackageManager.PERMISSION_DENIED);
        NotificationPermissionDialog dialog = shown(activity, NotificationPermissionDialog.class);
        // After a denial, the dialog's positive button must open the application details settings.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        run.idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A second denial brings the dialog back, and its negative button must dismiss it.
        answer(activity, 102, new String[] {"android.permission.POST_NOTIFICATIONS"}, PackageManager.PERMISSION_DENIED);
        press(shown(activity, NotificationPermissionDialog.class), DialogInterface.BUTTON_NEGATIVE);
        run.idle();
        assertNull(shown(activity, NotificationPermissionDialog.class));
    }
}
