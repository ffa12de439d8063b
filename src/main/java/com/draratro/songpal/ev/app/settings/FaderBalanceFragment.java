/*
 * Drives a sound-settings screen with two controls: a touch grid that sets fader and balance, and
 * plus/minus repeat buttons that set subwoofer volume with an optional attenuation state. Values
 * travel from the two function controllers through listener callbacks that post messages to a
 * handler. The handler applies them to the FaderBalanceInfo and SubVolumeInfo holders and then
 * redraws the views. User input goes the other way, changing the holders and calling the
 * controllers' update methods. Controllers are started, listened to and queried in onResume and
 * stopped in onPause, which also discards both holders so the next resume rebuilds them from the
 * capabilities; a notification dialog is shown when a function reports itself disabled and
 * dismissed once both are enabled.
 */
package com.draratro.songpal.ev.app.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draratro.songpal.ev.R;
import com.draratro.songpal.ev.app.capability.FaderBalanceFunctionCapability;
import com.draratro.songpal.ev.app.capability.SubWooferFunctionCapability;
import com.draratro.songpal.ev.app.function.faderbalance.FaderBalanceFunctionController;
import com.draratro.songpal.ev.app.function.faderbalance.FaderBalanceListener;
import com.draratro.songpal.ev.app.function.subwoofervolume.SubWooferVolumeFunctionController;
import com.draratro.songpal.ev.app.function.subwoofervolume.SubWooferVolumeListener;
import com.draratro.songpal.ev.app.history.UniqueID;
import com.draratro.songpal.ev.app.information.FaderBalanceInformation;
import com.draratro.songpal.ev.app.information.StatusInformation;
import com.draratro.songpal.ev.app.information.SubWooferInformation;
import com.draratro.songpal.ev.util.TLog;
import com.draratro.songpal.ev.util.TimerCall;
import com.draratro.songpal.ev.util.TimerManager;
import com.draratro.songpal.ev.widget.BalanceFaderGridGLView;
import com.draratro.songpal.ev.widget.RepeatButton;

import java.lang.ref.WeakReference;

/**
 * Acts as the status dialog's target fragment, so the dialog can report its closing through
 * onDialogClose.
 */
public class FaderBalanceFragment extends EvPluginBaseFragment implements
        DisableStatusNotificationDialog.onDialogPerformActionListener {

    /**
     * Local copy of the subwoofer state: range and step come from the capability, while current
     * value and attenuation come from device reports or button presses; -1 in the range fields
     * means no capability has been read.
     */
    public static class SubVolumeInfo {
        // sub volume
        private int mMaxVolume = -1;
        private int mMinVolume = -1;
        private int mVolumeStep = -1;
        private int mCurrentValue = 0;
        private boolean mEnable = false;
        /**
         * True while the volume is in the attenuated state; updateSubVolumeView then shows only
         * the ATT label and hides the number.
         */
        private boolean mAttenuating = false;
        /**
         * Set from the capability; turnDownSubwooferVolume enters attenuation below the minimum
         * only when this is true, and updateSubWooferInformation forces reported attenuation off
         * when it is false.
         */
        private boolean mIsSupportATT = false;

        public int getMaxVolume() {
            return mMaxVolume;
        }

        public void setMaxVolume(int val) {
            this.mMaxVolume = val;
        }

        public int getMinVolume() {
            return mMinVolume;
        }

        public void setMinVolume(int val) {
            this.mMinVolume = val;
        }

        public int getVolumeStep() {
            return mVolumeStep;
        }

        public void setVolumeStep(int step) {
            this.mVolumeStep = step;
        }

        public void setEnabled(boolean enable) {
            mEnable = enable;
        }

        public boolean isEnable() {
            return mEnable;
        }

        public void setAttenuating(boolean bool) {
            mAttenuating = bool;
        }

        public boolean isAttenuating() {
            return mAttenuating;
        }

        public void setSupportATT(boolean bool) {
            mIsSupportATT = bool;
        }

        public boolean isSupportATT() {
            return mIsSupportATT;
        }

        public void setCurrentValue(int value) {
            mCurrentValue = value;
        }

        public int getCurrentValue() {
            return mCurrentValue;
        }

    }

    /**
     * Fader and balance as grid steps from 0 up to the maximum, rather than the signed values the
     * device uses; updateFaderBalanceInformation and the drag timer convert between the two.
     */
    public static class FaderBalanceInfo {

        /**
         * Total step counts from the capability; the current steps are positions within 0 to these
         * totals.
         */
        private int mMaxFaderStep = -1;
        private int mMaxBlanceStep = -1;
        private int mFaderStep = -1;
        private int mBlanceStep = -1;
        private boolean mEnable = false;

        public int getMaxFaderStep() {
            return mMaxFaderStep;
        }

        public void setMaxFaderStep(int step) {
            mMaxFaderStep = step;
        }

        public int getMaxBalanceStep() {
            return mMaxBlanceStep;
        }

        public void setMaxBalanceStep(int step) {
            mMaxBlanceStep = step;
        }

        public int getFaderStep() {
            return mFaderStep;
        }

        public void setFaderStep(int step) {
            mFaderStep = step;
        }

        public int getBalanceStep() {
            return mBlanceStep;
        }

        public void setBalanceStep(int step) {
            mBlanceStep = step;
        }

        /**
         * Integer division picks the middle step: a total of 15 gives 7.
         */
        public int getCenterFaderStep() {
            return mMaxFaderStep / 2;
        }

        public int getCenterBalanceStep() {
            return mMaxBlanceStep / 2;
        }

        public boolean isEnabled() {
            return mEnable;
        }

        public void setEnabled(boolean enable) {
            mEnable = enable;
        }
    }

    /**
     * Obtained in onAttach, and again in onResume if onDetach or onDestroy has recycled and
     * cleared it.
     */
    private FaderBalanceFunctionController mFaderBlanceController;

    private FaderBalanceListener mListener;

    private static final String STATUS_DISABLE_DIALOG = "statusDisableDialog";
    /**
     * Keeps mShowDisableStatusDialiog across recreation, so a recreated fragment does not show a
     * second dialog over one the fragment manager restored.
     */
    private static final String SAVE_BUNDLE_SHOW_STATUS_DIALOG = "SAVE_BUNDLE_SHOW_STATUS_DIALOG";
    private DisableStatusNotificationDialog mDisableStatusDialog;

    /**
     * Last clamped pointer position from the grid, read by the send timer when it fires, so only
     * the latest drag position within the delay reaches the controller.
     */
    private int mTmpFader = 0;
    private int mTmpBalance = 0;
    private FaderBalanceInfo mFaderBalanceInfo = null;
    private SubVolumeInfo mSubVolumeInfo = null;

    private BalanceFaderGridGLView mGlFaderBalanceView;

    /**
     * True from the moment the dialog is shown until it is dismissed here or onDialogClose reports
     * it closed; it keeps the dialog from being shown twice.
     */
    private boolean mShowDisableStatusDialiog;
    private Button mCenterButton;

    // sub volume
    private SubWooferVolumeListener mSWListener;
    private SubWooferVolumeFunctionController mSubWooferController;
    private static final int SERVICE_CONNECTED = 555;
    private static final int SERVICE_DISCONNECTED = 666;
    /**
     * Identifies the single pending send timer for grid drags.
     */
    private static final int FADERBALANCE_TIMER_ID = 16;

    private FBHandler mHandle;
    /**
     * Each listener callback has its own code, but every UPDATE code is handled the same way as
     * its NOTIFY partner.
     */
    private static final int MSG_UPDATE_FADER_BLANCE_INFORMATION = 3;
    private static final int MSG_NOTIFY_FADER_BLANCE_INFORMATION = 4;
    private static final int MSG_UPDATE_SUB_INFORMATION = 5;
    private static final int MSG_NOTIFY_SUB_INFORMATION = 6;
    private static final int MSG_UPDATE_FADER_BALANCE_STATUS_INFORMATION = 7;
    private static final int MSG_NOTIFY_FADER_BALANCE_STATUS_INFORMATION = 8;
    private static final int MSG_UPDATE_SUB_WOOFER_VOLUME_STATUS_INFORMATION = 9;
    private static final int MSG_NOTIFY_SUB_WOOFER_VOLUME_STATUS_INFORMATION = 10;

    /**
     * Created in onResume, then stopped and cleared in onPause, so the drag timer only exists
     * while the fragment is resumed.
     */
    private TimerManager mTimerManager = null;

    // Sub Woofer volume
    private RepeatButton mSwVoluPlusButton;
    private RepeatButton mSwVoluMinusButton;

    private View mSWValueTextArea;

    private TextView mSubVolumeValueText = null;
    private TextView mSubVolumeSignText = null;
    private TextView mSubVolumeUnit = null;
    private TextView mSubVolumeATT = null;

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment alive.
     */
    private static class FBHandler extends Handler {
        WeakReference<FaderBalanceFragment> mRef;

        public FBHandler(FaderBalanceFragment ref) {
            mRef = new WeakReference<FaderBalanceFragment>(ref);
        }

        @Override
        public void handleMessage(Message msg) {

            try {
                FaderBalanceFragment parent = mRef.get();
                // Messages arriving while the fragment is paused or gone are discarded; onResume
                // requests the current information again anyway.
                if (parent != null && parent.isResumed()) {

                    switch (msg.what) {
                        case MSG_UPDATE_FADER_BLANCE_INFORMATION:
                            parent.updateInformation((FaderBalanceInformation) msg.obj);
                            break;
                        case MSG_NOTIFY_FADER_BLANCE_INFORMATION:
                            parent.updateInformation((FaderBalanceInformation) msg.obj);

                            break;
                        // Falls through: both subwoofer value codes go to updateSWInformation.
                        case MSG_UPDATE_SUB_INFORMATION:

                        case MSG_NOTIFY_SUB_INFORMATION:
                            parent.updateSWInformation((SubWooferInformation) msg.obj);

                            break;
                        case MSG_NOTIFY_FADER_BALANCE_STATUS_INFORMATION:
                            parent.updateFaderBalanceStatusInformation((StatusInformation) msg.obj);

                            break;
                        case MSG_UPDATE_FADER_BALANCE_STATUS_INFORMATION:
                            parent.updateFaderBalanceStatusInformation((StatusInformation) msg.obj);

                            break;
                        case MSG_UPDATE_SUB_WOOFER_VOLUME_STATUS_INFORMATION:
                            parent.updateSubWooferStatusInformation((StatusInformation) msg.obj);

                            break;
                        case MSG_NOTIFY_SUB_WOOFER_VOLUME_STATUS_INFORMATION:
                            parent.updateSubWooferStatusInformation((StatusInformation) msg.obj);

                            break;
                        default:

                            break;
                    }
                }
            } catch (NullPointerException e) {

            }

        }
    }

    /**
     * Builds both holders from the capabilities for the current device ID; onResume calls it
     * before requesting values so the holders exist when replies arrive.
     */
    private void getCapability() {
        UniqueID currentID = getUniqueID();
        getFaderBalanceCapability(currentID);
        getSubWooferCapability(currentID);

    }

    /**
     * Starts the holder disabled and centred, e.g. a total of 15 steps puts both at 7, until
     * status and value reports arrive; if no capability is returned the holder keeps its -1
     * defaults.
     */
    private void getFaderBalanceCapability(UniqueID currentID) {
        if (mFaderBalanceInfo == null) {
            mFaderBalanceInfo = new FaderBalanceInfo();
        }
        FaderBalanceFunctionCapability fbCapability = mFaderBlanceController
                .getFaderBalanceCapability(currentID);

        if (fbCapability != null) {
            mFaderBalanceInfo.setMaxFaderStep(fbCapability.getFaderStep().getTotalStep());
            mFaderBalanceInfo.setMaxBalanceStep(fbCapability.getBalanceStep().getTotalStep());
            mFaderBalanceInfo.setEnabled(false);
            mFaderBalanceInfo.setFaderStep(fbCapability.getFaderStep().getTotalStep() / 2);
            mFaderBalanceInfo.setBalanceStep(fbCapability.getBalanceStep().getTotalStep() / 2);
        }

    }

    /**
     * Reads range and step interval, starts disabled, and fixes attenuation support from the
     * volume type; current value and attenuation are left for updateSubWooferInformation.
     */
    private void getSubWooferCapability(UniqueID currentID) {
        if (mSubVolumeInfo == null) {
            mSubVolumeInfo = new SubVolumeInfo();
        }

        SubWooferFunctionCapability swCapability = mSubWooferController
                .getSubWooferCapability(currentID);

        if (swCapability != null) {
            mSubVolumeInfo.setMaxVolume(swCapability.getVolumeStep().getMaxValue());
            mSubVolumeInfo.setMinVolume(swCapability.getVolumeStep().getMinValue());
            mSubVolumeInfo.setEnabled(false);
            mSubVolumeInfo.setVolumeStep(swCapability.getVolumeStep().getStepInterval());
            // volume type 1 supports attenuation
            if (swCapability.getVolumeType() == 1) {
                mSubVolumeInfo.setSupportATT(true);
            } else {
                mSubVolumeInfo.setSupportATT(false);
            }
        }
    }

    /**
     * Device values are not applied while the user is dragging, so a late report does not pull the
     * pointer away from the finger; the view is redrawn either way.
     */
    private void updateInformation(FaderBalanceInformation fbInformation) {
        if (!mGlFaderBalanceView.isPointerMoving()) {
            updateFaderBalanceInformation(fbInformation);
        }

        updateFaderBalanceView();
    }

    private void updateFaderBalanceStatusInformation(StatusInformation statusInformation) {
        updateFaderBalanceStatus(statusInformation);
        updateFaderBalanceView();
    }

    /**
     * Reported volume is ignored while either button is held, so device echoes do not undo
     * repeated local steps; the view is still redrawn.
     */
    private void updateSWInformation(SubWooferInformation swInformation) {
        if (!mSwVoluPlusButton.isButtonPressing() && !mSwVoluMinusButton.isButtonPressing()) {
            updateSubWooferInformation(swInformation);
        }
        updateSubVolumeView();
    }

    private void updateSubWooferStatusInformation(StatusInformation statusInformation) {
        updateSubWooferStatus(statusInformation);
        updateSubVolumeView();

    }

    /**
     * The handler is created here, with the looper of the thread running the lifecycle, so
     * messages posted from listener callbacks are handled on that thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = new FBHandler(this);
        if (savedInstanceState != null) {
            mShowDisableStatusDialiog = savedInstanceState.getBoolean(
                    SAVE_BUNDLE_SHOW_STATUS_DIALOG, false);
        } else {
            mShowDisableStatusDialiog = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFaderBlanceController = FaderBalanceFunctionController.getInstence(activity);
        mSubWooferController = SubWooferVolumeFunctionController.getInstance(activity);
    }

    /**
     * Wires both control groups to the inflated layout; no values are shown until onResume fills
     * the holders.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.sound_setting_fad_bal_layout, container,
                false);
        initSubVolumeView(fragmentView);
        initFaderBalanceView(fragmentView);

        return fragmentView;
    }

    /**
     * Order matters: controllers are started and listeners registered before information is
     * requested, so the replies reach the handler, and getCapability rebuilds the holders before
     * setFaderBalanceView reads them.
     */
    @Override
    public void onResume() {
        super.onResume();

        // reuse a dialog already held by the fragment manager
        DisableStatusNotificationDialog statusDialog = (DisableStatusNotificationDialog) getFragmentManager().findFragmentByTag(
                STATUS_DISABLE_DIALOG);
        if (statusDialog != null) {
            mDisableStatusDialog = statusDialog;
        } else {
            mDisableStatusDialog = null;
        }

        if (mFaderBlanceController == null) {
            mFaderBlanceController = FaderBalanceFunctionController.getInstence(getActivity());
        }

        mFaderBlanceController.start(getUniqueID());
        // Each callback only posts to the handler, which applies the value on its thread and only
        // while the fragment is resumed.
        mListener = new FaderBalanceListener() {

            @Override
            public void onNotifyFaderBalanceValueChanged(FaderBalanceInformation valueInformation) {
                mHandle.obtainMessage(MSG_NOTIFY_FADER_BLANCE_INFORMATION, valueInformation).sendToTarget();

            }

            @Override
            public void updateFaderBalanceInformation(FaderBalanceInformation valueInformation) {
                mHandle.obtainMessage(MSG_UPDATE_FADER_BLANCE_INFORMATION, valueInformation).sendToTarget();
            }

            @Override
            public void onNotifyFaderBalanceStatusChanged(StatusInformation information) {
                mHandle.obtainMessage(MSG_NOTIFY_FADER_BALANCE_STATUS_INFORMATION, information).sendToTarget();

            }

            @Override
            public void updateFaderBalanceStatusInformation(StatusInformation information) {
                mHandle.obtainMessage(MSG_UPDATE_FADER_BALANCE_STATUS_INFORMATION, information).sendToTarget();

            }
        };

        mFaderBlanceController.addOnValueChangeListener(mListener);

        // sub WOOFER
        if (mSubWooferController == null) {
            mSubWooferController = SubWooferVolumeFunctionController.getInstance(getActivity());
        }
        // The same ID starts the subwoofer controller and is used for both information requests
        // below.
        UniqueID uniqueID = getUniqueID();
        mSubWooferController.start(uniqueID);
        mSWListener = new SubWooferVolumeListener() {

            @Override
            public void onNotifyCalveZoValueChange(SubWooferInformation valueInformation) {
                mHandle.obtainMessage(MSG_NOTIFY_SUB_INFORMATION, valueInformation).sendToTarget();
            }

            @Override
            public void updateSubWooferInformation(SubWooferInformation information) {
                mHandle.obtainMessage(MSG_UPDATE_SUB_INFORMATION, information).sendToTarget();

            }

            @Override
            public void onNotifySubWooferStatusInformation(StatusInformation information) {
                mHandle.obtainMessage(MSG_NOTIFY_SUB_WOOFER_VOLUME_STATUS_INFORMATION, information).sendToTarget();
            }

            @Override
            public void updateSubWooferStatusInformation(StatusInformation information) {
                mHandle.obtainMessage(MSG_UPDATE_SUB_WOOFER_VOLUME_STATUS_INFORMATION, information).sendToTarget();
            }
        };
        mSubWooferController.addOnValueChangeListener(mSWListener);

        // GL Fader Balance
        mGlFaderBalanceView.onResume();
        // A new manager each resume, since onPause stops and discards the previous one.
        mTimerManager = new TimerManager();
        mTimerManager.StartTimer(mHandle);

        getCapability();
        // Replies arrive later through the listeners; until then the views show the centred,
        // disabled capability defaults.
        mFaderBlanceController.reqGetFaderBalanceInformation(uniqueID);
        mSubWooferController.reqGetSubWooferInformation(uniqueID);

        // Sets the grid scale and initial pointer from the freshly built holder.
        setFaderBalanceView();

        updateFaderBalanceView();
        updateSubVolumeView();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVE_BUNDLE_SHOW_STATUS_DIALOG, mShowDisableStatusDialiog);
    }

    /**
     * Unregisters before stopping so no further callbacks are posted; both holders are cleared so
     * the next onResume starts from the capability again.
     */
    @Override
    public void onPause() {
        mFaderBlanceController.removeOnValueChangeListener(mListener);
        mFaderBlanceController.stop();
        mSubWooferController.removeOnValueChangeListener(mSWListener);
        mSubWooferController.stop();
        mGlFaderBalanceView.onPause();
        mFaderBalanceInfo = null;
        mSubVolumeInfo = null;
        mTimerManager.StopTimer();
        mTimerManager = null;

        super.onPause();
    }

    /**
     * onDetach and onDestroy both release the controllers; the null checks mean whichever runs
     * first recycles them and the other does nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (mFaderBlanceController != null) {
            mFaderBlanceController.recycle();
            mFaderBlanceController = null;
        }
        if (mSubWooferController != null) {
            mSubWooferController.recycle();
            mSubWooferController = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mFaderBlanceController != null) {
            mFaderBlanceController.recycle();
            mFaderBlanceController = null;
        }
        if (mSubWooferController != null) {
            mSubWooferController.recycle();
            mSubWooferController = null;
        }
    }

    public void onNotifyFaderBalanceValueChange(FaderBalanceInformation valueInformation) {
    }

    /**
     * Records the enabled state reported for fader and balance, building a centred, disabled
     * holder from the capability if none exists. A disabled report shows the status dialog; an
     * enabled one dismisses it only when the subwoofer side is enabled too, so the dialog stays
     * while either function is disabled.
     */
    public void updateFaderBalanceStatus(StatusInformation information) {
        if (mFaderBalanceInfo == null) {
            FaderBalanceInfo fbinfo = new FaderBalanceInfo();
            UniqueID currentid = getUniqueID();

            FaderBalanceFunctionCapability fbCapablility = mFaderBlanceController
                    .getFaderBalanceCapability(currentid);
            fbinfo.setMaxFaderStep(fbCapablility.getFaderStep().getTotalStep());
            fbinfo.setMaxBalanceStep(fbCapablility.getBalanceStep().getTotalStep());
            fbinfo.setEnabled(false);
            fbinfo.setFaderStep(fbCapablility.getFaderStep().getTotalStep() / 2);
            fbinfo.setBalanceStep(fbCapablility.getBalanceStep().getTotalStep() / 2);
            mFaderBalanceInfo = fbinfo;
        }

        mFaderBalanceInfo.setEnabled(information.isEnable());

        if (!mFaderBalanceInfo.isEnabled()) {
            showDisableStatusNotificationDialog();
        } else {

            if (mSubVolumeInfo.isEnable()) {
                // cancel dialog
                dismissDisableStatusNotificationDialog();
            }
        }
    }

    /**
     * Converts the device's signed values to grid steps. Fader is mirrored: with 15 total steps
     * and a reported fader of 3, 7 + 3 = 10, then 15 - 10 - 1 = 4. Balance is only offset: a
     * reported balance of -2 gives 7 - 2 = 5. The drag timer applies the inverse.
     */
    public void updateFaderBalanceInformation(FaderBalanceInformation valueInformation) {
        if (mFaderBalanceInfo == null) {
            FaderBalanceInfo fbinfo = new FaderBalanceInfo();
            UniqueID currentid = getUniqueID();

            FaderBalanceFunctionCapability fbCapablility = mFaderBlanceController
                    .getFaderBalanceCapability(currentid);
            fbinfo.setMaxFaderStep(fbCapablility.getFaderStep().getTotalStep());
            fbinfo.setMaxBalanceStep(fbCapablility.getBalanceStep().getTotalStep());
            fbinfo.setEnabled(false);
            fbinfo.setFaderStep(fbCapablility.getFaderStep().getTotalStep() / 2);
            fbinfo.setBalanceStep(fbCapablility.getBalanceStep().getTotalStep() / 2);
            mFaderBalanceInfo = fbinfo;
        }

        int fadervalue = mFaderBalanceInfo.getMaxFaderStep() / 2 + valueInformation.getFaderValue();
        fadervalue = mFaderBalanceInfo.getMaxFaderStep() - fadervalue - 1;
        mFaderBalanceInfo.setFaderStep(fadervalue);

        mFaderBalanceInfo.setBalanceStep(mFaderBalanceInfo.getMaxBalanceStep() / 2
                + valueInformation.getBalanceValue());

    }

    /**
     * Subwoofer counterpart of updateFaderBalanceStatus: the dialog is dismissed only when fader
     * and balance are also enabled. A holder built here does not set attenuation support, so it
     * stays false.
     */
    public void updateSubWooferStatus(StatusInformation information) {
        if (mSubVolumeInfo == null) {
            SubVolumeInfo swinfo = new SubVolumeInfo();
            UniqueID currentid = getUniqueID();

            SubWooferFunctionCapability swCapability = mSubWooferController
                    .getSubWooferCapability(currentid);

            swinfo.setEnabled(false);
            swinfo.setMaxVolume(swCapability.getVolumeStep().getMaxValue());
            swinfo.setMinVolume(swCapability.getVolumeStep().getMinValue());
            swinfo.setVolumeStep(swCapability.getVolumeStep().getStepInterval());

            mSubVolumeInfo = swinfo;
        }

        mSubVolumeInfo.setEnabled(information.isEnable());

        if (!mSubVolumeInfo.isEnable()) {
            showDisableStatusNotificationDialog();

        } else {
            if (mFaderBalanceInfo.isEnabled()) {
                dismissDisableStatusNotificationDialog();
            }
        }

    }

    /**
     * Stores the reported volume; reported attenuation is kept only if the capability supports it,
     * otherwise forced off so the ATT label never shows.
     */
    public void updateSubWooferInformation(SubWooferInformation valueInformation) {
        if (mSubVolumeInfo == null) {
            SubVolumeInfo swinfo = new SubVolumeInfo();
            UniqueID currentid = getUniqueID();

            SubWooferFunctionCapability swCapability = mSubWooferController
                    .getSubWooferCapability(currentid);

            swinfo.setEnabled(false);
            swinfo.setMaxVolume(swCapability.getVolumeStep().getMaxValue());
            swinfo.setMinVolume(swCapability.getVolumeStep().getMinValue());
            swinfo.setVolumeStep(swCapability.getVolumeStep().getStepInterval());

            mSubVolumeInfo = swinfo;
        }

        mSubVolumeInfo.setCurrentValue(valueInformation.getSubWooferVolume());

        if (mSubVolumeInfo.isSupportATT()) {

            mSubVolumeInfo.setAttenuating(valueInformation.isAttenuating());
        } else {
            mSubVolumeInfo.setAttenuating(false);
        }
    }

    /**
     * Grid axes are x for balance and y for fader, matching the onChange(x, y) callback.
     */
    private void setFaderBalanceView() {
        if (mFaderBalanceInfo != null) {

            mGlFaderBalanceView.setScaleMax(mFaderBalanceInfo.getMaxBalanceStep(),
                    mFaderBalanceInfo.getMaxFaderStep());
            mGlFaderBalanceView.setCurrentValue(mFaderBalanceInfo.getBalanceStep(),
                    mFaderBalanceInfo.getFaderStep());
        }
    }

    /**
     * The pointer stays hidden until updateFaderBalanceView first sees an enabled state.
     */
    private void initFaderBalanceView(View fragmentView) {
        mGlFaderBalanceView = (BalanceFaderGridGLView) fragmentView.findViewById(R.id.TouchArea);

        if (mGlFaderBalanceView != null) {
            mGlFaderBalanceView.setPointerVisiblity(View.INVISIBLE);

            mGlFaderBalanceView.setOnChangeListener(new BalanceFaderGridGLView.OnChangeListener() {

                // Each drag event updates the holder at once, but values are sent to the device
                // only when the timer fires.
                @Override
                public void onChange(int x, int y) {
                    if (mFaderBalanceInfo != null) {
                        try {

                            // A timer is scheduled only if none is pending, so a drag produces one
                            // send per delay of 200 rather than one per move event.
                            if (mTimerManager.findOfTimerID(FADERBALANCE_TIMER_ID) == null) {
                                mTimerManager.SetTimer(new TimerCall(FADERBALANCE_TIMER_ID, 200,
                                        false) {

                                    @Override
                                    public void OnTimeUp() {
                                        FaderBalanceInformation updatedata = new FaderBalanceInformation();

                                        // Inverse of updateFaderBalanceInformation: with 15 steps
                                        // and a pointer row of 4, 15 - 4 - 1 - 7 = 3; a balance
                                        // step of 5 gives 5 - 7 = -2.
                                        int sendfader = mFaderBalanceInfo.getMaxFaderStep()
                                                - mTmpFader - 1
                                                - mFaderBalanceInfo.getMaxFaderStep() / 2;
                                        int sendbalance = mTmpBalance
                                                - mFaderBalanceInfo.getMaxBalanceStep() / 2;

                                        updatedata.setFaderValue(sendfader);
                                        updatedata.setBalanceValue(sendbalance);
                                        mFaderBlanceController.updateFaderBalanceValue(updatedata);

                                        super.OnTimeUp();
                                    }
                                });
                            }

                            // Clamps both coordinates to 0 through the maximum inclusive, e.g. an
                            // x of -3 becomes 0, before storing; the timer set above reads these
                            // values when it fires.
                            synchronized (mFaderBalanceInfo) {
                                mTmpFader = y;
                                if (mFaderBalanceInfo.getMaxFaderStep() < mTmpFader) {
                                    mTmpFader = mFaderBalanceInfo.getMaxFaderStep();
                                } else if (mTmpFader < 0) {
                                    mTmpFader = 0;
                                }
                                mFaderBalanceInfo.setFaderStep(mTmpFader);

                                mTmpBalance = x;
                                if (mFaderBalanceInfo.getMaxBalanceStep() < mTmpBalance) {
                                    mTmpBalance = mFaderBalanceInfo.getMaxBalanceStep();
                                } else if (mTmpBalance < 0) {
                                    mTmpBalance = 0;
                                }
                                mFaderBalanceInfo.setBalanceStep(mTmpBalance);

                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        }

        mCenterButton = (Button) fragmentView.findViewById(R.id.FaderBalanceCenter);
        mCenterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                updateFaderBalanceViewCenter();
            }
        });

    }

    /**
     * Both buttons step on touch down and on each repeat, so a tap changes the volume by one step
     * and holding keeps stepping; release does nothing.
     */
    private void initSubVolumeView(View fragmenView) {
        mSWValueTextArea = fragmenView.findViewById(R.id.SWLevelValueArea);
        mSwVoluPlusButton = (RepeatButton) fragmenView.findViewById(R.id.VolumePlus);
        mSwVoluPlusButton.setOnRepeatClickListener(new RepeatButton.OnRepeatClickListener() {

            @Override
            public void onTouchUp(View v) {

            }

            @Override
            public void onRepeat(View v) {
                turnUpSubwooferVolume();

            }

            @Override
            public void onTouchDown(View v) {
                turnUpSubwooferVolume();

            }
        });

        mSwVoluMinusButton = (RepeatButton) fragmenView.findViewById(R.id.VolumeMinus);
        mSwVoluMinusButton.setOnRepeatClickListener(new RepeatButton.OnRepeatClickListener() {

            @Override
            public void onTouchUp(View v) {

            }

            @Override
            public void onRepeat(View v) {
                turnDownSubwooferVolume();
            }

            @Override
            public void onTouchDown(View v) {

                turnDownSubwooferVolume();
            }
        });

        // Value labels start hidden until updateSubVolumeView has a holder to show.
        try {
            mSubVolumeValueText = (TextView) fragmenView.findViewById(R.id.VolumeValue);
            mSubVolumeSignText = (TextView) fragmenView.findViewById(R.id.VolumeValueSign);
            mSubVolumeUnit = (TextView) fragmenView.findViewById(R.id.VolumeUnit);
            mSubVolumeATT = (TextView) fragmenView.findViewById(R.id.FaderBalanceATT);
            mSubVolumeValueText.setVisibility(View.INVISIBLE);
            mSubVolumeSignText.setVisibility(View.INVISIBLE);
            mSubVolumeUnit.setVisibility(View.INVISIBLE);
            mSubVolumeATT.setVisibility(View.INVISIBLE);
        } catch (NullPointerException e) {

        }

    }

    /**
     * INVISIBLE keeps the value area's space in the layout while hiding it.
     */
    private void setSWVolumeEnabled(boolean enabled) {
        if (enabled)
            mSWValueTextArea.setVisibility(View.VISIBLE);
        else
            mSWValueTextArea.setVisibility(View.INVISIBLE);
        mSwVoluPlusButton.setEnabled(enabled);
        mSwVoluMinusButton.setEnabled(enabled);
    }

    private void setFBEnabled(boolean enabled) {
        mCenterButton.setEnabled(enabled);
        mGlFaderBalanceView.setEnabled(enabled);
    }

    /**
     * Redraws the grid only while enabled, clamping the stored steps to the grid range first. When
     * disabled it only disables the grid and centre button, skipping the call if the view is
     * already disabled.
     */
    private void updateFaderBalanceView() {

        try {
            if (mFaderBalanceInfo != null) {
                synchronized (mFaderBalanceInfo) {
                    if (mFaderBalanceInfo.isEnabled()) {
                        int fader = mFaderBalanceInfo.getFaderStep();
                        int balance = mFaderBalanceInfo.getBalanceStep();

                        if (mFaderBalanceInfo.getMaxFaderStep() < fader) {
                            fader = mFaderBalanceInfo.getMaxFaderStep();
                        } else if (fader < 0) {
                            fader = 0;
                        }

                        if (mFaderBalanceInfo.getMaxBalanceStep() < balance) {
                            balance = mFaderBalanceInfo.getMaxBalanceStep();
                        } else if (balance < 0) {
                            balance = 0;
                        }

                        mGlFaderBalanceView.setCurrentValue(balance, fader);

                        // The first enabled update makes the pointer visible; nothing in this
                        // class hides it again afterwards.
                        mGlFaderBalanceView.setPointerVisiblity(View.VISIBLE);
                        setFBEnabled(mFaderBalanceInfo.isEnabled());

                    } else if (mGlFaderBalanceView.isEnabled()) {
                        setFBEnabled(mFaderBalanceInfo.isEnabled());

                    }
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }

    /**
     * Shows the dialog only when the flag is clear and the fragment manager holds no dialog with
     * the tag; setting this fragment as target lets the dialog report closing through
     * onDialogClose.
     */
    private void showDisableStatusNotificationDialog() {
        if (mShowDisableStatusDialiog) {
            TLog.w("already displayed DisableStatusDialog");
        } else {
            DisableStatusNotificationDialog oldDialog = (DisableStatusNotificationDialog) getFragmentManager().findFragmentByTag(
                    STATUS_DISABLE_DIALOG);

            if (oldDialog == null) {
                mDisableStatusDialog = DisableStatusNotificationDialog.newInstance();

                mDisableStatusDialog.setTargetFragment(this, 0);
                mDisableStatusDialog.show(getFragmentManager(), STATUS_DISABLE_DIALOG);

                mShowDisableStatusDialiog = true;
            }

        }

    }

    /**
     * Prefers the instance found by tag, which after recreation may differ from the held
     * reference, and falls back to the held reference; the flag is cleared in both cases.
     */
    private void dismissDisableStatusNotificationDialog() {
        if (mShowDisableStatusDialiog) {
            DisableStatusNotificationDialog oldDialog = (DisableStatusNotificationDialog) getFragmentManager().findFragmentByTag(
                    STATUS_DISABLE_DIALOG);

            if (oldDialog != null) {
                oldDialog.dismiss();
                mDisableStatusDialog = null;
            } else {
                if (mDisableStatusDialog != null) {

                    mDisableStatusDialog.dismiss();
                }
                mDisableStatusDialog = null;

            }

            mShowDisableStatusDialiog = false;
        }
    }

    /**
     * Centres the pointer at the middle step and sends 0 for both values, which the conversions
     * map to the same point: with 15 steps, view step 7 gives 15 - 7 - 1 - 7 = 0. Unlike a drag,
     * this sends at once without the timer.
     */
    private void updateFaderBalanceViewCenter() {
        int sendfader;
        int sendbalance;
        int viewfader;
        int viewbalance;
        synchronized (mFaderBalanceInfo) {
            mFaderBalanceInfo.setFaderStep(mFaderBalanceInfo.getMaxFaderStep() / 2);
            mFaderBalanceInfo.setBalanceStep(mFaderBalanceInfo.getMaxBalanceStep() / 2);
            sendfader = 0;
            sendbalance = 0;
            viewfader = mFaderBalanceInfo.getFaderStep();
            viewbalance = mFaderBalanceInfo.getBalanceStep();

            mFaderBalanceInfo.isEnabled();

        }

        // The view is updated outside the lock, using the values captured inside it.
        mGlFaderBalanceView.setCurrentValue(viewbalance, viewfader);

        FaderBalanceInformation updatedata = new FaderBalanceInformation();

        updatedata.setFaderValue(sendfader);
        updatedata.setBalanceValue(sendbalance);
        mFaderBlanceController.updateFaderBalanceValue(updatedata);
    }

    /**
     * Attenuation hides the number and shows only ATT. Otherwise sign and magnitude are shown
     * separately, e.g. -4 gives a minus sign and 4, and zero shows 0 with no sign. Buttons and
     * value area then follow the enabled state.
     */
    private void updateSubVolumeView() {
        if (mSubVolumeInfo != null) {
            synchronized (mSubVolumeInfo) {
                if (mSubVolumeInfo.isAttenuating()) {
                    mSubVolumeSignText.setVisibility(View.INVISIBLE);
                    mSubVolumeValueText.setVisibility(View.INVISIBLE);
                    mSubVolumeUnit.setVisibility(View.INVISIBLE);
                    mSubVolumeATT.setVisibility(View.VISIBLE);
                } else if (mSubVolumeInfo.getCurrentValue() < 0) {
                    mSubVolumeSignText.setText(R.string.SoundFaderBalance_Item_Minus);
                    mSubVolumeValueText.setText(Integer.toString(-mSubVolumeInfo.getCurrentValue()));
                    mSubVolumeSignText.setVisibility(View.VISIBLE);
                    mSubVolumeValueText.setVisibility(View.VISIBLE);
                    mSubVolumeUnit.setVisibility(View.VISIBLE);
                    mSubVolumeATT.setVisibility(View.INVISIBLE);

                } else if (mSubVolumeInfo.getCurrentValue() > 0) {
                    mSubVolumeSignText.setText(R.string.SoundFaderBalance_Item_Plus);
                    mSubVolumeValueText.setText(Integer.toString(mSubVolumeInfo.getCurrentValue()));
                    mSubVolumeSignText.setVisibility(View.VISIBLE);
                    mSubVolumeValueText.setVisibility(View.VISIBLE);
                    mSubVolumeUnit.setVisibility(View.VISIBLE);
                    mSubVolumeATT.setVisibility(View.INVISIBLE);
                } else {

                    mSubVolumeSignText.setVisibility(View.INVISIBLE);
                    mSubVolumeValueText.setVisibility(View.VISIBLE);
                    mSubVolumeUnit.setVisibility(View.VISIBLE);
                    mSubVolumeValueText.setText(Integer.toString(0));
                    mSubVolumeATT.setVisibility(View.INVISIBLE);

                }
                setSWVolumeEnabled(mSubVolumeInfo.isEnable());
            }
        }
    }

    /**
     * Pressing up while attenuating leaves the stored value where it is and only ends attenuation.
     * Otherwise the value rises one step, capped at the maximum: with step 1, a value of 10 and a
     * maximum of 10 stays 10.
     */
    private void turnUpSubwooferVolume() {
        SubWooferInformation updatedate = null;

        synchronized (mSubVolumeInfo) {
            int svwcurrent = mSubVolumeInfo.getCurrentValue();
            boolean attenuating = mSubVolumeInfo.isAttenuating();
            if (!attenuating) {
                svwcurrent += mSubVolumeInfo.getVolumeStep();

                if (svwcurrent > mSubVolumeInfo.getMaxVolume()) {
                    svwcurrent = mSubVolumeInfo.getMaxVolume();
                }
            }

            // Any up press leaves the attenuated state.
            attenuating = false;

            updatedate = new SubWooferInformation();
            updatedate.setSubWooferVolume(svwcurrent);
            updatedate.setAttenuating(attenuating);

            // The device is told first, then the holder is updated to match, and the view is
            // redrawn from the holder.
            mSubWooferController.updateSubWooferValue(updatedate);

            mSubVolumeInfo.setCurrentValue(svwcurrent);
            mSubVolumeInfo.setAttenuating(attenuating);
        }

        updateSubVolumeView();
    }

    /**
     * Lowers by one step; going below the minimum clamps to it and, where supported, enters
     * attenuation. With minimum -10 and step 1, -9 becomes -10 without attenuation, and one more
     * press computes -11, clamps to -10 and sets attenuation. Values that do not cross the minimum
     * keep the current attenuation state.
     */
    private void turnDownSubwooferVolume() {

        SubWooferInformation updatedata = null;
        synchronized (mSubVolumeInfo) {
            int svwcurrent = mSubVolumeInfo.getCurrentValue();
            boolean attenuating = mSubVolumeInfo.isAttenuating();

            svwcurrent -= mSubVolumeInfo.getVolumeStep();

            if (svwcurrent < mSubVolumeInfo.getMinVolume()) {
                svwcurrent = mSubVolumeInfo.getMinVolume();

                if (mSubVolumeInfo.isSupportATT()) {
                    attenuating = true;
                } else {
                    attenuating = false;
                }
            }

            updatedata = new SubWooferInformation();
            updatedata.setSubWooferVolume(svwcurrent);
            updatedata.setAttenuating(attenuating);

            mSubWooferController.updateSubWooferValue(updatedata);

            mSubVolumeInfo.setCurrentValue(svwcurrent);
            mSubVolumeInfo.setAttenuating(attenuating);
        }

        updateSubVolumeView();

    }

    /**
     * Called by the dialog when it closes, so the next disabled report can show it again.
     */
    @Override
    public void onDialogClose() {
        mShowDisableStatusDialiog = false;
    }
}
