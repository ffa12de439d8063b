/*
 * Shows a fader/balance touch grid and a stepped volume control, and keeps both in step with two
 * device-side controllers: a FaderBalanceManager for the pad position and a BalanceController for
 * the volume. onResume starts observing the device from getUniqueId and registers listeners whose
 * callbacks post numbered messages to FaderHandler. As a result, state changes from the
 * controllers run on the thread that built the handler in onCreate, and only while the fragment is
 * resumed. Pad and volume state live in faderPosition and volumeState, rebuilt from controller
 * info on resume and nulled in onPause. Touches and button repeats write to them and push new
 * values out; incoming events overwrite them unless the user is touching or holding a button. A
 * DisabledStatusDialog appears when either side reports disabled and is dismissed once both are
 * enabled.
 */
package app.calvezo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.device2.UniqueId;
import app.device3.EnableMessage;
import app.device3.FaderBalance;
import app.device3.FilterConfig;
import app.fader.FaderBalanceListener;
import app.fader.FaderBalanceManager;
import app.log.DebugLog;
import app.log.MessageScheduler;
import app.log.RepeatCounter;
import app.speaker.FaderBalanceInfo;
import app.speaker.VolumeSetting;

import com.draratro.songpal.ev.R;
import com.draratro.songpal.ev.widget.BalanceFaderGridGLView;
import com.draratro.songpal.ev.widget.RepeatButton;

import app.volume.BalanceController;
import app.volume.BalanceListener;

import java.lang.ref.WeakReference;

public class FaderBalanceFragment extends BaseEventFragment {

    /**
     * Bundle key that carries statusDialogShown across recreation, so a dialog that is still on
     * screen is not shown a second time.
     */
    private static final String SAVE_BUNDLE_SHOW_STATUS_DIALOG = "SAVE_BUNDLE_SHOW_STATUS_DIALOG";

    /**
     * Volume snapshot shared by the button handlers, incoming events and refreshVolumeViews, which
     * synchronize on the instance. The -1 range defaults stay until updateVolumeState or a lazy
     * build copies the range from VolumeSetting. waiting is set for volume type 1 and decides
     * whether reaching the minimum, or an incoming change, may set muted.
     */
    public static class VolumeState {
        private int volume = 0;
        private int maxValue = -1;
        private int minValue = -1;
        private int stepValue = -1;
        private boolean enabled = false;
        private boolean muted = false;
        private boolean waiting = false;

        public int getVolume() {
            return volume;
        }

        public int getMaxValue() {
            return maxValue;
        }

        public int getMinValue() {
            return minValue;
        }

        public int getStepValue() {
            return stepValue;
        }

        public boolean isMuted() {
            return muted;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isWaiting() {
            return waiting;
        }

        public void setMuted(boolean value) {
            muted = value;

        }

        public void setVolume(int value) {
            volume = value;
        }

        public void setEnabled(boolean value) {
            enabled = value;
        }

        public void setMaxValue(int value) {
            maxValue = value;
        }

        public void setMinValue(int value) {
            minValue = value;
        }

        public void setWaiting(boolean value) {
            waiting = value;
        }

        public void setStepValue(int value) {
            stepValue = value;
        }
    }

    /**
     * faderStepCount and balanceStepCount hold the fader and balance step maxima. faderIndex and
     * balanceIndex hold the current fader and balance positions, kept in 0..faderStepCount and
     * 0..balanceStepCount. enabled carries the enabled flag of the last fader status message: true
     * means the pad is usable.
     */
    public static class FaderPosition {
        private int faderStepCount = -1;
        private int balanceStepCount = -1;
        private int faderIndex = -1;
        private int balanceIndex = -1;
        private boolean enabled = false;

        public int getBalanceIndex() {
            return balanceIndex;
        }

        public int getFaderIndex() {
            return faderIndex;
        }

        public int getBalanceStepCount() {
            return balanceStepCount;
        }

        public int getFaderStepCount() {
            return faderStepCount;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setBalanceIndex(int value) {
            balanceIndex = value;
        }

        public void setEnabled(boolean value) {
            enabled = value;
        }

        public void setFaderIndex(int value) {
            faderIndex = value;
        }

        public void setBalanceStepCount(int value) {
            balanceStepCount = value;
        }

        public void setFaderStepCount(int value) {
            faderStepCount = value;
        }
    }

    private RepeatButton volumePlusButton;
    private RepeatButton volumeMinusButton;
    private View levelValueArea;
    private BalanceFaderGridGLView faderView;
    private FaderPosition faderPosition = null;
    private VolumeState volumeState = null;
    private FaderBalanceManager faderManager;
    private FaderBalanceListener soundListener;
    private Button centerButton;
    private TextView volumeValueText = null;
    private TextView volumeSignText = null;
    private TextView volumeUnitText = null;
    private TextView attText = null;
    /**
     * Last clamped touch cell on each axis, written by the pad listener and read by the repeating
     * key-16 entry on each tick.
     */
    private int touchFaderIndex = 0;
    private int touchBalanceIndex = 0;
    /**
     * Created and started with handler2 in onResume, then stopped and nulled in onPause; the pad
     * listener uses it unguarded.
     */
    private app.log.MessageScheduler taskScheduler = null;
    private BalanceController balanceController;
    private BalanceListener balanceListener;
    /**
     * Built in onCreate, so it exists before onResume registers any listener that posts to it.
     */
    private FaderHandler handler2;
    private DisabledStatusDialog statusDisableDialog;
    /**
     * True from showStatusDialog until the dialog reports a result or dismissStatusDialog runs; it
     * is restored in onCreate from SAVE_BUNDLE_SHOW_STATUS_DIALOG.
     */
    private boolean statusDialogShown;

    private static class FaderHandler extends Handler {
        /**
         * Held only weakly, so a queued message does not keep a released fragment reachable;
         * handleMessage returns once it is gone.
         */
        WeakReference<FaderBalanceFragment> activityRef;

        public FaderHandler(FaderBalanceFragment soundPositionFragment) {
            this.activityRef = new WeakReference<>(soundPositionFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                FaderBalanceFragment fragment = activityRef.get();

                if (fragment == null) {
                    return;
                }

                // Messages that arrive while paused are dropped; the next onResume calls
                // requestLoad and renders again, so nothing waits for them.
                if (!fragment.isResumed()) {
                    return;
                }

                // 3 and 4 carry a FaderBalance, 5 and 6 a FilterConfig, 7 and 8 a fader
                // EnableMessage, and 9 and 10 a volume EnableMessage. The listeners in onResume
                // post 3, 7 and 8 from the fader manager and 5, 9 and 10 from the balance
                // controller.
                switch (msg.what) {
                    case 3: {
                        FaderBalance balance = (FaderBalance) msg.obj;
                        fragment.onFaderMoved(balance);
                    }
                    break;
                    case 4: {
                        FaderBalance balance = (FaderBalance) msg.obj;
                        fragment.onFaderMoved(balance);
                    }
                    break;
                    case 5: {
                        FilterConfig config = (FilterConfig) msg.obj;
                        fragment.onVolumeChanged(config);
                    }
                    break;
                    case 6: {
                        FilterConfig config = (FilterConfig) msg.obj;
                        fragment.onVolumeChanged(config);
                    }
                    break;
                    case 7: {
                        EnableMessage message = (EnableMessage) msg.obj;
                        fragment.onVolumeStatusChanged(message);
                    }
                    break;
                    case 8: {
                        EnableMessage message = (EnableMessage) msg.obj;
                        fragment.onVolumeStatusChanged(message);
                    }
                    break;
                    case 9: {
                        EnableMessage message = (EnableMessage) msg.obj;
                        fragment.onVolumeStatusEvent(message);
                    }
                    break;
                    case 10: {
                        EnableMessage message = (EnableMessage) msg.obj;
                        fragment.onVolumeStatusEvent(message);
                    }
                    break;
                    default:
                        break;
                }
            } catch (NullPointerException e) {
                //ignored
            }
        }
    }

    /**
     * The tag lookup comes first because after recreation the field can be null while the fragment
     * manager still holds the shown dialog. The flag is cleared even when no dialog is found.
     */
    private void dismissStatusDialog() {
        if (statusDialogShown) {
            DisabledStatusDialog dialog = (DisabledStatusDialog)getParentFragmentManager().findFragmentByTag("statusDisableDialog");
            if (dialog == null) {
                dialog = statusDisableDialog;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            statusDisableDialog = null;
            statusDialogShown = false;
        }
    }

    /**
     * With no device id both state objects stay as they are.
     */
    private void syncFaderState() {
        UniqueId uniqueId = getUniqueId();

        if (uniqueId == null) {
            return;
        }
        updateFaderPosition(uniqueId);
        updateVolumeState(uniqueId);
    }

    /**
     * Creates faderPosition if needed and refills it from the manager's cached info. Without info
     * a new object keeps its -1 defaults. enabled stays false until a status message arrives
     * through applyStatusEvent.
     */
    private void updateFaderPosition(UniqueId uniqueId) {
        if (faderPosition == null) {
            faderPosition = new FaderPosition();
        }
        FaderBalanceInfo information = faderManager.findInformation(uniqueId);
        if (information == null) {
            return;
        }
        faderPosition.setFaderStepCount(information.getFaderStep().getMax());
        faderPosition.setBalanceStepCount(information.getBalanceStep().getMax());
        faderPosition.setEnabled(false);
        // Starts at the midpoint: a fader maximum of 14 puts faderIndex at 7.
        faderPosition.setFaderIndex(information.getFaderStep().getMax() / 2);
        faderPosition.setBalanceIndex(information.getBalanceStep().getMax() / 2);
    }

    /**
     * Copies the range and step but leaves the current volume and mute flag alone; those arrive
     * later with an info change. Volume type 1 turns on waiting, which lets the minimum and
     * incoming changes mute.
     */
    private void updateVolumeState(UniqueId uniqueId) {
        if (volumeState == null) {
            volumeState = new VolumeState();
        }
        VolumeSetting information = balanceController.findInformation(uniqueId);
        if (information == null) {
            return;
        }
        volumeState.setMaxValue(information.getVolumeRange().getMax());
        volumeState.setMinValue(information.getVolumeRange().getMin());
        volumeState.setEnabled(false);
        volumeState.setStepValue(information.getVolumeRange().getStep());
        if (information.getVolumeType() == 1) {
            volumeState.setWaiting(true);
        } else {
            volumeState.setWaiting(false);
        }
    }

    private void bindFaderView(View view) {
        faderView = (BalanceFaderGridGLView)view.findViewById(R.id.TouchArea);

        if (faderView != null) {
            // The pointer stays hidden until refreshFaderView sees an enabled status.
            faderView.setPointerVisiblity(View.INVISIBLE);
            faderView.setOnChangeListener(new BalanceFaderGridGLView.OnPositionChangeListener() {
                @Override
                public void onPositionChanged(int x, int y) {
                    // Nulled in onPause, so touches between pause and resume are ignored.
                    if (faderPosition == null) {
                        return;
                    }

                    try {
                        // Only one repeating entry with key 16 is added. Later moves just update
                        // touchFaderIndex and touchBalanceIndex, which the running entry reads on
                        // each tick.
                        if (taskScheduler.findByKey(16) == null) {
                            taskScheduler.addEntry(new RepeatCounter(16, 200, false) {
                                @Override
                                public void onTick() {
                                    FaderBalance balance = new FaderBalance();
                                    // Converts view positions to signed offsets. With both maxima
                                    // at 14 and touchFaderIndex 3, fader = 14 - 3 - 1 - 7 = 3. With
                                    // touchBalanceIndex 10, balance = 10 - 7 = 3.
                                    int fader = faderPosition.getFaderStepCount() - touchFaderIndex - 1 - faderPosition.getFaderStepCount() / 2;
                                    int balanceX = touchBalanceIndex - faderPosition.getBalanceStepCount() / 2;

                                    balance.setFader(fader);
                                    balance.setBalance(balanceX);

                                    faderManager.updateInfo(balance);

                                    super.onTick();
                                }
                            });
                        }

                        // Holds the lock that refreshFaderView and centerFader also take, so the
                        // two index writes land together. Out-of-range cells are clamped: with
                        // maxima of 14, y = 20 becomes 14 and x = -2 becomes 0.
                        synchronized (faderPosition) {
                            touchFaderIndex = y;

                            if (faderPosition.getFaderStepCount() < touchFaderIndex) {
                                touchFaderIndex = faderPosition.getFaderStepCount();
                            } else if (touchFaderIndex < 0) {
                                touchFaderIndex = 0;
                            }

                            // The model index follows the finger at once, so refreshFaderView
                            // redraws the touched cell even before the device answers.
                            faderPosition.setFaderIndex(touchFaderIndex);

                            touchBalanceIndex = x;

                            if (faderPosition.getBalanceStepCount() < touchBalanceIndex) {
                                touchBalanceIndex = faderPosition.getBalanceStepCount();
                            } else if (touchBalanceIndex < 0) {
                                touchBalanceIndex = 0;
                            }

                            faderPosition.setBalanceIndex(touchBalanceIndex);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // The center button snaps the pad to its middle and sends a zero offset on both axes.
        centerButton = (Button) view.findViewById(R.id.FaderBalanceCenter);

        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerFader();
            }
        });
    }

    private void bindVolumeViews(View view) {
        levelValueArea = view.findViewById(R.id.SWLevelValueArea);
        volumePlusButton = (RepeatButton) view.findViewById(R.id.VolumePlus);
        // Start and tick both call increaseVolume, so a tap steps once and holding keeps stepping;
        // cancel adds nothing.
        volumePlusButton.setOnRepeatClickListener(new RepeatButton.OnRepeatClickListener() {
            @Override
            public void onRepeatStart(View view) {
                increaseVolume();
            }

            @Override
            public void onRepeatTick(View v) {
                increaseVolume();
            }

            @Override
            public void onRepeatCancel(View v) {

            }
        });
        volumeMinusButton = (RepeatButton) view.findViewById(R.id.VolumeMinus);
        // Same pattern for the minus button, which calls decreaseVolume on start and on every
        // tick.
        volumeMinusButton.setOnRepeatClickListener(new RepeatButton.OnRepeatClickListener() {
            @Override
            public void onRepeatStart(View v) {
                decreaseVolume();
            }

            @Override
            public void onRepeatTick(View view) {
                decreaseVolume();
            }

            @Override
            public void onRepeatCancel(View view) {

            }
        });

        // All four texts start hidden until refreshVolumeViews picks which ones to show. A missing
        // view throws out of the block and leaves the later fields unset.
        try {
            volumeValueText = (TextView) view.findViewById(R.id.VolumeValue);
            volumeSignText = (TextView) view.findViewById(R.id.VolumeValueSign);
            volumeUnitText = (TextView) view.findViewById(R.id.VolumeUnit);
            attText = (TextView) view.findViewById(R.id.FaderBalanceATT);

            volumeValueText.setVisibility(View.INVISIBLE);
            volumeSignText.setVisibility(View.INVISIBLE);
            volumeUnitText.setVisibility(View.INVISIBLE);
            attText.setVisibility(View.INVISIBLE);
        } catch (NullPointerException e) {
            //ignored
        }
    }

    /**
     * Clearing the flag lets the next disabled status show the dialog again.
     */
    private void onStatusDialogResult(String reqKey, Bundle result) {
        statusDialogShown = false;
    }

    /**
     * Locks both the center button and the pad, so no touch sends values while the fader side is
     * disabled.
     */
    private void setBalanceEnabled(boolean enabled) {
        centerButton.setEnabled(enabled);
        faderView.setEnabled(enabled);
    }

    /**
     * Sizes the grid from the step maxima and selects the stored cell; with no faderPosition the
     * view is left as it is.
     */
    private void applyFaderPosition() {
        FaderPosition position;

        position = faderPosition;
        if (position != null) {
            // Step counts are passed balance first, then fader. setSelectedCell uses the same
            // order.
            faderView.setGridSize(position.getBalanceStepCount(), position.getFaderStepCount());
            faderView.setSelectedCell(position.getBalanceIndex(), position.getFaderIndex());
        }
    }

    private void setVolumeEnabled(boolean enabled) {
        // When disabled the value area is hidden, not just greyed, and both step buttons stop
        // accepting presses.
        int flag = View.INVISIBLE;

        if (enabled) {
            flag = View.VISIBLE;
        }
        levelValueArea.setVisibility(flag);
        volumePlusButton.setEnabled(enabled);
        volumeMinusButton.setEnabled(enabled);
    }

    /**
     * Two guards stop a second dialog: the flag, and a dialog already registered under the tag,
     * such as one restored after recreation. The result listener uses this fragment as lifecycle
     * owner and the same key passed to newInstance, so closing the dialog reaches
     * onStatusDialogResult.
     */
    private void showStatusDialog() {
        if (statusDialogShown) {
            DebugLog.warn("already displayed DisableStatusDialog");
            return;
        }
        DisabledStatusDialog dialog = (DisabledStatusDialog)getParentFragmentManager().findFragmentByTag("statusDisableDialog");
        if (dialog != null) {
            return;
        }
        statusDisableDialog = DisabledStatusDialog.newInstance("dialog_close_for_fader_balance");
        getParentFragmentManager().setFragmentResultListener("dialog_close_for_fader_balance", this, (requestKey, result) -> {
            onStatusDialogResult(requestKey, result);
        });
        statusDisableDialog.show(getParentFragmentManager(), "statusDisableDialog");
        statusDialogShown = true;
    }

    /**
     * Steps down by stepValue, pushes the result to the controller and then stores it locally. At
     * the floor it clamps, and the mute flag becomes waiting. Example: volume 2, step 5, min 0
     * gives -3, clamped to 0, muted only if waiting. Above the floor the current mute flag is
     * kept.
     */
    private void decreaseVolume() {
        synchronized (volumeState) {
            int tempValue = volumeState.getVolume();
            boolean tempMuted = volumeState.isMuted();
            tempValue = tempValue - volumeState.getStepValue();
            if (tempValue < volumeState.getMinValue()) {
                tempValue = volumeState.getMinValue();
                if (volumeState.isWaiting()) {
                    tempMuted = true;
                } else {
                    tempMuted = false;
                }
            }
            FilterConfig config = new FilterConfig();
            config.setValue(tempValue);
            config.setMuted(tempMuted);
            balanceController.updateInfo(config);
            volumeState.setVolume(tempValue);
            volumeState.setMuted(tempMuted);
        }
        refreshVolumeViews();
    }

    /**
     * While muted the first press only unmutes at the current value. Otherwise it steps up and
     * clamps: volume 8, step 5, max 10 gives 13, clamped to 10. Either way the result is sent
     * unmuted.
     */
    private void increaseVolume() {
        synchronized (volumeState) {
            int tempValue = volumeState.getVolume();
            boolean tempMuted = volumeState.isMuted();

            if (tempMuted == false) {
                tempValue = tempValue + volumeState.getStepValue();
                if (tempValue > volumeState.getMaxValue()) {
                    tempValue = volumeState.getMaxValue();
                }
            }
            tempMuted = false;
            FilterConfig config = new FilterConfig();
            config.setValue(tempValue);
            config.setMuted(tempMuted);
            balanceController.updateInfo(config);
            volumeState.setVolume(tempValue);
            volumeState.setMuted(tempMuted);
        }
        refreshVolumeViews();
    }

    /**
     * Handles fader status messages 7 and 8: it updates the enabled flag and dialog, then redraws
     * the pad.
     */
    private void onVolumeStatusChanged(EnableMessage message) {
        applyStatusEvent(message);
        refreshFaderView();
    }

    /**
     * When enabled, clamps copies of the indices without writing them back, shows the pointer and
     * enables the controls. When disabled, it only turns the controls off if the view is still
     * enabled, so repeated disabled events change nothing.
     */
    private void refreshFaderView() {
        try {
            if (faderPosition == null) {
                return;
            }

            synchronized (faderPosition) {
                if (faderPosition.isEnabled()) {
                    int faderIndex = faderPosition.getFaderIndex();
                    int balanceIndex = faderPosition.getBalanceIndex();
                    if(faderPosition.getFaderStepCount() < faderIndex){
                        faderIndex = faderPosition.getFaderStepCount();
                    }else if(faderIndex < 0){
                        faderIndex = 0;
                    }
                    if(faderPosition.getBalanceStepCount() < balanceIndex){
                        balanceIndex = faderPosition.getBalanceStepCount();
                    }else if(balanceIndex < 0){
                        balanceIndex = 0;
                    }
                    faderView.setSelectedCell(balanceIndex, faderIndex);
                    faderView.setPointerVisiblity(View.VISIBLE);

                    setBalanceEnabled(faderPosition.isEnabled());
                } else if (faderView.isEnabled()) {
                    setBalanceEnabled(faderPosition.isEnabled());
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void centerFader() {
        int balanceIndex;
        int faderIndex;

        // Midpoint by integer division: maxima of 14 and 10 select cells 7 and 5.
        synchronized (faderPosition) {
            faderPosition.setFaderIndex(faderPosition.getFaderStepCount() / 2);
            faderPosition.setBalanceIndex(faderPosition.getBalanceStepCount() / 2);
            balanceIndex = faderPosition.getBalanceIndex();
            faderIndex = faderPosition.getFaderIndex();
            boolean enable = faderPosition.isEnabled();
        }
        // The cell is drawn locally right away; the device gets the zero offsets through
        // updateInfo.
        faderView.setSelectedCell(balanceIndex, faderIndex);

        FaderBalance balance = new FaderBalance();

        balance.setFader(0);
        balance.setBalance(0);
        faderManager.updateInfo(balance);
    }

    private void onFaderMoved(FaderBalance balance) {
        // While a finger is on the pad, positions reported by the device are not written back, so
        // they cannot pull the cell away from the finger; the pad is still redrawn.
        if (faderView.isTouching() == false) {
            moveFaderFromOffset(balance);
        }
        refreshFaderView();
    }

    private void onVolumeChanged(FilterConfig config) {
        // Incoming values are not stored while either button is repeating, so the display keeps
        // the locally stepped value.
        if (!volumePlusButton.isRepeating() && !volumeMinusButton.isRepeating()) {
            updateVolumeFromChange(config);
        }
        refreshVolumeViews();
    }

    /**
     * Muted shows only the ATT text. Otherwise the sign text carries the direction and the value
     * text the magnitude: -5 shows the minus string and "5", and zero shows "0" with no sign. It
     * ends by enabling or hiding the controls from volumeState.
     */
    private void refreshVolumeViews() {
        if (volumeState == null) {
            return;
        }
        synchronized (volumeState) {
            if (volumeState.isMuted()) {
                volumeSignText.setVisibility(View.INVISIBLE);
                volumeValueText.setVisibility(View.INVISIBLE);
                volumeUnitText.setVisibility(View.INVISIBLE);
                attText.setVisibility(View.VISIBLE);
            } else {
                if (volumeState.getVolume() < 0) {
                    volumeSignText.setText(R.string.SoundFaderBalance_Item_Minus);
                    volumeValueText.setText(Integer.toString(-volumeState.getVolume()));
                    volumeSignText.setVisibility(View.VISIBLE);
                    volumeValueText.setVisibility(View.VISIBLE);
                    volumeUnitText.setVisibility(View.VISIBLE);
                    attText.setVisibility(View.INVISIBLE);
                } else if (volumeState.getVolume() > 0) {
                    volumeSignText.setText(R.string.SoundFaderBalance_Item_Plus);
                    volumeValueText.setText(Integer.toString(volumeState.getVolume()));
                    volumeSignText.setVisibility(View.VISIBLE);
                    volumeValueText.setVisibility(View.VISIBLE);
                    volumeUnitText.setVisibility(View.VISIBLE);
                    attText.setVisibility(View.INVISIBLE);
                } else {
                    volumeSignText.setVisibility(View.INVISIBLE);
                    volumeValueText.setVisibility(View.VISIBLE);
                    volumeUnitText.setVisibility(View.VISIBLE);
                    int i = 0;
                    volumeValueText.setText(Integer.toString(i));
                    attText.setVisibility(View.INVISIBLE);
                }
            }
            setVolumeEnabled(volumeState.isEnabled());
        }
    }

    /**
     * Handles volume status messages 9 and 10 the same way onVolumeStatusChanged handles the
     * fader.
     */
    private void onVolumeStatusEvent(EnableMessage message) {
        updateVolumeStatus(message);
        refreshVolumeViews();
    }

    @Override
    public void onPause() {
        faderManager.removeListener(soundListener);
        faderManager.stopObserving();
        balanceController.removeListener(balanceListener);
        balanceController.stopObserving();

        faderView.onPause();
        faderPosition = null;
        volumeState = null;

        if (taskScheduler != null) {
            taskScheduler.stop();
            taskScheduler = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        DisabledStatusDialog dialog = (DisabledStatusDialog)getParentFragmentManager().findFragmentByTag("statusDisableDialog");
        // Picks up a dialog left by an earlier instance, so dismissStatusDialog can still close
        // it.
        statusDisableDialog = dialog != null ? dialog : null;
        UniqueId uniqueId = getUniqueId();

        if (uniqueId == null) {
            return;
        }

        // The controllers are built in onAttach and released in onDestroy and onDetach, so they
        // are rebuilt here if missing.
        if (faderManager == null) {
            faderManager = FaderBalanceManager.create(getActivity());
        }

        faderManager.startObserving(uniqueId);
        soundListener = new FaderBalanceListener() {
            @Override
            public void onInfoChanged(FaderBalance balance) {
                handler2.obtainMessage(3, balance).sendToTarget();
            }

            @Override
            public void onStateChanged(EnableMessage message) {
                handler2.obtainMessage(8, message).sendToTarget();
            }

            @Override
            public void onLoaded(EnableMessage enable) {
                handler2.obtainMessage(7, enable).sendToTarget();
            }
        };
        faderManager.addListener(soundListener);

        if (balanceController == null) {
            balanceController = BalanceController.create(getActivity());
        }
        uniqueId = getUniqueId();

        if (uniqueId == null) {
            return;
        }

        balanceController.startObserving(uniqueId);
        balanceListener = new BalanceListener() {
            @Override
            public void onStateChanged(EnableMessage message) {
                handler2.obtainMessage(10, message).sendToTarget();
            }

            @Override
            public void onLoaded(EnableMessage message) {
                handler2.obtainMessage(9, message).sendToTarget();
            }

            @Override
            public void onInfoChanged(FilterConfig filterConfig) {
                handler2.obtainMessage(5, filterConfig).sendToTarget();
            }
        };
        balanceController.addListener(balanceListener);
        faderView.onResume();

        taskScheduler = new MessageScheduler();

        taskScheduler.start(handler2);

        syncFaderState();

        faderManager.requestLoad(uniqueId);
        balanceController.requestLoad(uniqueId);
        applyFaderPosition();
        refreshFaderView();
        refreshVolumeViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the dialog flag is saved; the fader and volume state are reloaded from the
        // controllers on resume.
        outState.putBoolean(SAVE_BUNDLE_SHOW_STATUS_DIALOG, statusDialogShown);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Creates both controllers before any view or lifecycle callback uses them.
        faderManager = FaderBalanceManager.create(context);
        balanceController = BalanceController.create(context);
    }

    /**
     * Inverse of the touch conversion. With a maximum of 14 and a fader of 3: 3 + 7 = 10, then 14
     * - 10 - 1 = 3, which is the touchFaderIndex that produced it. A balance of 3 gives 3 + 7 = 10.
     */
    public void moveFaderFromOffset(FaderBalance balance) {

        // A position message can arrive before syncFaderState filled the state, so the object is
        // built from the manager's cached info at the midpoint with enabled false.
        if (faderPosition == null) {
            FaderPosition position = new FaderPosition();
            UniqueId uniqueId = getUniqueId();

            if (uniqueId == null) {
                return;
            }
            FaderBalanceInfo info = faderManager.findInformation(uniqueId);
            position.setFaderStepCount(info.getFaderStep().getMax());
            position.setBalanceStepCount(info.getBalanceStep().getMax());
            position.setEnabled(false);
            position.setFaderIndex(info.getFaderStep().getMax() / 2);
            position.setBalanceIndex(info.getBalanceStep().getMax() / 2);
            faderPosition = position;
        }

        int fader = balance.getFader() + faderPosition.getFaderStepCount() / 2;
        fader = (faderPosition.getFaderStepCount() - fader - 1);
        faderPosition.setFaderIndex(fader);
        int balanceX = balance.getBalance() + faderPosition.getBalanceStepCount() / 2;
        faderPosition.setBalanceIndex(balanceX);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler2 = new FaderHandler(this);
        if (savedInstanceState != null) {
            statusDialogShown = savedInstanceState.getBoolean(SAVE_BUNDLE_SHOW_STATUS_DIALOG, false);
        } else {
            statusDialogShown = false;
        }
    }

    /**
     * Records the fader enabled flag. Disabled always shows the dialog, while enabled dismisses it
     * only if the volume side is also enabled. updateVolumeStatus mirrors this, so the dialog
     * closes only when both are enabled.
     */
    public void applyStatusEvent(EnableMessage message) {
        if (faderPosition == null) {
            FaderPosition position = new FaderPosition();
            UniqueId uniqueId = getUniqueId();

            if (uniqueId == null) {
                return;
            }

            FaderBalanceInfo info = faderManager.findInformation(uniqueId);
            position.setFaderStepCount((info.getFaderStep().getMax()));
            position.setBalanceStepCount((info.getBalanceStep().getMax()));
            position.setEnabled(false);
            position.setFaderIndex(info.getFaderStep().getMax() / 2);
            position.setBalanceIndex(info.getBalanceStep().getMax() / 2);
            faderPosition = position;
        }
        faderPosition.setEnabled(message.isEnabled());
        if (faderPosition.isEnabled() == false) {
            showStatusDialog();
        } else if (volumeState.isEnabled()) {
            dismissStatusDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.sound_setting_fad_bal_layout, container, false);

        // Volume views are bound before the pad; bindFaderView uses the view already inflated
        // here.
        bindVolumeViews(view);
        bindFaderView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // onDetach runs the same release, and the null checks make whichever runs second do
        // nothing.
        super.onDestroy();
        if (faderManager != null) {
            faderManager.release();
            faderManager = null;
        }

        if (balanceController != null) {
            balanceController.release();
            balanceController = null;
        }
    }

    /**
     * A lazily built state leaves waiting false, so such a change is always stored unmuted. With
     * waiting set, the incoming mute flag is taken as is.
     */
    public void updateVolumeFromChange(FilterConfig config) {
        if (volumeState == null) {
            VolumeState state = new VolumeState();
            UniqueId uniqueId = getUniqueId();

            if (uniqueId == null) {
                return;
            }

            VolumeSetting information = balanceController.findInformation(uniqueId);

            state.setEnabled(false);
            state.setMaxValue(information.getVolumeRange().getMax());
            state.setMinValue(information.getVolumeRange().getMin());
            state.setStepValue(information.getVolumeRange().getStep());
            volumeState = state;
        }
        volumeState.setVolume(config.getValue());
        if (volumeState.isWaiting()) {
            volumeState.setMuted(config.isMuted());
        } else {
            volumeState.setMuted(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (faderManager != null) {
            faderManager.release();
            faderManager = null;
        }

        if (balanceController != null) {
            balanceController.release();
            balanceController = null;
        }
    }

    /**
     * Records the volume enabled flag. Disabled shows the dialog, while enabled dismisses it only
     * when the fader side is enabled too.
     */
    public void updateVolumeStatus(EnableMessage message) {
        if (volumeState == null) {
            VolumeState state = new VolumeState();
            UniqueId uniqueId = getUniqueId();

            if (uniqueId == null) {
                return;
            }

            VolumeSetting information = balanceController.findInformation(uniqueId);

            state.setEnabled(false);
            state.setMaxValue(information.getVolumeRange().getMax());
            state.setMinValue(information.getVolumeRange().getMin());
            state.setStepValue(information.getVolumeRange().getStep());
            volumeState = state;
        }
        volumeState.setEnabled(message.isEnabled());
        if (volumeState.isEnabled() == false) {
            showStatusDialog();
        } else if (faderPosition.isEnabled()) {
            dismissStatusDialog();
        }
    }
}
