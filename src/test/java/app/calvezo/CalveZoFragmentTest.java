package app.calvezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.draratro.songpal.ev.R;
import com.draratro.songpal.ev.app.EvPluginMainActivity;
import com.draratro.songpal.ev.widget.CenterTopListView;
import com.draratro.songpal.ev.widget.Pickers;
import support.PluginRun;
import surface.SurfaceCanvas;

/** The listening-position tab, from the started plug-in to the device stand-in and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalveZoFragmentTest {
    private PluginRun run;
    private EvPluginMainActivity activity;

    @Before
    public void open() {
        run = new PluginRun();
        run.device.preset = 2;
        run.device.levels = run.device.presetLevels[2].clone();
        run.device.subWooferPosition = 2;
        activity = run.start();
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        // The tab may not exist yet when start returns; setCurrentTabByTag needs the spec tagged
        // listening_position, so the loopers run until that spec appears.
        run.runUntil(() -> shadowOf(tabs).getSpecByTag("listening_position") != null);
        tabs.setCurrentTabByTag("listening_position");
        run.idle();
        // Each of the five pickers gets a SurfaceCanvas attached once the tab's views exist.
        for (int id : new int[] {R.id.LeftFront, R.id.RightFront, R.id.LeftRear, R.id.RightRear, R.id.SubW}) {
            SurfaceCanvas.attach(activity.findViewById(id));
        }
    }

    @After
    public void close() {
        run.close();
    }

    private String picker(int id) {
        // Reads the value a picker shows through Pickers.shown, which takes the CenterTopListView
        // behind the id.
        return Pickers.shown((CenterTopListView) activity.findViewById(id));
    }

    private String preset() {
        Spinner spinner = activity.findViewById(R.id.TaPresetSpinner);
        // Before the spinner has a selected view this returns null, which makes shown() start with
        // "null" and keeps shows() waiting rather than failing.
        return spinner.getSelectedView() == null ? null : ((TextView) spinner.getSelectedView()).getText().toString();
    }

    private String shown() {
        // Joins the preset, the four levels in LeftFront, RightFront, LeftRear, RightRear order,
        // and the sub-woofer picker, for instance "Front Right 20,0,40,30 Far".
        return preset() + " " + picker(R.id.LeftFront) + "," + picker(R.id.RightFront) + ","
                + picker(R.id.LeftRear) + "," + picker(R.id.RightRear) + " " + picker(R.id.SubW);
    }

    private void shows(String expected) {
        run.runUntil(() -> expected.equals(shown()));
    }

    private CenterTopListView pickerView(int id) {
        return activity.findViewById(id);
    }

    /** Drags the picker's list by dy pixels, as a finger would, in small steps. */
    private void drag(CenterTopListView picker, int dy) {
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the picker's centre, and every event keeps t as its down time, so
        // the view sees a single gesture.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart cover dy in equal tenths; with dy -45 the finger goes to y-4.5,
        // y-9 and so on, ending at y-45.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        // The 300 ms pause before UP at the final point means the finger has already stopped when
        // it lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Lets the pickers' debounce and the device's answer go by. */
    private void settle() {
        // The debounced send goes out during the 500 ms of main-looper time, before
        // support.Loopers.runFor(100) waits for the reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        support.Loopers.runFor(100);
    }

    @Test
    public void openingShowsTheDevicePresetLevelsAndSubWooferPosition() {
        shows("Front Right 20,0,40,30 Far");
    }

    /** Robolectric lays no tab bar out, so the test gives it the 48 dp that Android's indicators take. */
    @Test
    public void everyControlFitsTheDefaultScreenBelowTheTabBar() {
        shows("Front Right 20,0,40,30 Far");
        // The sizes below are in pixels; at density 2, 48 dp is 96 px.
        float dp = activity.getResources().getDisplayMetrics().density;
        View bar = activity.findViewById(android.R.id.tabs);
        bar.getLayoutParams().height = Math.round(48 * dp);
        bar.requestLayout();
        run.idle();
        int windowHeight = activity.getWindow().getDecorView().getHeight();
        android.content.res.Resources res = activity.getResources();
        // A picker's least height is its two buttons plus one item row, taken from the app's
        // dimensions.
        int picker = 2 * res.getDimensionPixelSize(R.dimen.PickerButtonHeight) + res.getDimensionPixelSize(R.dimen.PickerItemHeight);
        // Each pair is a view id and the least height it must get: 48 dp for the spinner, the
        // picker height for the five pickers, and 1 px for the undo button, which only has to be
        // laid out.
        int[][] controls = {{R.id.TaPresetSpinner, Math.round(48 * dp)}, {R.id.LeftFront, picker}, {R.id.RightFront, picker},
                {R.id.LeftRear, picker}, {R.id.RightRear, picker}, {R.id.SubW, picker}, {R.id.TaUndoButton, 1}};
        for (int[] control : controls) {
            View view = activity.findViewById(control[0]);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            String name = activity.getResources().getResourceEntryName(control[0]);
            // There are three checks for each control: it is at least its least height, it is not
            // squeezed below what it measured, and its bottom edge (window y plus height) is no
            // lower than the window's bottom.
            assertTrue(name + " at " + at[1] + " is " + view.getHeight() + " high", view.getHeight() >= control[1]
                    && view.getHeight() >= view.getMeasuredHeight() && at[1] + view.getHeight() <= windowHeight);
        }
    }

    @Test
    public void choosingAPresetSendsItAndThePickersFollow() {
        shows("Front Right 20,0,40,30 Far");
        // Clicking the spinner opens a PresetPickerDialog fragment, and the loop finds it among
        // the activity's fragments.
        activity.findViewById(R.id.TaPresetSpinner).performClick();
        run.idle();
        PresetPickerDialog picker = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PresetPickerDialog) picker = (PresetPickerDialog) fragment;
        }
        ListView list = ((android.app.AlertDialog) picker.getDialog()).getListView();
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        settle();
        run.runUntil(() -> run.device.preset == 4);
        shows("All 40,30,20,0 Far");
    }

    private String levelsOfDevice() {
        int[] l = run.device.levels;
        return l[0] + "," + l[1] + "," + l[2] + "," + l[3];
    }

    private static final String[] SUB_WOOFER = {"Near", "Normal", "Far"};

    @Test
    public void movingALevelPickerSendsTheFourLevelsAsCustom() {
        shows("Front Right 20,0,40,30 Far");
        // Dragging LeftFront up by 45 px must raise its level; the exact new value depends on how
        // far the list scrolls, so only "above 20" is checked.
        drag(pickerView(R.id.LeftFront), -45);
        settle();
        // Preset 5 is the Custom entry: a hand-set level is sent with that preset together with
        // all four levels.
        run.runUntil(() -> run.device.preset == 5 && run.device.levels[0] > 20);
        settle();
        // RightFront must keep its 0, so only the dragged level changed.
        assertEquals(0, run.device.levels[1]);
        run.runUntil(() -> ("Custom " + levelsOfDevice() + " Far").equals(shown()));
    }

    @Test
    public void subWooferPickerSendsThePosition() {
        shows("Front Right 20,0,40,30 Far");
        // Dragging the sub-woofer picker down by 45 px must move the position below Far, while the
        // preset and levels stay as they opened.
        drag(pickerView(R.id.SubW), 45);
        settle();
        run.runUntil(() -> run.device.subWooferPosition < 2);
        settle();
        run.runUntil(() -> ("Front Right 20,0,40,30 " + SUB_WOOFER[run.device.subWooferPosition]).equals(shown()));
    }

    @Test
    public void undoSendsTheOpeningSettingsBack() {
        shows("Front Right 20,0,40,30 Far");
        drag(pickerView(R.id.LeftFront), -45);
        settle();
        drag(pickerView(R.id.SubW), 45);
        settle();
        run.runUntil(() -> run.device.preset == 5 && run.device.subWooferPosition < 2);
        settle();
        // Undo must restore preset 2, position 2 and the exact opening levels, not just the preset
        // name.
        activity.findViewById(R.id.TaUndoButton).performClick();
        settle();
        run.runUntil(() -> run.device.preset == 2 && run.device.subWooferPosition == 2);
        assertArrayEquals(new int[] {20, 0, 40, 30}, run.device.levels);
        shows("Front Right 20,0,40,30 Far");
    }

    @Test
    public void disabledStatusGreysTheControlsAndShowsTheDialog() {
        shows("Front Right 20,0,40,30 Far");
        run.device.notifyStatus(0x52, 1, 1);
        run.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("lpStatusDisableDialog") != null);
        assertFalse(pickerView(R.id.LeftFront).isEnabled());
        assertFalse(activity.findViewById(R.id.TaPresetSpinner).isEnabled());
    }

    @Test
    public void disabledDialogClosedAfterRecreationShowsAgainForTheSubWoofer() {
        shows("Front Right 20,0,40,30 Far");
        run.device.notifyStatus(0x52, 1, 1);
        run.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("lpStatusDisableDialog") != null);
        // Recreation restores the dialog fragment with a new activity, which must be fetched again
        // and put back on this tab before the dialog is looked up.
        run.controller.recreate();
        activity = run.controller.get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("listening_position");
        run.idle();
        DisabledStatusDialog dialog = (DisabledStatusDialog) activity.getSupportFragmentManager().findFragmentByTag("lpStatusDisableDialog");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        run.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("lpStatusDisableDialog") == null);
        // A later notification with 2 as its second value must bring the dialog back, so closing
        // it after recreation does not silence later notices.
        run.device.notifyStatus(0x52, 2, 1);
        run.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("lpStatusDisableDialog") != null);
    }
}
