/*
 * Presents a speaker-level screen with four level pickers (front left, front right, rear left,
 * rear right), an optional subwoofer picker, a preset spinner and an undo button, and keeps them
 * in step with a CalveZoManager. Controller callbacks arrive in ControllerListener, are posted as
 * numbered messages to UiHandler and land in the handle* methods, which update the shared
 * PresetState and then the views. User gestures go the other way: picker page changes are
 * debounced through a MessageScheduler, converted from page indices to device levels by clampLevel
 * and sent with sendLevelsUpdate, sendSwUpdate or sendPresetUpdate. PresetState is locked on
 * itself by the update methods. onCreate must build the state and controller before onResume loads
 * ranges and builds the pickers, and taskQueue only exists between onResume and onPause.
 */
package app.calvezo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.ev.R;
import com.draratro.songpal.ev.widget.CenterTopListView;
import com.draratro.songpal.ev.widget.NoShowListSpinner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.speaker.FilterState;
import app.speaker.SpeakerLayout;
import app.speaker.SpeakerPosition;
import app.speaker.StepRange;
import app.listening.CalveZoListener;
import app.listening.CalveZoManager;
import app.device2.UniqueId;
import app.device3.EnableMessage;
import app.device3.EqualizerState;
import app.device3.GainState;
import app.device3.SubWooferPreset;
import app.log.DebugLog;
import app.log.MessageScheduler;
import app.log.RepeatCounter;
import app.gl.AxisLabeler;
import app.gl.FlingAnimator;

public class CalveZoFragment extends BaseEventFragment {
    /**
     * Keys for the custom levels, current levels, preset and subwoofer preset; onSaveInstanceState
     * writes exactly these keys and onCreate reads them back.
     */
    private static final String BUNDLE_KEY_CURRENT_FL = "CURRENT_FL";
    private static final String BUNDLE_KEY_CURRENT_FR = "CURRENT_FR";
    private static final String BUNDLE_KEY_CURRENT_PRESET = "CURRENT_PRESET";
    private static final String BUNDLE_KEY_CURRENT_RL = "CURRENT_RL";
    private static final String BUNDLE_KEY_CURRENT_RR = "CURRENT_RR";
    private static final String BUNDLE_KEY_CURRENT_SW_PRESET = "CURRENT_SW_PRESET";
    private static final String BUNDLE_KEY_CUSTOM_FL = "CUSTOM_FL";
    private static final String BUNDLE_KEY_CUSTOM_FR = "CUSTOM_FR";
    private static final String BUNDLE_KEY_CUSTOM_RL = "CUSTOM_RL";
    private static final String BUNDLE_KEY_CUSTOM_RR = "CUSTOM_RR";
    /**
     * Request key for fragment results from both the disabled-status dialog and the preset picker
     * dialog, so each listener registration for it replaces the previous one.
     */
    private static final String FRAGMENT_TAG = "dialog_close_for_listening_position";
    /**
     * Used only as the debug log tag for picker page changes.
     */
    private static final String PICKER_SW_PRESET_TAG = "ttt";
    /**
     * Fragment tag of the disabled-status dialog; lookups by this tag find an instance the
     * fragment manager recreated, which mDisableDialog would not reference.
     */
    private static final String SHOP_MODE_STATUS_DIALOG = "lpStatusDisableDialog";
    /**
     * Created and registered in onResume, removed from the controller in onPause.
     */
    private ControllerListener listener;
    /**
     * Created in onCreate and set to null in onDestroy; the send methods check for null before
     * using it.
     */
    private CalveZoManager mController;
    /**
     * Page indices the user last dialled per speaker; selectPreset copies them back into the state
     * when the custom preset (index 5) is chosen.
     */
    private CustomLevels mCustomLevels;
    private DisabledStatusDialog mDisableDialog;
    private Handler mHandler;
    /**
     * Step range of the subwoofer; loadPresetList sets it only when swType is 1 or 2, otherwise it
     * stays null and setupSwPicker returns early.
     */
    private StepRange range;
    /**
     * Debounce queue for picker changes; a new one is started in each onResume and it is set to
     * null in onPause.
     */
    private MessageScheduler taskQueue;
    private final String TAG = getClass().getSimpleName();
    private final int kindZero = 0;
    private final int kindOne = 1;
    private final int kindTwo = 2;
    private final int kindThree = 3;
    public final int positionZero = 0;
    public final int positionOne = 1;
    public final int positionTwo = 2;
    public final int positionThree = 3;
    /**
     * Preset shown before the latest change; updatePresetSpinner compares it with the new
     * selection to decide whether the level pickers must be re-scrolled.
     */
    private int previousPreset = 0;
    /**
     * Set in onResume just before canLoad so that the first level message is applied to all four
     * pickers, ignoring whether any of them is busy.
     */
    private boolean needsInitialSync = false;
    /**
     * True while this fragment considers the disabled-status dialog on screen; saved across
     * recreation and cleared by the dialog's result or by dismissDisableDialog.
     */
    private boolean disableDialogShown = false;
    private PresetState state = null;
    /**
     * True only when onCreate ran without saved state.
     */
    private boolean isFirstCreate = false;
    /**
     * Front-enabled value from before the last change; updatePresetSpinner enables or disables the
     * spinner only when this differs from the current value.
     */
    private boolean wasFrontEnabled = true;
    /**
     * Holds the surroundEnabled value from before the last preset message.
     */
    private boolean wasSubwEnabled = true;
    /**
     * Drawable ids taken from the second column of presetIconTable in setupPresetSpinner and
     * cleared in onPause.
     */
    private ArrayList<Integer> presetIcons = new ArrayList<>();
    /**
     * Latest page index per picker kind (0 front right, 1 front left, 2 rear right, 3 rear left);
     * the debounced tick reads the value stored here at tick time.
     */
    private ArrayList<Integer> pageIndices = new ArrayList<>();
    /**
     * Subwoofer kind from the device: 1 gives a picker of named presets, 2 a numeric level picker;
     * any other value builds no subwoofer picker and makes sendSwUpdate pass null.
     */
    private int swType = 0;
    /**
     * Each row pairs a string resource with a drawable; only the drawable column is read, and the
     * dialog receives the icons in this row order alongside the preset names.
     */
    private final int presetIconTable[][] = {new int[]{R.string.SoundPosition_P3, R.drawable.ap_am_ta_preset_icon_off}, new int[]{R.string.SoundPosition_P5, R.drawable.ap_am_ta_preset_icon_front_left}, new int[]{R.string.SoundPosition_P4, R.drawable.ap_am_ta_preset_icon_front_right}, new int[]{R.string.SoundPosition_P6, R.drawable.ap_am_ta_preset_icon_front}, new int[]{R.string.SoundPosition_P1, R.drawable.ap_am_ta_preset_icon_all}, new int[]{R.string.SoundPosition_P2, R.drawable.ap_am_ta_preset_icon_custom}};
    /**
     * Passed to every FrictionDynamics created for the pickers.
     */
    private final float dynamicsFactor = 0.6f;

    /**
     * Runs controller events on the handler's looper. The weak reference keeps a queued message
     * from keeping the fragment reachable; once the fragment has been collected, messages are
     * dropped.
     */
    public static class UiHandler extends Handler {
        private WeakReference<CalveZoFragment> owner;

        public UiHandler(CalveZoFragment fragment) {
            this.owner = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CalveZoFragment fragment = this.owner.get();
            if (fragment == null) {
                return;
            }
            // Message codes come from ControllerListener: 201 levels, 202 subwoofer preset, 203
            // preset, 204 and 205 front enable, 206 and 207 subwoofer enable, 208 undo refresh;
            // any other code is ignored.
            switch (msg.what) {
                case 201:
                    fragment.handleLevelMessage((EqualizerState) msg.obj);
                    break;
                case 202:
                    fragment.handleSwMessage((SubWooferPreset) msg.obj);
                    break;
                case 203:
                    fragment.handlePresetMessage((GainState) msg.obj);
                    break;
                case 204:
                case 205:
                    fragment.handleEnableMessage((EnableMessage) msg.obj);
                    break;
                case 206:
                case 207:
                    fragment.handleSubwEnableMessage((EnableMessage) msg.obj);
                    break;
                case 208:
                    fragment.refreshUndoButton();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Supplies fling behaviour to each picker through setDynamics.
     */
    public class FrictionDynamics extends FlingAnimator {
        public FrictionDynamics(float f) {
        }
    }

    /**
     * Mutable snapshot shared by controller messages and UI callbacks. The four level fields and
     * swPosition hold picker page indices, not device levels; -1 before the first load makes
     * scrollPicker show page 0. stepSize stays 0 until loadPresetList succeeds, and onResume
     * builds no pickers while it is 0.
     */
    public class PresetState {
        int preset = 0;
        int frontLeftLevel = -1;
        int frontRightLevel = -1;
        int rearRightLevel = -1;
        int rearLeftLevel = -1;
        int maxLevel = 0;
        int minLevel = 0;
        int stepSize = 0;
        int swPosition = 0;
        int swPreset = 0;
        ArrayList<String> presetNames = new ArrayList<>();
        ArrayList<String> swPresetNames = new ArrayList<>();
        boolean frontEnabled = true;
        boolean subwEnabled = true;
        boolean surroundEnabled = true;

        public PresetState() {
        }
    }

    /**
     * Per-speaker page indices set by the debounced picker tick and saved across recreation.
     */
    private class CustomLevels {
        int frontLeft = 0;
        int frontRight = 0;
        int rearLeft = 0;
        int rearRight = 0;

        private CustomLevels() {
        }
    }

    /**
     * Guards twice against a duplicate dialog: by the flag, and by a lookup under the tag, which
     * also catches a dialog restored after recreation. The result listener clears the flag when
     * the dialog closes, so a later disable can show it again.
     */
    private void showDisableDialog() {
        if (this.disableDialogShown) {
            DebugLog.warn("already displayed DisableStatusDialog");
            return;
        }
        if ((DisabledStatusDialog) getParentFragmentManager().findFragmentByTag(SHOP_MODE_STATUS_DIALOG) != null) {
            return;
        }
        this.mDisableDialog = DisabledStatusDialog.newInstance(FRAGMENT_TAG);
        getParentFragmentManager().setFragmentResultListener(FRAGMENT_TAG, this, (requestKey, result) -> onDisableDialogResult(requestKey, result));
        this.mDisableDialog.show(getParentFragmentManager(), SHOP_MODE_STATUS_DIALOG);
        this.disableDialogShown = true;
    }

    /**
     * Converts a page index to a device level: min plus step times index, limited to [min, max].
     * With step 2, min -10 and max 10, index 3 gives -4, index 15 gives 20 and is cut to 10, and
     * index -1 gives -12 and is raised to -10.
     */
    private int clampLevel(int step, int level, int min, int max) {
        int offset = (step * level) + min;
        if (offset > max) {
            offset = max;
        }
        return offset < min ? min : offset;
    }

    /**
     * Keeps preset values 1 to 5 unchanged and maps any other value to 0, giving a spinner index
     * for the preset carried in a GainState.
     */
    private int swLevelToPosition(int preset) {
        if (preset == 1) {
            return 1;
        }
        if (preset == 2) {
            return 2;
        }
        if (preset == 3) {
            return 3;
        }
        if (preset != 4) {
            return preset != 5 ? 0 : 5;
        }
        return 4;
    }

    /**
     * Builds the request while holding the state lock and sends it after releasing the lock; after
     * onDestroy the controller is null and nothing is sent.
     */
    private void sendPresetUpdate() {
        GainState gainState;
        synchronized (this.state) {
            gainState = new GainState(new SpeakerPosition(presetToPosition(this.state.preset)));
        }
        CalveZoManager calveZoManager = this.mController;
        if (calveZoManager != null) {
            calveZoManager.applyCalveZo(gainState);
        }
    }

    /**
     * Handles messages 204 and 205. The old front value is copied to wasFrontEnabled before being
     * overwritten so updatePresetSpinner can see the transition. Pickers are re-scrolled only when
     * the front becomes enabled and setFrontEnabled actually changed the views. The dialog shows
     * if front or surround is off and is dismissed only when front, surround and subwoofer are all
     * on.
     */
    private void handleEnableMessage(EnableMessage message) {
        if (!isResumed()) {
            return;
        }
        synchronized (this.state) {
            this.wasFrontEnabled = this.state.frontEnabled;
            this.state.frontEnabled = message.isEnabled();
            boolean changed = setFrontEnabled(this.state.frontEnabled);
            if (this.state.frontEnabled && changed) {
                updateSpeakerPickers();
            }
            updatePresetSpinner(this.state.preset);
        }
        if (!this.state.frontEnabled || !this.state.surroundEnabled) {
            showDisableDialog();
        } else if (this.state.frontEnabled && this.state.surroundEnabled && this.state.subwEnabled) {
            dismissDisableDialog();
        }
    }

    /**
     * Converts all four stored page indices to device levels, so every send carries the full set
     * of speakers, not just the changed one.
     */
    private void sendLevelsUpdate() {
        EqualizerState levels;
        synchronized (this.state) {
            levels = new EqualizerState(clampLevel(this.state.stepSize, this.state.frontLeftLevel, this.state.minLevel, this.state.maxLevel), clampLevel(this.state.stepSize, this.state.frontRightLevel, this.state.minLevel, this.state.maxLevel), clampLevel(this.state.stepSize, this.state.rearLeftLevel, this.state.minLevel, this.state.maxLevel), clampLevel(this.state.stepSize, this.state.rearRightLevel, this.state.minLevel, this.state.maxLevel));
        }
        CalveZoManager calveZoManager = this.mController;
        if (calveZoManager != null) {
            calveZoManager.applyCalveZoDetail(levels);
        }
    }

    /**
     * Subwoofer presets 0, 1 and 2 select that picker item directly; preset 4 means a numeric
     * level, so the picker scrolls to swPosition within the page count of the subwoofer range;
     * other values leave the selection alone. Enabled state and the undo button are refreshed in
     * all cases.
     */
    private void updateSwPicker() {
        CenterTopListView sw = (CenterTopListView) getView().findViewById(R.id.SubW);
        sw.setNumberVisibility(true);
        int swPreset = this.state.swPreset;
        if (swPreset == 0) {
            sw.setCurrentItem(0, false);
        } else if (swPreset == 1) {
            sw.setCurrentItem(1, false);
        } else if (swPreset == 2) {
            sw.setCurrentItem(2, false);
        } else if (swPreset == 4) {
            int pages = countPages(this.range.getStepValue(), this.range.getMinValue(), this.range.getMaxValue());
            scrollPicker(sw, this.state.swPosition, pages);
        }
        setSubwEnabled(this.state.subwEnabled);
        refreshUndoButton();
    }

    /**
     * Ignores updates while the user is dragging the subwoofer picker so an incoming value does
     * not move it under the gesture.
     */
    private void handleSwMessage(SubWooferPreset msg) {
        if (!isResumed()) {
            return;
        }
        CenterTopListView sw = (CenterTopListView) getView().findViewById(R.id.SubW);
        if (sw.isBusy()) {
            return;
        }
        applySwPreset(msg);
    }

    /**
     * Handles messages 206 and 207. A disabled subwoofer shows the dialog; it is dismissed only
     * when surround and front are also enabled.
     */
    private void handleSubwEnableMessage(EnableMessage message) {
        if (!isResumed()) {
            return;
        }
        synchronized (this.state) {
            this.state.subwEnabled = message.isEnabled();
            updateSwPicker();
        }
        if (!this.state.subwEnabled) {
            showDisableDialog();
        } else if (this.state.surroundEnabled && this.state.frontEnabled) {
            dismissDisableDialog();
        }
    }

    /**
     * The NullPointerException catch covers calls after onDestroy has cleared mController or when
     * no view exists.
     */
    private void refreshUndoButton() {
        try {
            // Undo is enabled once the undo information is stored, unless both the subwoofer and
            // the front speakers are disabled.
            if (!this.mController.hasUndoInfo() || (!this.state.subwEnabled && !this.state.frontEnabled)) {
                setUndoEnabled(false);
            } else {
                setUndoEnabled(true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps subwoofer types 1, 2 and 4 and maps every other type, such as 3, to 0.
     */
    private int mapSwPresetType(int type) {
        if (type == 1) {
            return 1;
        }
        if (type != 2) {
            return type != 4 ? 0 : 4;
        }
        return 2;
    }

    /**
     * Keeps presets 1 to 5 and maps any other value, such as 7 or -1, to 0 before it goes into a
     * GainState.
     */
    private int presetToPosition(int preset) {
        if (preset == 1) {
            return 1;
        }
        if (preset == 2) {
            return 2;
        }
        if (preset == 3) {
            return 3;
        }
        if (preset == 4) {
            return 4;
        }
        return preset == 5 ? 5 : 0;
    }

    /**
     * Rounds a device level to the nearest page, then limits the result to [0, pages - 1]. With
     * min -10, max 10 and step 2 there are 11 pages: level 3 gives 6.5 + 0.5, which is page 7;
     * level 20 gives 15.5, truncated to 15 and cut to 10; level -13 gives -1 and is raised to 0.
     * stepValue must be non-zero because countPages divides by it.
     */
    private int toPageIndex(int stepValue, int level, int min, int max) {
        int index = (int) (((float) (level - min) / stepValue) + 0.5f);
        int pages = countPages(stepValue, min, max);
        if (index >= pages) {
            index = pages - 1;
        }
        if (index < 0) {
            return 0;
        }
        return index;
    }

    /**
     * Counts the values from min to max inclusive in steps; min -10, max 10 and step 2 gives 20 /
     * 2 + 1 = 11. An uneven span drops the remainder, and a zero step throws ArithmeticException.
     */
    private int countPages(int stepValue, int min, int max) {
        return ((max - min) / stepValue) + 1;
    }

    /**
     * Keeps subwoofer presets 1, 2 and 4 for the outgoing FilterState and maps all others to 0.
     */
    private int swPresetToPosition(int preset) {
        if (preset == 1) {
            return 1;
        }
        if (preset != 2) {
            return preset != 4 ? 0 : 4;
        }
        return 2;
    }

    /**
     * Prefers the instance found by tag, which may be one recreated by the fragment manager, and
     * falls back to the stored reference. Flag and reference are cleared even when neither dialog
     * is found.
     */
    private void dismissDisableDialog() {
        if (this.disableDialogShown) {
            DialogFragment dialog = (DisabledStatusDialog) getParentFragmentManager().findFragmentByTag(SHOP_MODE_STATUS_DIALOG);
            if (dialog != null || (dialog = this.mDisableDialog) != null) {
                dialog.dismiss();
            }
            this.mDisableDialog = null;
            this.disableDialogShown = false;
        }
    }

    /**
     * Returns without changing anything when there is no id or no device info, which leaves
     * stepSize at 0 so onResume stops before building pickers. Otherwise preset names and the
     * speaker step range are replaced from the device. Subwoofer names and range are replaced only
     * for types 1 and 2.
     */
    private void loadPresetList() {
        UniqueId target = getUniqueId();
        if (target == null) {
            return;
        }
        SpeakerLayout deviceInfo = this.mController.getDeviceInfo(target);
        if (deviceInfo == null) {
            return;
        }
        ArrayList<String> presetNames2 = new ArrayList<>();
        for (SpeakerPosition speaker : deviceInfo.getSpeakers()) {
            presetNames2.add(speaker.getLabel(getActivity().getApplicationContext()));
        }
        this.state.presetNames.clear();
        this.state.presetNames.addAll(presetNames2);
        this.state.maxLevel = deviceInfo.getSpeakerStep().getMaxValue();
        this.state.minLevel = deviceInfo.getSpeakerStep().getMinValue();
        this.state.stepSize = deviceInfo.getSpeakerStep().getStepValue();
        this.swType = deviceInfo.getSubwooferPosition();
        if (this.swType == 1 || this.swType == 2) {
            ArrayList<String> swPresets = new ArrayList<>();
            for (FilterState subwoofer : deviceInfo.getSubwoofers()) {
                swPresets.add(subwoofer.getLabel(getActivity().getApplicationContext()));
            }
            this.range = deviceInfo.getSubwooferStep();
            this.state.swPresetNames.clear();
            this.state.swPresetNames.addAll(swPresets);
        }
    }

    /**
     * Any result from the dialog clears the flag so the next disable event can show it again.
     */
    private void onDisableDialogResult(String key, Bundle data) {
        this.disableDialogShown = false;
    }

    /**
     * Forwards each controller callback to mHandler as a numbered message, so the handle* methods
     * run on the handler's looper, not on the thread that invoked the callback.
     */
    private class ControllerListener implements CalveZoListener {
        private ControllerListener() {
        }

        @Override
        public void onDetailSaved(EqualizerState state) {
            CalveZoFragment.this.mHandler.obtainMessage(201, state).sendToTarget();
        }

        @Override
        public void onPositionUpdated(GainState state) {
            CalveZoFragment.this.mHandler.obtainMessage(203, state).sendToTarget();
        }

        @Override
        public void onSubWooferUpdated(SubWooferPreset preset) {
            CalveZoFragment.this.mHandler.obtainMessage(202, preset).sendToTarget();
        }

        @Override
        public void onDetailChanged(EnableMessage message) {
            CalveZoFragment.this.mHandler.obtainMessage(204, message).sendToTarget();
        }

        @Override
        public void onDeviceChanged(EnableMessage message) {
            CalveZoFragment.this.mHandler.obtainMessage(206, message).sendToTarget();
        }

        @Override
        public void onDetailUpdated(EnableMessage message) {
            CalveZoFragment.this.mHandler.obtainMessage(205, message).sendToTarget();
        }

        @Override
        public void onCleared() {
            CalveZoFragment.this.mHandler.obtainMessage(208).sendToTarget();
        }

        @Override
        public void onLoaded(EnableMessage message) {
            CalveZoFragment.this.mHandler.obtainMessage(207, message).sendToTarget();
        }
    }

    /**
     * Tests bit 128 of the activity's changing configurations; onPause skips loadDeviceState while
     * this is set.
     */
    private boolean isConfigChanging() {
        return (getActivity().getChangingConfigurations() & 128) == 128;
    }

    /**
     * Updates each speaker only when its picker is not busy, so a device echo cannot move a picker
     * the user is dragging. Afterwards all pickers and the preset spinner are refreshed from the
     * state.
     */
    private void applyLevels(EqualizerState state) {
        synchronized (this.state) {
            View view = getView();
            CenterTopListView frontRightPicker = (CenterTopListView) view.findViewById(R.id.RightFront);
            CenterTopListView frontLeftPicker = (CenterTopListView) view.findViewById(R.id.LeftFront);
            CenterTopListView rearRightPicker = (CenterTopListView) view.findViewById(R.id.RightRear);
            CenterTopListView rearLeftPicker = (CenterTopListView) view.findViewById(R.id.LeftRear);
            if (!frontLeftPicker.isBusy()) {
                this.state.frontLeftLevel = toPageIndex(this.state.stepSize, state.getFrontLeft(), this.state.minLevel, this.state.maxLevel);
            }
            if (!frontRightPicker.isBusy()) {
                this.state.frontRightLevel = toPageIndex(this.state.stepSize, state.getFrontRight(), this.state.minLevel, this.state.maxLevel);
            }
            if (!rearLeftPicker.isBusy()) {
                this.state.rearLeftLevel = toPageIndex(this.state.stepSize, state.getRearLeft(), this.state.minLevel, this.state.maxLevel);
            }
            if (!rearRightPicker.isBusy()) {
                this.state.rearRightLevel = toPageIndex(this.state.stepSize, state.getRearRight(), this.state.minLevel, this.state.maxLevel);
            }
            updateSpeakerPickers();
            updatePresetSpinner(this.state.preset);
        }
    }

    /**
     * Used for the first level message after onResume: all four pickers are overwritten even if
     * busy. Setting wasFrontEnabled to the opposite of frontEnabled makes the next
     * updatePresetSpinner re-apply the spinner's enabled state.
     */
    private void applyAllLevels(EqualizerState state) {
        synchronized (this.state) {
            this.state.frontLeftLevel = toPageIndex(this.state.stepSize, state.getFrontLeft(), this.state.minLevel, this.state.maxLevel);
            this.state.frontRightLevel = toPageIndex(this.state.stepSize, state.getFrontRight(), this.state.minLevel, this.state.maxLevel);
            this.state.rearLeftLevel = toPageIndex(this.state.stepSize, state.getRearLeft(), this.state.minLevel, this.state.maxLevel);
            this.state.rearRightLevel = toPageIndex(this.state.stepSize, state.getRearRight(), this.state.minLevel, this.state.maxLevel);
            this.wasFrontEnabled = !this.state.frontEnabled;
            updateSpeakerPickers();
        }
    }

    /**
     * Converts the device preset to a spinner index and keeps the old one in previousPreset. The
     * surround flag then decides the dialog: off shows it, and it is dismissed only when subwoofer
     * and front are also on.
     */
    private void applyPresetState(GainState state) {
        synchronized (this.state) {
            this.previousPreset = this.state.preset;
            this.state.preset = swLevelToPosition(state.getPresetInfo().getPreset());
            this.wasSubwEnabled = this.state.surroundEnabled;
            this.state.surroundEnabled = state.getPresetInfo().isSurroundEnabled();
            updatePresetSpinner(this.state.preset);
            if (!this.state.surroundEnabled) {
                showDisableDialog();
            } else if (this.state.subwEnabled && this.state.frontEnabled) {
                dismissDisableDialog();
            }
        }
    }

    /**
     * Re-syncs the enabled state when the front right picker disagrees with the state, then
     * scrolls each picker; scrollPicker skips busy pickers and clamps out-of-range indices.
     */
    private void updateSpeakerPickers() {
        int pages = countPages(this.state.stepSize, this.state.minLevel, this.state.maxLevel);
        View view = getView();
        CenterTopListView frontRightPicker = (CenterTopListView) view.findViewById(R.id.RightFront);
        if (this.state.frontEnabled != frontRightPicker.isEnabled()) {
            setFrontEnabled(this.state.frontEnabled);
        }
        scrollPicker(frontRightPicker, this.state.frontRightLevel, pages);
        scrollPicker((CenterTopListView) view.findViewById(R.id.LeftFront), this.state.frontLeftLevel, pages);
        scrollPicker((CenterTopListView) view.findViewById(R.id.RightRear), this.state.rearRightLevel, pages);
        scrollPicker((CenterTopListView) view.findViewById(R.id.LeftRear), this.state.rearLeftLevel, pages);
    }

    /**
     * Builds the four level pickers with one shared page count, raised to at least 2 for a range
     * that has a single value. Each listener reports its kind (0 front right, 1 front left, 2 rear
     * right, 3 rear left) to onPresetPageChanged.
     */
    private void setupPickers() {
        View view = getView();
        int totalPages = countPages(this.state.stepSize, this.state.minLevel, this.state.maxLevel);
        if (totalPages <= 1) {
            totalPages = 2;
        }
        CenterTopListView frontRightPicker = (CenterTopListView) view.findViewById(R.id.RightFront);
        PickerAdapter adapter = new PickerAdapter(getActivity(), R.layout.picker_item_layout);
        adapter.setRange(this.state.minLevel, this.state.maxLevel, totalPages);
        frontRightPicker.setDynamics(new FrictionDynamics(this.dynamicsFactor));
        frontRightPicker.setAdapter(adapter);
        frontRightPicker.setPageChangeListener(new CenterTopListView.PageChangeListener() {
            @Override
            public boolean onPositionChanged(int position) {
                return false;
            }

            @Override
            public boolean onPageSelected(int index, int localSelectedIndex) {
                DebugLog.debugTagged(CalveZoFragment.PICKER_SW_PRESET_TAG, "onPageChange index = " + index);
                CalveZoFragment.this.onPresetPageChanged(0, index);
                return false;
            }
        });
        CenterTopListView frontLeftPicker = (CenterTopListView) view.findViewById(R.id.LeftFront);
        PickerAdapter adapter2 = new PickerAdapter(getActivity(), R.layout.picker_item_layout);
        adapter2.setRange(this.state.minLevel, this.state.maxLevel, totalPages);
        frontLeftPicker.setDynamics(new FrictionDynamics(this.dynamicsFactor));
        frontLeftPicker.setAdapter(adapter2);
        frontLeftPicker.setPageChangeListener(new CenterTopListView.PageChangeListener() {
            @Override
            public boolean onPositionChanged(int position) {
                return false;
            }

            @Override
            public boolean onPageSelected(int index, int localSelectedIndex) {
                DebugLog.debugTagged(CalveZoFragment.PICKER_SW_PRESET_TAG, "onPageChange index = " + index);
                CalveZoFragment.this.onPresetPageChanged(1, index);
                return false;
            }
        });
        CenterTopListView rearRightPicker = (CenterTopListView) view.findViewById(R.id.RightRear);
        PickerAdapter adapter3 = new PickerAdapter(getActivity(), R.layout.picker_item_layout);
        adapter3.setRange(this.state.minLevel, this.state.maxLevel, totalPages);
        rearRightPicker.setDynamics(new FrictionDynamics(this.dynamicsFactor));
        rearRightPicker.setAdapter(adapter3);
        rearRightPicker.setPageChangeListener(new CenterTopListView.PageChangeListener() {
            @Override
            public boolean onPositionChanged(int position) {
                return false;
            }

            @Override
            public boolean onPageSelected(int index, int localSelectedIndex) {
                DebugLog.debugTagged(CalveZoFragment.PICKER_SW_PRESET_TAG, "onPageChange index = " + index);
                CalveZoFragment.this.onPresetPageChanged(2, index);
                return false;
            }
        });
        CenterTopListView rearLeftPicker = (CenterTopListView) view.findViewById(R.id.LeftRear);
        PickerAdapter adapter4 = new PickerAdapter(getActivity(), R.layout.picker_item_layout);
        adapter4.setRange(this.state.minLevel, this.state.maxLevel, totalPages);
        rearLeftPicker.setDynamics(new FrictionDynamics(this.dynamicsFactor));
        rearLeftPicker.setAdapter(adapter4);
        rearLeftPicker.setPageChangeListener(new CenterTopListView.PageChangeListener() {
            @Override
            public boolean onPositionChanged(int position) {
                return false;
            }

            @Override
            public boolean onPageSelected(int index, int localSelectedIndex) {
                DebugLog.debugTagged(CalveZoFragment.PICKER_SW_PRESET_TAG, "onPageChange index = " + index);
                CalveZoFragment.this.onPresetPageChanged(3, index);
                return false;
            }
        });
        // onPresetPageChanged calls set on indices 0 to 3, so these entries must exist first. Each
        // call appends four more zeros; only indices 0 to 3 are read or written.
        this.pageIndices.add(0);
        this.pageIndices.add(0);
        this.pageIndices.add(0);
        this.pageIndices.add(0);
        setupSwPicker(view);
    }

    /**
     * Skips a busy picker. Negative indices show page 0 and indices past the end show the last
     * page: with 11 pages, index 14 shows page 10 and the initial -1 shows page 0.
     */
    private void scrollPicker(CenterTopListView picker, int level, int pages) {
        if (picker.isBusy()) {
            return;
        }
        picker.setNumberVisibility(true);
        if (level < 0) {
            picker.setCurrentItem(0, false);
            return;
        }
        if (level >= pages) {
            picker.setCurrentItem(pages - 1, false);
        } else {
            picker.setCurrentItem(level, false);
        }
    }

    /**
     * Tapping the spinner opens a PresetPickerDialog with the preset names, icons and current
     * index instead of the spinner's own list; the chosen index comes back through the fragment
     * result and goes to selectPreset. The undo button asks the controller to undo.
     */
    private void setupPresetSpinner() {
        this.presetIcons.clear();
        for (int[] item : this.presetIconTable) {
            this.presetIcons.add(Integer.valueOf(item[1]));
        }
        NoShowListSpinner spinner = (NoShowListSpinner) getView().findViewById(R.id.TaPresetSpinner);
        spinner.setPrompt(getString(R.string.CalveZoPresetTitle));
        spinner.setOnClickSpinnerListener(new NoShowListSpinner.OnSpinnerClickListener() {
            @Override
            public void onSpinnerClicked(SpinnerAdapter adapter2, CharSequence title) {
                // A separate list keeps the clearing of presetIcons in onPause from emptying the
                // list handed to the dialog.
                ArrayList<Integer> icons = new ArrayList<>(CalveZoFragment.this.presetIcons);
                PresetPickerDialog dialog = new PresetPickerDialog(CalveZoFragment.FRAGMENT_TAG);
                Bundle arg = new Bundle();
                arg.putStringArrayList("PRESET", CalveZoFragment.this.state.presetNames);
                arg.putIntegerArrayList("ICON_RES_LIST", icons);
                arg.putInt("INDEX", CalveZoFragment.this.state.preset);
                arg.putInt("RESOURCE", R.string.CalveZoPresetTitle);
                arg.putInt("LAYOUT_RESOURCE", R.layout.soundpreset_select_dialog_singlechoice);
                dialog.setArguments(arg);
                CalveZoFragment.this.getParentFragmentManager().setFragmentResultListener(CalveZoFragment.FRAGMENT_TAG, CalveZoFragment.this, (requestKey, result) -> onDialogResult(requestKey, result));
                dialog.show(CalveZoFragment.this.getParentFragmentManager(), getClass().getName());
            }

            private void onDialogResult(String requestKey, Bundle data) {
                CalveZoFragment.this.selectPreset(data.getInt("bundle_key_result_index"));
            }
        });
        Button undo = (Button) getView().findViewById(R.id.TaUndoButton);
        if (undo != null) {
            undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs a method name taken from the current stack trace.
                    DebugLog.debugTagged(CalveZoFragment.this.TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
                    CalveZoFragment.this.mController.undo();
                }
            });
        }
    }

    /**
     * Swaps adapters only on a mismatch between the adapter's count and the number of names. With
     * front disabled, a full adapter is replaced by an empty one; with front enabled, an adapter
     * whose count differs is replaced by the full list. With 6 names: disabling turns a count of 6
     * into 0, and re-enabling turns 0 back into 6.
     */
    private void refreshSpinnerAdapter(Spinner spinner) {
        if (!this.state.frontEnabled) {
            if (spinner.getAdapter().getCount() != this.state.presetNames.size()) {
                return;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.listening_pos_preset_spinneritem_layout);
            adapter.setDropDownViewResource(R.layout.soundpreset_select_dialog_singlechoice);
            spinner.setAdapter(adapter);
            return;
        }
        if (spinner.getAdapter().getCount() == this.state.presetNames.size()) {
            return;
        }
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getActivity(), R.layout.listening_pos_preset_spinneritem_layout, this.state.presetNames);
        adapter2.setDropDownViewResource(R.layout.soundpreset_select_dialog_singlechoice);
        spinner.setAdapter(adapter2);
    }

    private void setSpinnerEnabled(boolean enabled) {
        NoShowListSpinner spinner = (NoShowListSpinner) getView().findViewById(R.id.TaPresetSpinner);
        spinner.setEnabled(enabled);
    }

    /**
     * Touches the view only when its enabled state actually differs.
     */
    private void setSubwEnabled(boolean enabled) {
        View view = getView();
        CenterTopListView sw = (CenterTopListView) view.findViewById(R.id.SubW);
        if (sw.isEnabled() != enabled) {
            sw.setEnabled(enabled);
        }
    }

    /**
     * Requires range to be set, since the level is converted to a page index within the subwoofer
     * range.
     */
    private void applySwPreset(SubWooferPreset preset) {
        synchronized (this.state) {
            this.state.swPreset = mapSwPresetType(preset.getSetting().getType());
            this.state.swPosition = toPageIndex(this.range.getStepValue(), preset.getSetting().getLevel(), this.range.getMinValue(), this.range.getMaxValue());
            updateSwPicker();
        }
    }

    /**
     * Type 1 pages 0, 1 and 2 are Near, Normal and Far; selecting one stores the page index
     * directly as swPreset and sends it, and later pages are ignored. Type 2 is a numeric picker
     * over the subwoofer range whose selection becomes swPosition. Other types get no picker
     * setup.
     */
    private void setupSwPicker(View view) {
        if (this.range == null) {
            return;
        }
        CenterTopListView swPicker = (CenterTopListView) view.findViewById(R.id.SubW);
        CenterTopListView.PageChangeListener pageChangeListener;
        switch (this.swType) {
            case 1:
                final SwPresetPicker adapter2 = new SwPresetPicker(getActivity(), R.layout.picker_item_layout);
                adapter2.setSelectedIndex(3);
                swPicker.setDynamics(new FrictionDynamics(this.dynamicsFactor));
                swPicker.setAdapterAtIndex(adapter2, 1);
                pageChangeListener = new CenterTopListView.PageChangeListener() {
                    @Override
                    public boolean onPositionChanged(int index) {
                        return false;
                    }

                    @Override
                    public boolean onPageSelected(int index, int localSelectedIndex) {
                        String item;
                        DebugLog.debugTagged(CalveZoFragment.PICKER_SW_PRESET_TAG, "onPageChange index = " + index);
                        if (index == 0) {
                            item = new String(CalveZoFragment.this.getString(R.string.SoundPosition_PS_SW_Near));
                        } else if (index == 1) {
                            item = new String(CalveZoFragment.this.getString(R.string.SoundPosition_PS_SW_Normal));
                        } else if (index == 2) {
                            item = new String(CalveZoFragment.this.getString(R.string.SoundPosition_PS_SW_Far));
                        } else {
                            return false;
                        }
                        CalveZoFragment.this.state.swPreset = index;
                        CalveZoFragment.this.sendSwUpdate();
                        return false;
                    }
                };
                break;
            case 2:
                PickerAdapter adapter3 = new PickerAdapter(getActivity(), R.layout.picker_item_layout);
                int pages = countPages(this.range.getStepValue(), this.range.getMinValue(), this.range.getMaxValue());
                adapter3.setRange(this.range.getMinValue(), this.range.getMaxValue(), pages);
                swPicker.setDynamics(new FrictionDynamics(this.dynamicsFactor));
                swPicker.setAdapter(adapter3);
                pageChangeListener = new CenterTopListView.PageChangeListener() {
                    @Override
                    public boolean onPositionChanged(int index) {
                        return false;
                    }

                    @Override
                    public boolean onPageSelected(int index, int localSelectedIndex) {
                        CalveZoFragment.this.state.swPosition = index;
                        CalveZoFragment.this.sendSwUpdate();
                        return false;
                    }
                };
                break;
            default:
                return;
        }
        swPicker.setPageChangeListener(pageChangeListener);
    }

    /**
     * Uses the front left picker as the reference: when it already matches, nothing changes and
     * false is returned; otherwise all four are set and true tells the caller a transition
     * happened.
     */
    private boolean setFrontEnabled(boolean enable) {
        CenterTopListView frontLeftPicker = (CenterTopListView) getView().findViewById(R.id.LeftFront);
        if (frontLeftPicker.isEnabled() == enable) {
            return false;
        }
        frontLeftPicker.setEnabled(enable);
        CenterTopListView frontRightPicker = (CenterTopListView) getView().findViewById(R.id.RightFront);
        frontRightPicker.setEnabled(enable);
        CenterTopListView rearLeftPicker = (CenterTopListView) getView().findViewById(R.id.LeftRear);
        rearLeftPicker.setEnabled(enable);
        CenterTopListView rearRightPicker = (CenterTopListView) getView().findViewById(R.id.RightRear);
        rearRightPicker.setEnabled(enable);
        return true;
    }

    /**
     * The layout may lack an undo button, so a missing view is skipped.
     */
    private void setUndoEnabled(boolean enabled) {
        Button undo = (Button) getView().findViewById(R.id.TaUndoButton);
        if (undo != null) {
            undo.setEnabled(enabled);
        }
    }

    public class PickerAdapter extends AxisLabeler {
        public PickerAdapter(Context context, int layout) {
            super(context, layout);
        }
    }

    /**
     * Labels pages 0 to 2 with the same Near, Normal and Far strings the type 1 listener in
     * setupSwPicker uses; any other index shows "UNKNOWN".
     */
    public class SwPresetPicker extends AxisLabeler {
        public SwPresetPicker(Context context, int layout) {
            super(context, layout);
        }

        @Override
        public String getLabel(int index) {
            if (index == 2) {
                return CalveZoFragment.this.getResources().getString(R.string.SoundPosition_PS_SW_Far);
            }
            if (index == 1) {
                return CalveZoFragment.this.getResources().getString(R.string.SoundPosition_PS_SW_Normal);
            }
            if (index == 0) {
                return CalveZoFragment.this.getResources().getString(R.string.SoundPosition_PS_SW_Near);
            }
            return "UNKNOWN";
        }

        public void setSelectedIndex(int index) {
            this.tickCount = index;
        }
    }

    /**
     * Debounces per picker: the first change of a kind queues a RepeatCounter keyed by that kind,
     * and later changes while it is queued only overwrite pageIndices. The tick therefore sends
     * the newest index. Every manual change switches the spinner to the custom preset, index 5.
     * Needs the four pageIndices entries from setupPickers and a live taskQueue, which exists only
     * between onResume and onPause.
     */
    private void onPresetPageChanged(final int kind, final int index) {
        if (this.taskQueue.findByKey(kind) == null) {
            this.taskQueue.addEntry(new RepeatCounter(kind, 200, false) {
                @Override
                public void onTick() {
                    DebugLog.debugTagged(CalveZoFragment.this.TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
                    // Read at tick time, not at scheduling time, so several quick page changes
                    // result in a single send of the last one.
                    int newValue = CalveZoFragment.this.pageIndices.get(getKey());
                    try {
                        int speakerIndex;
                        // Kinds map to speakers as 0 front right, 1 front left, 2 rear right, 3
                        // rear left; the level goes into both the live state and the custom levels
                        // that selectPreset restores for preset 5.
                        switch (getKey()) {
                            case 0:
                                speakerIndex = 1;
                                CalveZoFragment.this.state.frontRightLevel = newValue;
                                CalveZoFragment.this.mCustomLevels.frontRight = newValue;
                                break;
                            case 1:
                                speakerIndex = 0;
                                CalveZoFragment.this.state.frontLeftLevel = newValue;
                                CalveZoFragment.this.mCustomLevels.frontLeft = newValue;
                                break;
                            case 2:
                                speakerIndex = 3;
                                CalveZoFragment.this.state.rearRightLevel = newValue;
                                CalveZoFragment.this.mCustomLevels.rearRight = newValue;
                                break;
                            case 3:
                                speakerIndex = 2;
                                CalveZoFragment.this.state.rearLeftLevel = newValue;
                                CalveZoFragment.this.mCustomLevels.rearLeft = newValue;
                                break;
                            default:
                                return;
                        }
                        new SpeakerLevel(speakerIndex, newValue);
                        CalveZoFragment.this.sendLevelsUpdate();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    super.onTick();
                }
            });
        }
        // Stored after scheduling; the tick runs later and sees this value.
        this.pageIndices.set(kind, Integer.valueOf(index));
        this.state.preset = 5;
        final NoShowListSpinner presetSpinner = (NoShowListSpinner) getView().findViewById(R.id.TaPresetSpinner);
        if (presetSpinner.getAdapter() == null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.listening_pos_preset_spinneritem_layout, this.state.presetNames);
            adapter.setDropDownViewResource(R.layout.soundpreset_select_dialog_singlechoice);
            presetSpinner.setAdapter(adapter);
        } else {
            refreshSpinnerAdapter(presetSpinner);
        }
        presetSpinner.setSelection(5);
    }

    /**
     * Selects the spinner item only while front is enabled and the preset lies in 0 to 5;
     * otherwise state.preset is left unchanged. A new selection re-scrolls the pickers when it
     * differs from previousPreset. The spinner's enabled state changes only on a front transition.
     * The undo button is always refreshed. The NullPointerException catch covers a missing view.
     */
    private void updatePresetSpinner(int preset) {
        try {
            NoShowListSpinner presetSpinner = (NoShowListSpinner) getView().findViewById(R.id.TaPresetSpinner);
            if (presetSpinner.getAdapter() == null) {
                if (this.state.frontEnabled) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.listening_pos_preset_spinneritem_layout, this.state.presetNames);
                    adapter.setDropDownViewResource(R.layout.soundpreset_select_dialog_singlechoice);
                    presetSpinner.setAdapter(adapter);
                }
            } else {
                refreshSpinnerAdapter(presetSpinner);
            }
            int newSelected = -1;
            int originalPreset = this.state.preset;
            if (this.state.frontEnabled) {
                if (preset == 0) {
                    presetSpinner.setSelection(0);
                    newSelected = 0;
                } else if (preset == 1) {
                    presetSpinner.setSelection(1);
                    newSelected = 1;
                } else if (preset == 2) {
                    presetSpinner.setSelection(2);
                    newSelected = 2;
                } else if (preset == 3) {
                    presetSpinner.setSelection(3);
                    newSelected = 3;
                } else if (preset == 4) {
                    presetSpinner.setSelection(4);
                    newSelected = 4;
                } else if (preset == 5) {
                    presetSpinner.setSelection(5);
                    newSelected = 5;
                }
            }
            if (newSelected >= 0) {
                this.state.preset = newSelected;
                if (this.previousPreset != newSelected) {
                    updateSpeakerPickers();
                }
                this.previousPreset = this.state.preset;
            }
            if (this.state.frontEnabled != this.wasFrontEnabled) {
                setSpinnerEnabled(this.state.frontEnabled);
            }
            refreshUndoButton();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with the index chosen in the preset dialog; does nothing while front is disabled. The
     * preset comes from indexOf on the chosen name, which returns the first match: if names 2 and
     * 5 were equal, choosing 5 gives preset 2. Preset 5 restores the custom levels before the
     * pickers re-scroll. An out-of-range index is caught and nothing is sent.
     */
    public void selectPreset(int position) {
        try {
            if (!this.state.frontEnabled) {
                return;
            }
            NoShowListSpinner spinner = (NoShowListSpinner) getView().findViewById(R.id.TaPresetSpinner);
            if (spinner.getAdapter() == null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.listening_pos_preset_spinneritem_layout, this.state.presetNames);
                adapter.setDropDownViewResource(R.layout.soundpreset_select_dialog_singlechoice);
                spinner.setAdapter(adapter);
            } else {
                refreshSpinnerAdapter(spinner);
            }
            spinner.setSelection(position);
            String selected = this.state.presetNames.get(position);
            int preset = this.state.presetNames.indexOf(selected);
            if (preset == 5) {
                this.state.frontLeftLevel = this.mCustomLevels.frontLeft;
                this.state.frontRightLevel = this.mCustomLevels.frontRight;
                this.state.rearLeftLevel = this.mCustomLevels.rearLeft;
                this.state.rearRightLevel = this.mCustomLevels.rearRight;
            }
            this.previousPreset = this.state.preset;
            this.state.preset = preset;
            updateSpeakerPickers();
            sendPresetUpdate();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        } catch (IndexOutOfBoundsException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Messages that arrive while not resumed are dropped, because the views may not exist.
     */
    private void handlePresetMessage(GainState state) {
        if (!isResumed()) {
            return;
        }
        applyPresetState(state);
    }

    /**
     * The first level message after onResume overwrites every picker; later ones go through
     * applyLevels, which leaves busy pickers alone.
     */
    private void handleLevelMessage(EqualizerState state) {
        if (!isResumed()) {
            return;
        }
        if (this.needsInitialSync) {
            applyAllLevels(state);
            this.needsInitialSync = false;
            return;
        }
        applyLevels(state);
    }

    /**
     * Type 1 sends only the preset position; type 2 adds a device level computed from swPosition
     * with clampLevel over the subwoofer range; other types pass null to the controller.
     */
    private void sendSwUpdate() {
        SubWooferPreset swPreset;
        synchronized (this.state) {
            switch (this.swType) {
                case 1:
                    swPreset = new SubWooferPreset(new FilterState(swPresetToPosition(this.state.swPreset)));
                    break;
                case 2:
                    swPreset = new SubWooferPreset(new FilterState(swPresetToPosition(this.state.swPreset), clampLevel(this.range.getStepValue(), this.state.swPosition, this.range.getMinValue(), this.range.getMaxValue())));
                    break;
                default:
                    swPreset = null;
                    break;
            }
        }
        CalveZoManager calveZoManager = this.mController;
        if (calveZoManager != null) {
            calveZoManager.applySubWooferPreset(swPreset);
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public CalveZoFragment() {
    }

    /**
     * Restores levels, presets and the dialog flag when saved state exists; a saved bundle missing
     * the preset key yields preset 1. View-dependent setup waits for onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mHandler = new UiHandler(this);
        this.isFirstCreate = true;
        this.state = new PresetState();
        this.mCustomLevels = new CustomLevels();
        if (savedInstanceState != null) {
            this.isFirstCreate = false;
            this.mCustomLevels.frontLeft = savedInstanceState.getInt(BUNDLE_KEY_CUSTOM_FL, 0);
            this.mCustomLevels.frontRight = savedInstanceState.getInt(BUNDLE_KEY_CUSTOM_FR, 0);
            this.mCustomLevels.rearLeft = savedInstanceState.getInt(BUNDLE_KEY_CUSTOM_RL, 0);
            this.mCustomLevels.rearRight = savedInstanceState.getInt(BUNDLE_KEY_CUSTOM_RR, 0);
            this.state.frontLeftLevel = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_FL, 0);
            this.state.frontRightLevel = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_FR, 0);
            this.state.rearLeftLevel = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_RL, 0);
            this.state.rearRightLevel = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_RR, 0);
            this.state.preset = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_PRESET, 1);
            this.state.swPreset = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_SW_PRESET, 0);
            this.disableDialogShown = savedInstanceState.getBoolean("LP_SAVE_BUNDLE_SHOW_STATUS_DIALOG", false);
            // A dialog still showing after recreation reports its close to this fragment.
            if (this.disableDialogShown) {
                getParentFragmentManager().setFragmentResultListener(FRAGMENT_TAG, this, (requestKey, result) -> onDisableDialogResult(requestKey, result));
            }
        } else {
            this.disableDialogShown = false;
        }
        // Created here so it survives pause and resume; onDestroy releases it.
        this.mController = new CalveZoManager(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_KEY_CUSTOM_FL, this.mCustomLevels.frontLeft);
        outState.putInt(BUNDLE_KEY_CUSTOM_FR, this.mCustomLevels.frontRight);
        outState.putInt(BUNDLE_KEY_CUSTOM_RL, this.mCustomLevels.rearLeft);
        outState.putInt(BUNDLE_KEY_CUSTOM_RR, this.mCustomLevels.rearRight);
        outState.putInt(BUNDLE_KEY_CURRENT_FL, this.state.frontLeftLevel);
        outState.putInt(BUNDLE_KEY_CURRENT_FR, this.state.frontRightLevel);
        outState.putInt(BUNDLE_KEY_CURRENT_RL, this.state.rearLeftLevel);
        outState.putInt(BUNDLE_KEY_CURRENT_RR, this.state.rearRightLevel);
        outState.putInt(BUNDLE_KEY_CURRENT_PRESET, this.state.preset);
        outState.putInt(BUNDLE_KEY_CURRENT_SW_PRESET, this.state.swPreset);
        outState.putBoolean("LP_SAVE_BUNDLE_SHOW_STATUS_DIALOG", this.disableDialogShown);
    }

    /**
     * Order matters: the queue and listener must exist before observing starts, loadPresetList
     * must fill the ranges before setupPickers uses them, and needsInitialSync must be set before
     * canLoad triggers the first level message. Missing id or a zero step size stops setup before
     * any picker is built.
     */
    @Override
    public void onResume() {
        super.onResume();
        DisabledStatusDialog dialog = (DisabledStatusDialog) getParentFragmentManager().findFragmentByTag(SHOP_MODE_STATUS_DIALOG);
        if (dialog != null) {
            this.mDisableDialog = dialog;
        } else {
            this.mDisableDialog = null;
        }
        // A new queue is needed each time because onPause stops it and sets it to null.
        this.taskQueue = new MessageScheduler();
        this.taskQueue.start(this.mHandler);
        this.listener = new ControllerListener();
        this.mController.addListener(this.listener);
        UniqueId target = getUniqueId();
        if (target == null) {
            return;
        }
        this.mController.startObserving(target);
        loadPresetList();
        if (this.state.stepSize == 0) {
            return;
        }
        setupPickers();
        setupPresetSpinner();
        // Undo is disabled before prepareUndo is called; refreshUndoButton enables it once the
        // undo information is stored.
        if (!this.mController.hasUndoInfo()) {
            setUndoEnabled(false);
            this.mController.prepareUndo();
        }
        this.needsInitialSync = true;
        this.mController.canLoad(target);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sound_setting_listening_pos_layout, container, false);
    }

    /**
     * Stops the debounce queue first so no tick runs after the fragment leaves the foreground.
     * loadDeviceState is skipped when the activity is only changing configuration.
     */
    @Override
    public void onPause() {
        this.taskQueue.stop();
        this.taskQueue = null;
        this.presetIcons.clear();
        this.mController.removeListener(this.listener);
        if (!isConfigChanging()) {
            this.mController.loadDeviceState();
        }
        this.mController.stopObserving();
        super.onPause();
    }

    /**
     * Clearing the reference after release makes any later send skip through the null checks.
     */
    @Override
    public void onDestroy() {
        CalveZoManager calveZoManager = this.mController;
        if (calveZoManager != null) {
            calveZoManager.release();
            this.mController = null;
        }
        super.onDestroy();
    }
}
