package app.calvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.gl.GridRenderer;
import com.draratro.songpal.ev.R;
import com.draratro.songpal.ev.app.EvPluginMainActivity;
import com.draratro.songpal.ev.widget.BalanceFaderGridGLView;
import gl.NoGl;
import support.PluginRun;

/** The fader/balance tab, from the started plug-in to the device stand-in and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaderBalanceFragmentTest {
    private PluginRun run;
    private EvPluginMainActivity activity;
    private GridRenderer pad;

    @Before
    public void open() {
        run = new PluginRun();
        run.device.fader = 3;
        run.device.balance = -2;
        run.device.subWooferVolume = 4;
        activity = run.start();
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        run.runUntil(() -> shadowOf(tabs).getSpecByTag("fad_bal") != null);
        tabs.setCurrentTabByTag("fad_bal");
        run.idle();
        BalanceFaderGridGLView view = activity.findViewById(R.id.TouchArea);
        // NoGl.surfaceReady returns the view's mRenderer object; each later test reads the pad's
        // selected cell from it.
        pad = (GridRenderer) NoGl.surfaceReady(view, "mRenderer");
    }

    @After
    public void close() {
        run.close();
    }

    private String volumeShown() {
        return ((TextView) activity.findViewById(R.id.VolumeValueSign)).getText().toString()
                + ((TextView) activity.findViewById(R.id.VolumeValue)).getText();
    }

    /** The cell of a fader and balance on a 15 by 15 pad: (balance column, fader row). */
    private static Point cellOf(int fader, int balance) {
        // Column is balance + 7 and row is 7 - fader, so a higher fader gives a smaller row: fader
        // 3 and balance -2 give (5, 4), and 0, 0 is the centre (7, 7).
        return new Point(balance + 7, 15 - 1 - 7 - fader);
    }

    private void touch(int action, float x, float y) {
        BalanceFaderGridGLView view = activity.findViewById(R.id.TouchArea);
        // Every event uses down time 0 and takes the current uptime as its event time.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void runFor(long millis) {
        // Main-looper time is advanced first, then run.idle drains what that time released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        run.idle();
    }

    @Test
    public void openingShowsTheDeviceValues() {
        // The sign and the number are separate views, joined so that +4 reads as one string.
        run.runUntil(() -> volumeShown().equals("+4"));
        assertEquals(cellOf(3, -2), pad.getSelection());
    }

    @Test
    public void touchingThePadSendsItsCellAndTheDeviceMovesIt() {
        run.runUntil(() -> volumeShown().equals("+4"));
        View view = activity.findViewById(R.id.TouchArea);
        // Down at a quarter of the pad, moved to a third, released there; the chosen cell is read
        // back from the renderer rather than predicted from pixels.
        touch(MotionEvent.ACTION_DOWN, view.getWidth() / 4f, view.getHeight() / 4f);
        touch(MotionEvent.ACTION_MOVE, view.getWidth() / 3f, view.getHeight() / 3f);
        touch(MotionEvent.ACTION_UP, view.getWidth() / 3f, view.getHeight() / 3f);
        runFor(500);
        Point cell = pad.getSelection();
        assertNotEquals(cellOf(3, -2), cell);
        run.runUntil(() -> cellOf(run.device.fader, run.device.balance).equals(cell));

        // A device-side change to fader -5 and balance 6 must move the selection to (13, 12).
        run.device.notifyFaderBalance(-5, 6);
        run.runUntil(() -> cellOf(-5, 6).equals(pad.getSelection()));
    }

    @Test
    public void centreSendsZeroZero() {
        run.runUntil(() -> volumeShown().equals("+4"));
        // Centre sends fader 0 and balance 0, and the pad then selects (7, 7).
        activity.findViewById(R.id.FaderBalanceCenter).performClick();
        run.runUntil(() -> run.device.fader == 0 && run.device.balance == 0);
        assertEquals(cellOf(0, 0), pad.getSelection());
    }

    @Test
    public void subWooferLevelStepsWithinTheRangeAndShowsAttBelowIt() {
        run.runUntil(() -> volumeShown().equals("+4"));
        View plus = activity.findViewById(R.id.VolumePlus);
        // One press and release of plus steps the volume by one, from 4 to 5.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        run.runUntil(() -> run.device.subWooferVolume == 5 && volumeShown().equals("+5"));

        View minus = activity.findViewById(R.id.VolumeMinus);
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int i = 0; i < 100 && !run.device.subWooferAttenuation; i++) {
            runFor(200);
            support.Loopers.runFor(10);
        }
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        run.runUntil(() -> run.device.subWooferAttenuation && run.device.subWooferVolume == -10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.FaderBalanceATT).getVisibility());

        // A device-side value of -3 without attenuation must replace the display.
        run.device.notifySubWooferVolume(-3, false);
        run.runUntil(() -> volumeShown().equals("-3"));

        // A parent that takes the gesture over cancels it, and the held button stops stepping.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Plus is held until the volume is no longer below zero, and then ACTION_CANCEL ends the
        // gesture in place of UP.
        for (int i = 0; i < 100 && run.device.subWooferVolume < 0; i++) {
            runFor(200);
            support.Loopers.runFor(10);
        }
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        runFor(400);
        support.Loopers.runFor(100);
        // After 400 ms and the loopers' run the value is read, and two more seconds of held time
        // must not change it.
        int held = run.device.subWooferVolume;
        for (int i = 0; i < 10; i++) {
            runFor(200);
            support.Loopers.runFor(10);
        }
        assertEquals(held, run.device.subWooferVolume);
    }

    @Test
    public void disabledStatusShowsTheDialogAndBlocksThePad() {
        run.runUntil(() -> volumeShown().equals("+4"));
        // While the status notification holds, the dialog is up and a touch on the pad must leave
        // the fader at 3.
        run.device.notifyStatus(0x32, 1);
        run.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("statusDisableDialog") != null);
        View view = activity.findViewById(R.id.TouchArea);
        touch(MotionEvent.ACTION_DOWN, view.getWidth() / 4f, view.getHeight() / 4f);
        touch(MotionEvent.ACTION_UP, view.getWidth() / 4f, view.getHeight() / 4f);
        runFor(500);
        assertEquals(3, run.device.fader);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("statusDisableDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("statusDisableDialog"));

        // The pad is touched again only after the status of 0 has made the view enabled, and then
        // the fader must move off 3.
        run.device.notifyStatus(0x32, 0);
        run.runUntil(view::isEnabled);
        touch(MotionEvent.ACTION_DOWN, view.getWidth() / 4f, view.getHeight() / 4f);
        touch(MotionEvent.ACTION_UP, view.getWidth() / 4f, view.getHeight() / 4f);
        runFor(500);
        run.runUntil(() -> run.device.fader != 3);
    }
}
