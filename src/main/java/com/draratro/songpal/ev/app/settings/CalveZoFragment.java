/*
 * Drives a listening-position settings screen: four pickers hold a step index for the front and
 * rear, left and right speakers, a spinner picks a speaker preset, an optional picker sets a
 * subwoofer position, and an undo button reverts changes. Controller callbacks are posted as
 * messages to a handler, and its dispatch writes them into the shared ListenPosition state and
 * redraws the views. User edits go the other way: picker moves are held on a per-picker timer,
 * then turned from indices into device values and sent through the controller. onResume wires the
 * listener, reads capabilities, builds the views and requests all values, and onPause takes this
 * down again. Helper methods convert between picker indices and device values, and between spinner
 * or page indices and device preset codes.
 */
package com.draratro.songpal.ev.app.settings;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.IntDef;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.draratro.songpal.ev.R;
import com.draratro.songpal.ev.app.capability.CalveZoFunctionCapability;
import com.draratro.songpal.ev.app.capability.SpeakerPreset;
import com.draratro.songpal.ev.app.capability.StepCapability;
import com.draratro.songpal.ev.app.capability.SubWooferPreset;
import com.draratro.songpal.ev.app.function.calvezo.CalveZoFunctionController;
import com.draratro.songpal.ev.app.function.calvezo.CalveZoListener;
import com.draratro.songpal.ev.app.history.UniqueID;
import com.draratro.songpal.ev.app.information.CalveZoDetailInformation;
import com.draratro.songpal.ev.app.information.CalveZoInformation;
import com.draratro.songpal.ev.app.information.StatusInformation;
import com.draratro.songpal.ev.app.information.SubWooferPresetInformation;
import com.draratro.songpal.ev.util.TLog;
import com.draratro.songpal.ev.util.TimerCall;
import com.draratro.songpal.ev.util.TimerManager;
import com.draratro.songpal.ev.widget.CenterTopListView;
import com.draratro.songpal.ev.widget.LTScrollCalc;
import com.draratro.songpal.ev.widget.NoShowListSpinner;
import com.draratro.songpal.ev.widget.PickerAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Receives two kinds of dialog callbacks: onPresetChange from the preset chooser and onDialogClose
 * from the disable-status notice.
 */
public class CalveZoFragment extends EvPluginBaseFragment
        implements SingleChoiceListDialogFragment.onPresetChangeListener,
        DisableStatusNotificationDialog.onDialogPerformActionListener {
    /**
     * Passed to every SimpleDynamics given to a picker, so all pickers share one scroll setting.
     */
    private final float SCROLL_RATE = 0.6f;
    /**
     * getSimpleName on the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Scroll behaviour object handed to each picker through setDynamics; it adds nothing to
     * LTScrollCalc.
     */
    public class SimpleDynamics extends LTScrollCalc {

        public SimpleDynamics(float scrollRate) {
        }
    }

    /**
     * Created in onCreate, started in onResume, stopped in onPause, and recycled and nulled in
     * onDestroy; update methods check for null before sending.
     */
    private CalveZoFunctionController mControl;

    /**
     * Shared screen state, and also the lock taken by every synchronized block in this class, so
     * handler updates and timer writes stay consistent.
     */
    private ListenPosition mListenPositionInfo = null;
    /**
     * Bundle key that keeps whether the disable-status notice counts as shown across recreation.
     */
    private static final String LP_SAVE_BUNDLE_SHOW_STATUS_DIALOG = "LP_SAVE_BUNDLE_SHOW_STATUS_DIALOG";

    /**
     * Fragment manager tag used to find a disable-status dialog that is already attached,
     * including one restored after recreation.
     */
    private static final String LP_STATUS_DISABLE_DIALOG = "lpStatusDisableDialog";

    /**
     * Icon resource ids taken from the second column of reslist by setPositionView; cleared in
     * onPause and refilled on the next resume.
     */
    private ArrayList<Integer> mPosPreseIcontList = new ArrayList<Integer>();

    /**
     * A new manager is made and started on each resume, and stopped and dropped on pause, so
     * timers never outlive the resumed state.
     */
    private TimerManager mTimerManager = null;

    /**
     * These indices serve both as timer ids in onPickerValueChange and as slots in mTmpValueList.
     * Their order (FR first) is not the order of the TIME_ALIGNMENT_SPEAKER_TYPE constants, and
     * the timer switch maps one to the other.
     */
    private final int PICKER_INDEX_FR = 0;
    private final int PICKER_INDEX_FL = 1;
    private final int PICKER_INDEX_RR = 2;
    private final int PICKER_INDEX_RL = 3;

    /**
     * Set just before the full request in onResume, so the first detail reply goes to
     * setCalveZoInfoFirst; that reply then clears it.
     */
    private boolean mFirstReqFlag = false;

    /**
     * One row per preset entry, in the order of the preset list: a title string and an icon. Row i
     * gives the icon shown for dialog entry i.
     */
    private final int[][] reslist = {
            {
                    R.string.SoundPosition_P3,
                    R.drawable.ap_am_ta_preset_icon_off
            },
            {
                    R.string.SoundPosition_P5,
                    R.drawable.ap_am_ta_preset_icon_front_left
            },
            {
                    R.string.SoundPosition_P4,
                    R.drawable.ap_am_ta_preset_icon_front_right
            },
            {
                    R.string.SoundPosition_P6,
                    R.drawable.ap_am_ta_preset_icon_front
            },

            {
                    R.string.SoundPosition_P1,
                    R.drawable.ap_am_ta_preset_icon_all
            },
            {
                    R.string.SoundPosition_P2,
                    R.drawable.ap_am_ta_preset_icon_custom
            },
    };

    /**
     * Latest page index for each picker, written on every page change and read when that picker's
     * timer fires, so only the last value in a burst is sent. setPickerView appends four zeros on
     * each call; only the first four slots are read.
     */
    private ArrayList<Integer> mTmpValueList = new ArrayList<>();
    /**
     * Registered with the controller in onResume and removed in onPause.
     */
    private CalveZoChangeListener mListener;

    /**
     * Message codes sent by CalveZoChangeListener and handled by ListeningPostionHandler; update
     * and notify callbacks of one kind share a code or reach the same method.
     */
    protected static final int MSG_UPDATE_LISTENINING_POSITION = 201;
    protected static final int MSG_UPDATE_SUBWOOFER_PRESET = 202;
    protected static final int MSG_UPDATE_LISTENING_POSITION_PRESET = 203;
    protected static final int MSG_UPDATE_LISTENING_POSITION_STATUS = 204;
    protected static final int MSG_NOTIFY_LISTENING_POSITION_STATUS = 205;
    protected static final int MSG_UPDATE_SUBWOOFER_PRESET_STATUS = 206;
    protected static final int MSG_NOTIFY_SUBWOOFER_PRESET_STATUS = 207;
    protected static final int MSG_UNDO_PREPARATION_COMPLETE = 208;

    /**
     * Positions in the preset spinner and list dialog. convertSpeakerPresetType turns them into
     * device preset codes.
     */
    private static final int SPINNER_INDEX_OFF = 0;
    private static final int SPINNER_INDEX_FL = 1;
    private static final int SPINNER_INDEX_FR = 2;
    private static final int SPINNER_INDEX_FRONT = 3;
    private static final int SPINNER_INDEX_ALL = 4;
    private static final int SPINNER_INDEX_CUSTOM = 5;

    @Override
    public void onPresetChange(int index) {
        try {
            if (mListenPositionInfo.mTAStatus) {
                // The spinner's adapter can be missing or empty depending on time-alignment
                // status, so it is rebuilt here before the selection is set.
                NoShowListSpinner spinner = (NoShowListSpinner) getView().findViewById(R.id.TaPresetSpinner);
                if (spinner.getAdapter() == null) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(
                            getActivity(),
                            R.layout.listening_pos_preset_spinneritem_layout,
                            mListenPositionInfo.mSpeakerPresetList);
                    adapter.setDropDownViewResource(R.layout.soundpreset_select_dialog_singlechoice);
                    spinner.setAdapter(adapter);
                } else {
                    setPresetAdapter(spinner);
                }

                spinner.setSelection(index);
                String presetName = mListenPositionInfo.mSpeakerPresetList.get(index);
                // With distinct preset names presetIndex equals index; if a name repeats, indexOf
                // gives its first position.
                int presetIndex = mListenPositionInfo.mSpeakerPresetList.indexOf(presetName);
                // Custom is the one preset whose steps are kept on the app side, so its values
                // come from mCustomInfor and not from the device.
                if (presetIndex == SPINNER_INDEX_CUSTOM) {
                    mListenPositionInfo.mFrontLeftStep = mCustomInfor.mFrontLeftStep;
                    mListenPositionInfo.mFrontRightStep = mCustomInfor.mFrontRightStep;
                    mListenPositionInfo.mRearLeftStep = mCustomInfor.mRearLeftStep;
                    mListenPositionInfo.mRearRightStep = mCustomInfor.mRearRightStep;
                }

                // The previous preset is kept so updateCalveZoView can tell whether the
                // pickers need a redraw.
                mOldLPPreset = mListenPositionInfo.mCurrentSpeakerPreset;
                mListenPositionInfo.mCurrentSpeakerPreset = presetIndex;
                // The pickers are redrawn first, and then the preset is sent; the device's reply
                // arrives later through the handler.
                updatePickerView();
                updateCalveZoPresetValue();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Source-only IntDef that marks an int as one of the SW_POS_INDEX values, checked by lint on
     * the two subwoofer converters.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            SW_POS_INDEX_NEAR,
            SW_POS_INDEX_NORMAL,
            SW_POS_INDEX_FAR,
            SW_POS_INDEX_DISTANCE
    })
    public @interface ViewSubWooferPresetType {
    }

    /**
     * Pages 0 to 2 are the near, normal and far pages of the preset picker. DISTANCE marks the
     * value mode, where the picker position is kept in mSubWooferStep.
     */
    private static final int SW_POS_INDEX_NEAR = 0;
    private static final int SW_POS_INDEX_NORMAL = 1;
    private static final int SW_POS_INDEX_FAR = 2;
    private static final int SW_POS_INDEX_DISTANCE = 4;

    /**
     * Set by getCapability only when the subwoofer position type is 1 or 2. It stays null
     * otherwise, and setSwPickerView then builds no subwoofer picker.
     */
    private StepCapability mSWStepCapability;
    /**
     * Subwoofer position type read from the capability. It selects the picker built in
     * setSwPickerView and the message built in updateSWValue.
     */
    private int mSwPositionType;
    /**
     * Speaker codes chosen in the timer callback of onPickerValueChange; FL is 0 here, while the
     * picker index for FL is 1.
     */
    public final int TIME_ALIGNMENT_SPEAKER_TYPE_FL = 0;
    public final int TIME_ALIGNMENT_SPEAKER_TYPE_FR = 1;
    public final int TIME_ALIGNMENT_SPEAKER_TYPE_RL = 2;
    public final int TIME_ALIGNMENT_SPEAKER_TYPE_RR = 3;

    /**
     * Last step indices set by hand. They are refreshed on every picker timer and put back when
     * the Custom preset is chosen, and they are saved in the instance state bundle.
     */
    private class CustomInfo {
        int mFrontLeftStep;
        int mFrontRightStep;
        int mRearLeftStep;
        int mRearRightStep;
    }

    /**
     * Screen state shared by the handler updates, picker timers and senders. The four speaker
     * fields and mSubWooferStep hold picker indices, not device values; updateCalveZoValue and
     * updateSWValue convert them when sending.
     */
    public class ListenPosition {
        int mCurrentSpeakerPreset = 0;
        /**
         * -1 means no value received yet; updatePikerValue shows any negative step as page 0.
         */
        int mFrontLeftStep = -1;
        int mFrontRightStep = -1;
        int mRearRightStep = -1;
        int mRearLeftStep = -1;

        /**
         * Speaker range and step in device units from the capability. They stay 0 when no
         * capability is present, which gives a single-position range.
         */
        int mMaxValue = 0;
        int mMinValue = 0;
        int mSpeakerStep = 0;

        int mSubWooferStep = 0;
        /**
         * One of the SW_POS_INDEX values, set by the preset picker or from a device reply.
         */
        int mCurrentSubPreset = 0;

        /**
         * Filled in place by getCapability, and used as the backing list of spinner adapters and
         * as the dialog's entries.
         */
        ArrayList<String> mSpeakerPresetList = new ArrayList<>();
        ArrayList<String> mSubWooferPresetList = new ArrayList<>();

        /**
         * Enabled flags reported by the device; all start true until a status message says
         * otherwise.
         */
        boolean mTAStatus = true;
        boolean mSWStatus = true;

        boolean mPresetStatus = true;
    }

    /**
     * Created in onCreate and restored from the bundle when one is present.
     */
    private CustomInfo mCustomInfor;

    /**
     * Number of picker positions from min to max inclusive. With min -10, max 10 and step 2 this
     * gives 20 / 2 + 1 = 11. Integer division truncates, so min 0, max 10, step 3 gives 4
     * positions (0, 3, 6, 9). A step of 0, left when there is no capability, gives a single
     * position.
     */
    private int convertStep2Range(int step, int min, int max) {
        if (step == 0) {
            return 1;
        }
        // With max below min the result can be 0 or negative; setPickerView raises any result of 1
        // or less to 2 before building pickers.
        return ((max - min) / step) + 1;
    }

    /**
     * Turns a picker index into a device value by walking from min in whole steps, then clamps the
     * result into [min, max]. Example: min -10, step 2, index 3 gives -4; index 20 gives 30, which
     * becomes 10. A step of 0 yields min for every index.
     */
    private int convertRangeValue2Value(int step, int range, int min, int max) {
        int value = min + (range * step);
        if (value > max) {
            value = max;
        }
        if (value < min) {
            value = min;
        }

        return value;
    }

    /**
     * Turns a device value into the nearest picker index, then clamps it to the valid pages.
     * Adding 0.5 before the int cast rounds halves up: min -10, step 2, value -5 gives 2.5 + 0.5 =
     * 3; value -6 gives 2 + 0.5 = 2. Values below min give a negative index, which is clamped to
     * 0. With step 0 the float division gives infinity or NaN, and the result is always 0 because
     * the range is one page.
     */
    private int convertValue2RangeValue(int step, int value, int min, int max) {

        int rangeValue = (int) (((float) (value - min) / (float) step) + (float) 0.5);
        int maxRange = convertStep2Range(step, min, max);
        if (rangeValue >= maxRange) {
            rangeValue = maxRange - 1;
        }
        if (rangeValue < 0) {
            rangeValue = 0;
        }

        return rangeValue;
    }

    /**
     * Each callback only posts a message, so no view or state is touched on the caller's thread;
     * the work happens in ListeningPostionHandler on the looper of the thread that ran onCreate.
     */
    private class CalveZoChangeListener implements CalveZoListener {
        @Override
        public void updateCalveZoInformation(
                CalveZoInformation information) {
            mHandle.obtainMessage(MSG_UPDATE_LISTENING_POSITION_PRESET, information).sendToTarget();
        }

        @Override
        public void onNotifyCalveZoValueChange(CalveZoInformation information) {
            mHandle.obtainMessage(MSG_UPDATE_LISTENING_POSITION_PRESET, information).sendToTarget();
        }

        @Override
        public void updateSubWooferPresetInformation(SubWooferPresetInformation information) {
            mHandle.obtainMessage(MSG_UPDATE_SUBWOOFER_PRESET, information).sendToTarget();
        }

        @Override
        public void onNotifySubWooferPresetValueChange(SubWooferPresetInformation information) {
            mHandle.obtainMessage(MSG_UPDATE_SUBWOOFER_PRESET, information).sendToTarget();
        }

        @Override
        public void updateCalveZoDetailInformation(
                CalveZoDetailInformation information) {
            mHandle.obtainMessage(MSG_UPDATE_LISTENINING_POSITION, information).sendToTarget();
        }

        @Override
        public void onNotifyCalveZoDetailValueChange(
                CalveZoDetailInformation information) {
            mHandle.obtainMessage(MSG_UPDATE_LISTENINING_POSITION, information).sendToTarget();
        }

        @Override
        public void onNotifyCalveZoStatusInformation(StatusInformation information) {
            mHandle.obtainMessage(MSG_NOTIFY_LISTENING_POSITION_STATUS, information).sendToTarget();
        }

        @Override
        public void updateCalveZoStatusInformation(StatusInformation information) {
            mHandle.obtainMessage(MSG_UPDATE_LISTENING_POSITION_STATUS, information).sendToTarget();
        }

        @Override
        public void onNotifySubWooferPresetStatusInformation(StatusInformation information) {
            mHandle.obtainMessage(MSG_NOTIFY_SUBWOOFER_PRESET_STATUS, information).sendToTarget();
        }

        @Override
        public void updateSubWooferPresetStatusInformation(StatusInformation information) {
            mHandle.obtainMessage(MSG_UPDATE_SUBWOOFER_PRESET_STATUS,
                    information).sendToTarget();
        }

        @Override
        public void notifyMemorizeUndoInformationComplete() {
            // Carries no object; the handler only re-evaluates the undo button's enabled state.
            mHandle.obtainMessage(MSG_UNDO_PREPARATION_COMPLETE).sendToTarget();
        }
    }

    /**
     * Reads the capability for the current unique id and copies it into the shared state. Preset
     * labels are resolved to strings through the application context. When the controller returns
     * null, earlier lists and the zero range stay as they were, so the pickers get the minimum of
     * two pages.
     */
    private void getCapability() {
        UniqueID currentID = getUniqueID();
        CalveZoFunctionCapability cap = mControl
                .getCalveZoCapability(currentID);

        if (null != cap) {
            ArrayList<String> speakerPositionTypes = new ArrayList<String>();
            for (SpeakerPreset info : cap.getSpeakerPositionType()) {
                speakerPositionTypes.add(info.getString(getActivity()
                        .getApplicationContext()));
            }
            // The list is cleared and refilled in place rather than replaced, so an ArrayAdapter
            // already built on this same list object still points to it.
            mListenPositionInfo.mSpeakerPresetList.clear();
            mListenPositionInfo.mSpeakerPresetList.addAll(speakerPositionTypes);

            mListenPositionInfo.mMaxValue = cap.getSpeakerStep().getMaxValue();
            mListenPositionInfo.mMinValue = cap.getSpeakerStep().getMinValue();
            mListenPositionInfo.mSpeakerStep = cap.getSpeakerStep().getStepInterval();

            mSwPositionType = cap.getSubWooferPositionType();
            // 1: preset based subwoofer position, 2: value based subwoofer position
            if ((mSwPositionType == 1)
                    || (mSwPositionType == 2)) {
                ArrayList<String> swPositionPrestes = new ArrayList<String>();

                for (SubWooferPreset info : cap.getSubWooferPositionPresets()) {
                    swPositionPrestes.add(info.getString(getActivity()
                            .getApplicationContext()));
                }
                // Stored only for types 1 and 2; updateSubVolumeView, updateSWValue and
                // setSubWooferPresetInfo read it without their own null check.
                mSWStepCapability = cap.getSubWooferStep();

                mListenPositionInfo.mSubWooferPresetList.clear();
                mListenPositionInfo.mSubWooferPresetList.addAll(swPositionPrestes);
            }
        }
    }

    /**
     * Created in onCreate, before the controller, so any message posted by the listener has a
     * target.
     */
    private Handler mHandle;

    /**
     * Static handler holding the fragment through a weak reference, so queued messages do not keep
     * a discarded fragment alive; once it has been collected, messages are dropped. Both
     * listening-position status codes go to one method, and both subwoofer status codes to
     * another.
     */
    public static class ListeningPostionHandler extends
            android.os.Handler {
        private WeakReference<CalveZoFragment> mRef;

        public ListeningPostionHandler(CalveZoFragment fragment) {
            mRef = new WeakReference<CalveZoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            final CalveZoFragment fragment = mRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_UPDATE_LISTENINING_POSITION:
                        fragment.updateLiteningPosInfo(
                                (CalveZoDetailInformation) msg.obj);
                        break;
                    case MSG_UPDATE_SUBWOOFER_PRESET:
                        fragment.updateSubWooferPresetInfo((SubWooferPresetInformation) msg.obj);
                        break;
                    case MSG_UPDATE_LISTENING_POSITION_PRESET:
                        fragment.updateCalveZoPresetInfo(
                                (CalveZoInformation) msg.obj);
                        break;
                    case MSG_UPDATE_LISTENING_POSITION_STATUS:
                        fragment.updateCalveZoStatusInformation(
                                (StatusInformation) msg.obj);
                        break;
                    case MSG_NOTIFY_LISTENING_POSITION_STATUS:
                        fragment.updateCalveZoStatusInformation(
                                (StatusInformation) msg.obj);
                        break;
                    case MSG_NOTIFY_SUBWOOFER_PRESET_STATUS:
                        fragment.updateSubWooferPresetStatus((StatusInformation) msg.obj);
                        break;
                    case MSG_UPDATE_SUBWOOFER_PRESET_STATUS:
                        fragment.updateSubWooferPresetStatus((StatusInformation) msg.obj);
                        break;
                    case MSG_UNDO_PREPARATION_COMPLETE:
                        fragment.updateUndoStatus();
                        break;
                }
                // Only reached when the fragment still exists; the base Handler implementation
                // adds no handling.
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Bundle keys for the saved custom steps, the current steps and the two preset indices written
     * in onSaveInstanceState.
     */
    private static final String CUSTOM_FL = "CUSTOM_FL";
    private static final String CUSTOM_FR = "CUSTOM_FR";
    private static final String CUSTOM_RL = "CUSTOM_RL";
    private static final String CUSTOM_RR = "CUSTOM_RR";

    private static final String CURRENT_FL = "CURRENT_FL";
    private static final String CURRENT_FR = "CURRENT_FR";
    private static final String CURRENT_RL = "CURRENT_RL";
    private static final String CURRENT_RR = "CURRENT_RR";

    private static final String CURRENT_PRESET = "CURRENT_PRESET";
    private static final String CURRENT_SW_PRESET = "CURRENT_SW_PRESET";

    /**
     * True on a fresh creation, and false when the fragment is rebuilt from saved state.
     */
    private boolean mInit;

    /**
     * Whether the disable-status notice counts as shown; it stops a second notice from being
     * opened. Saved in the bundle, and cleared by onDialogClose or by a dismiss.
     */
    private boolean mShowDisableStatusDialiog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = new ListeningPostionHandler(this);
        mInit = true;
        mListenPositionInfo = new ListenPosition();
        mCustomInfor = new CustomInfo();

        if (savedInstanceState != null) {
            mInit = false;
            mCustomInfor.mFrontLeftStep = savedInstanceState.getInt(CUSTOM_FL, 0);
            mCustomInfor.mFrontRightStep = savedInstanceState.getInt(CUSTOM_FR, 0);
            mCustomInfor.mRearLeftStep = savedInstanceState.getInt(CUSTOM_RL, 0);
            mCustomInfor.mRearRightStep = savedInstanceState.getInt(CUSTOM_RR, 0);

            mListenPositionInfo.mFrontLeftStep = savedInstanceState.getInt(CURRENT_FL, 0);
            mListenPositionInfo.mFrontRightStep = savedInstanceState.getInt(CURRENT_FR, 0);
            mListenPositionInfo.mRearLeftStep = savedInstanceState.getInt(CURRENT_RL, 0);
            mListenPositionInfo.mRearRightStep = savedInstanceState.getInt(CURRENT_RR, 0);

            mListenPositionInfo.mCurrentSpeakerPreset = savedInstanceState
                    .getInt(CURRENT_PRESET, SPINNER_INDEX_FL);
            mListenPositionInfo.mCurrentSubPreset = savedInstanceState
                    .getInt(CURRENT_SW_PRESET, SW_POS_INDEX_NEAR);

            mShowDisableStatusDialiog = savedInstanceState
                    .getBoolean(LP_SAVE_BUNDLE_SHOW_STATUS_DIALOG, false);
        } else {
            mShowDisableStatusDialiog = false;
        }
        // The controller is only created here; it gets no unique id or listener until onResume.
        mControl = new CalveZoFunctionController(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sound_setting_listening_pos_layout,
                container, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After recreation the fragment manager re-attaches a dialog that was showing; looking it
        // up by tag lets dismiss find it again.
        DisableStatusNotificationDialog statusDialog = (DisableStatusNotificationDialog) getFragmentManager()
                .findFragmentByTag(LP_STATUS_DISABLE_DIALOG);

        if (statusDialog != null) {
            mDisableStatusDialog = statusDialog;
        } else {
            mDisableStatusDialog = null;
        }

        mTimerManager = new TimerManager();
        mTimerManager.StartTimer(mHandle);
        mListener = new CalveZoChangeListener();
        mControl.addOnValueChangeListener(mListener);
        UniqueID id = getUniqueID();
        mControl.start(id);
        getCapability();
        setPickerView();
        setPositionView();

        // Undo stays disabled until undo data is recorded; the controller's
        // notifyMemorizeUndoInformationComplete callback then leads to updateUndoStatus, which
        // enables it.
        if (!mControl.isCompletedUndoRegistration()) {
            setUndoEnabled(false);
            mControl.memorizeUndoInformationRequest();
        }
        mFirstReqFlag = true;
        mControl.reqGetAllCalveZoInformation(getUniqueID());
    }

    @Override
    public void onPause() {
        mTimerManager.StopTimer();
        mTimerManager = null;
        mPosPreseIcontList.clear();
        mControl.removeOnValueChangeListener(mListener);

        // During a rotation the undo data is kept, so the recreated screen can still undo what was
        // done before it.
        if (!isOrientationChanged()) {
            mControl.deleteUndoInformation();
        }

        mControl.stop();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mControl != null) {
            mControl.recycle();
            mControl = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CUSTOM_FL, mCustomInfor.mFrontLeftStep);
        outState.putInt(CUSTOM_FR, mCustomInfor.mFrontRightStep);
        outState.putInt(CUSTOM_RL, mCustomInfor.mRearLeftStep);
        outState.putInt(CUSTOM_RR, mCustomInfor.mRearRightStep);

        outState.putInt(CURRENT_FL, mListenPositionInfo.mFrontLeftStep);
        outState.putInt(CURRENT_FR, mListenPositionInfo.mFrontRightStep);
        outState.putInt(CURRENT_RL, mListenPositionInfo.mRearLeftStep);
        outState.putInt(CURRENT_RR, mListenPositionInfo.mRearRightStep);

        outState.putInt(CURRENT_PRESET, mListenPositionInfo.mCurrentSpeakerPreset);
        outState.putInt(CURRENT_SW_PRESET, mListenPositionInfo.mCurrentSubPreset);
        outState.putBoolean(LP_SAVE_BUNDLE_SHOW_STATUS_DIALOG, mShowDisableStatusDialiog);
    }

    private boolean isOrientationChanged() {
        // getChangingConfigurations is a bitmask of the changes behind the current teardown, so
        // this is true while a rotation is recreating the activity.
        int conf = getActivity().getChangingConfigurations();

        return ((conf & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION);
    }

    /**
     * Plain picker adapter for the speaker and value-mode subwoofer pickers, configured through
     * setPickerParam.
     */
    public class LsitPickerAdapter extends PickerAdapter {

        public LsitPickerAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }
    }

    /**
     * Picker adapter for the subwoofer preset mode, which shows text labels instead of numbers.
     */
    public class SubWAdapter extends PickerAdapter {

        public SubWAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        /**
         * Sets the page count kept in the inherited mMax field; setSwPickerView passes 3 for near,
         * normal and far.
         */
        public void setMaxNum(int num) {
            mMax = num;
        }

        @Override
        public String getPosString(int position) {

            return position == SW_POS_INDEX_FAR ?
                    getResources().getString(R.string.SoundPosition_PS_SW_Far) :
                    position == SW_POS_INDEX_NORMAL ?
                            getResources().getString(R.string.SoundPosition_PS_SW_Normal) :
                            position == SW_POS_INDEX_NEAR ?
                                    getResources().getString(R.string.SoundPosition_PS_SW_Near) :
                                    "UNKNOWN";
        }
    }

    /**
     * Handles a page change on one speaker picker. The value is stored for every move, but only
     * one timer per picker is created, with a delay of 200; when it fires, the newest stored value
     * is sent. Example: moving FL 3, 4, 5 before the timer fires sends only 5. The spinner is also
     * switched to Custom right away.
     */
    private void onPickerValueChange(final int listindex, int value) {
        if (mTimerManager.findOfTimerID(listindex) == null) {
            mTimerManager.SetTimer(new TimerCall(listindex, 200, false) {
                @Override
                public void OnTimeUp() {
                    TLog.d(TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

                    // Read when the timer fires, not when it was set, which is what merges a burst
                    // of moves into one send.
                    int step = mTmpValueList.get(getTimerID());
                    try {
                        int speaker;
                        switch (getTimerID()) {
                            case PICKER_INDEX_FR:
                                speaker = TIME_ALIGNMENT_SPEAKER_TYPE_FR;
                                mListenPositionInfo.mFrontRightStep = step;
                                break;
                            case PICKER_INDEX_FL:
                                speaker = TIME_ALIGNMENT_SPEAKER_TYPE_FL;
                                mListenPositionInfo.mFrontLeftStep = step;
                                break;
                            case PICKER_INDEX_RR:
                                speaker = TIME_ALIGNMENT_SPEAKER_TYPE_RR;
                                mListenPositionInfo.mRearRightStep = step;
                                break;
                            case PICKER_INDEX_RL:
                                speaker = TIME_ALIGNMENT_SPEAKER_TYPE_RL;
                                mListenPositionInfo.mRearLeftStep = step;
                                break;
                            default:
                                return;
                        }
                        // All four current steps are copied, not just the one that moved, so
                        // choosing Custom later restores the whole set.
                        mCustomInfor.mFrontLeftStep = mListenPositionInfo.mFrontLeftStep;
                        mCustomInfor.mFrontRightStep = mListenPositionInfo.mFrontRightStep;
                        mCustomInfor.mRearLeftStep = mListenPositionInfo.mRearLeftStep;
                        mCustomInfor.mRearRightStep = mListenPositionInfo.mRearRightStep;
                        TimeAlignmentSpeakerStep data = new TimeAlignmentSpeakerStep(speaker, step);

                        // Sends all four speakers, converted to device values, even though only
                        // one picker changed.
                        updateCalveZoValue();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    super.OnTimeUp();

                }
            });
        }
        // Written after the timer check, so a move made while a timer is pending only updates the
        // value that timer will send.
        mTmpValueList.set(listindex, value);
        // Any manual picker move turns the preset into Custom locally, and the spinner is switched
        // to match. The device is told through updateCalveZoValue when the timer fires,
        // not through a preset request.
        mListenPositionInfo.mCurrentSpeakerPreset = SPINNER_INDEX_CUSTOM;
        NoShowListSpinner spinner = (NoShowListSpinner) getView().findViewById(R.id.TaPresetSpinner);
        if (spinner.getAdapter() == null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(),
                    R.layout.listening_pos_preset_spinneritem_layout,
                    mListenPositionInfo.mSpeakerPresetList);
            adapter.setDropDownViewResource(R.layout.soundpreset_select_dialog_singlechoice);
            spinner.setAdapter(adapter);
        } else {
            setPresetAdapter(spinner);
        }
        spinner.setSelection(SPINNER_INDEX_CUSTOM);

    }

    /**
     * Keeps the spinner's adapter in line with time-alignment status; the caller must make sure an
     * adapter is already set. When enabled, the adapter is rebuilt if its count differs from the
     * preset list. When disabled, an empty adapter replaces one whose count matches, so the
     * spinner shows no entries. With an empty preset list and alignment off, the counts match and
     * an empty adapter is set again on each call.
     */
    private void setPresetAdapter(Spinner spinner) {
        if (mListenPositionInfo.mTAStatus) {
            if (spinner.getAdapter().getCount() != mListenPositionInfo.mSpeakerPresetList.size()) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        getActivity(),
                        R.layout.listening_pos_preset_spinneritem_layout,
                        mListenPositionInfo.mSpeakerPresetList);

                adapter.setDropDownViewResource(R.layout.soundpreset_select_dialog_singlechoice);
                spinner.setAdapter(adapter);
            }
        } else {
            if (spinner.getAdapter().getCount() == mListenPositionInfo.mSpeakerPresetList.size()) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        getActivity(),
                        R.layout.listening_pos_preset_spinneritem_layout);

                adapter.setDropDownViewResource(R.layout.soundpreset_select_dialog_singlechoice);
                spinner.setAdapter(adapter);
            }
        }
    }

    /**
     * Builds the subwoofer picker for the capability's position type and does nothing when no
     * subwoofer step capability was read. Type 1 offers three preset pages, and each page change
     * stores the page and sends it. Type 2 offers one page per step in the capability range; the
     * page index is stored as mSubWooferStep and sent with the current subwoofer preset. Example
     * for type 2: min 0, max 20, step 5 gives 5 pages.
     */
    private void setSwPickerView(View v) {
        if (mSWStepCapability != null) {
            CenterTopListView swPicker = (CenterTopListView) v.findViewById(R.id.SubW);
            switch (mSwPositionType) {
                case 1:
                    final SubWAdapter swAdapter = new SubWAdapter(getActivity(),
                            R.layout.picker_item_layout);

                    swAdapter.setMaxNum(3);
                    swPicker.setDynamics(new SimpleDynamics(SCROLL_RATE));
                    swPicker.setAdapter(swAdapter, 1);
                    swPicker.setPageChangeListener(new CenterTopListView.OnPagechangeListener() {
                        @Override
                        public boolean onPageChange(int pageindex, int dir) {
                            TLog.d("ttt", "onPageChange index = " + pageindex);

                            String preset;
                            // Only pages 0 to 2 are accepted; any other page returns false without
                            // changing state or sending anything.
                            switch (pageindex) {
                                case SW_POS_INDEX_NEAR:
                                    preset = new String(getString(
                                            R.string.SoundPosition_PS_SW_Near));
                                    break;
                                case SW_POS_INDEX_NORMAL:
                                    preset = new String(getString(
                                            R.string.SoundPosition_PS_SW_Normal));
                                    break;
                                case SW_POS_INDEX_FAR:
                                    preset = new String(getString(
                                            R.string.SoundPosition_PS_SW_Far));
                                    break;
                                default:
                                    return false;
                            }

                            mListenPositionInfo.mCurrentSubPreset = pageindex;
                            updateSWValue();
                            return false;
                        }

                        @Override
                        public boolean onDispPageChange(int arg0) {
                            return false;
                        }
                    });
                    break;

                case 2:
                    LsitPickerAdapter Adapter = new LsitPickerAdapter(getActivity(),
                            R.layout.picker_item_layout);

                    int listMax = convertStep2Range(mSWStepCapability.getStepInterval(), mSWStepCapability.getMinValue(), mSWStepCapability.getMaxValue());

                    Adapter.setPickerParam(mSWStepCapability.getMinValue(), mSWStepCapability.getMaxValue(), listMax);
                    swPicker.setDynamics(new SimpleDynamics(SCROLL_RATE));
                    swPicker.setAdapter(Adapter);
                    swPicker.setPageChangeListener(new CenterTopListView.OnPagechangeListener() {
                        @Override
                        public boolean onPageChange(int pageindex, int dir) {

                            mListenPositionInfo.mSubWooferStep = pageindex;
                            updateSWValue();
                            return false;
                        }

                        @Override
                        public boolean onDispPageChange(int arg0) {
                            return false;
                        }
                    });
                    break;
            }
        }
    }

    private void setPickerView() {
        // Builds the four speaker pickers with one shared range, each routed to
        // onPickerValueChange with its own PICKER_INDEX, and then builds the subwoofer picker.
        // Needs the view to exist and getCapability to have run.
        View myView = getView();
        int ListMax = convertStep2Range(mListenPositionInfo.mSpeakerStep, mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue);
        // A range of 1 or less, for example from a missing capability where the step is 0, is
        // raised to two pages.
        if (ListMax <= 1) {
            ListMax = 2;
        }
        CenterTopListView rfPicker = (CenterTopListView) myView.findViewById(R.id.RightFront);
        LsitPickerAdapter Adapter = new LsitPickerAdapter(getActivity(),
                R.layout.picker_item_layout);
        Adapter.setPickerParam(mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue, ListMax);
        rfPicker.setDynamics(new SimpleDynamics(SCROLL_RATE));
        rfPicker.setAdapter(Adapter);

        rfPicker.setPageChangeListener(new CenterTopListView.OnPagechangeListener() {
            @Override
            public boolean onPageChange(int pageindex, int dir) {
                TLog.d("ttt", "onPageChange index = " + pageindex);
                onPickerValueChange(PICKER_INDEX_FR, pageindex);
                return false;
            }

            @Override
            public boolean onDispPageChange(int arg0) {
                return false;
            }
        });

        CenterTopListView lfPicker = (CenterTopListView) myView.findViewById(R.id.LeftFront);
        LsitPickerAdapter Adapter1 = new LsitPickerAdapter(getActivity(),
                R.layout.picker_item_layout);

        Adapter1.setPickerParam(mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue, ListMax);
        lfPicker.setDynamics(new SimpleDynamics(SCROLL_RATE));
        lfPicker.setAdapter(Adapter1);

        lfPicker.setPageChangeListener(new CenterTopListView.OnPagechangeListener() {
            @Override
            public boolean onPageChange(int pageindex, int dir) {
                TLog.d("ttt", "onPageChange index = " + pageindex);
                onPickerValueChange(PICKER_INDEX_FL, pageindex);
                return false;
            }

            @Override
            public boolean onDispPageChange(int arg0) {
                return false;
            }
        });
        CenterTopListView rrPicker = (CenterTopListView) myView.findViewById(R.id.RightRear);
        LsitPickerAdapter Adapter2 = new LsitPickerAdapter(getActivity(),
                R.layout.picker_item_layout);

        Adapter2.setPickerParam(mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue, ListMax);
        rrPicker.setDynamics(new SimpleDynamics(SCROLL_RATE));
        rrPicker.setAdapter(Adapter2);

        rrPicker.setPageChangeListener(new CenterTopListView.OnPagechangeListener() {
            @Override
            public boolean onPageChange(int pageindex, int dir) {
                TLog.d("ttt", "onPageChange index = " + pageindex);
                onPickerValueChange(PICKER_INDEX_RR, pageindex);
                return false;
            }

            @Override
            public boolean onDispPageChange(int arg0) {
                return false;
            }
        });
        CenterTopListView lrPicker = (CenterTopListView) myView.findViewById(R.id.LeftRear);
        LsitPickerAdapter Adapter3 = new LsitPickerAdapter(getActivity(),
                R.layout.picker_item_layout);

        Adapter3.setPickerParam(mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue, ListMax);
        lrPicker.setDynamics(new SimpleDynamics(SCROLL_RATE));
        lrPicker.setAdapter(Adapter3);

        lrPicker.setPageChangeListener(new CenterTopListView.OnPagechangeListener() {
            @Override
            public boolean onPageChange(int pageindex, int dir) {
                TLog.d("ttt", "onPageChange index = " + pageindex);
                onPickerValueChange(PICKER_INDEX_RL, pageindex);
                return false;
            }

            @Override
            public boolean onDispPageChange(int arg0) {
                return false;
            }
        });

        // One slot per speaker picker, in PICKER_INDEX order, so the timers can read
        // mTmpValueList.get(id).
        mTmpValueList.add(0);
        mTmpValueList.add(0);
        mTmpValueList.add(0);
        mTmpValueList.add(0);

        setSwPickerView(myView);
    }

    /**
     * Previous values used to spot changes: mOldTAStatus decides whether updateCalveZoView
     * re-enables the spinner, mOldLPPreset whether it redraws the pickers, and
     * setCalveZoInfoPreset records mOldPresetStatus.
     */
    private boolean mOldTAStatus = true;
    private boolean mOldPresetStatus = true;
    private int mOldLPPreset = SPINNER_INDEX_OFF;

    /**
     * Fills the icon list from reslist, makes a spinner tap open a single-choice dialog instead of
     * the spinner's own list, and connects the undo button to the controller.
     */
    private void setPositionView() {
        mPosPreseIcontList.clear();

        for (int[] listdata : reslist) {
            mPosPreseIcontList.add(listdata[1]);
        }

        NoShowListSpinner spinner =
                (NoShowListSpinner) getView().findViewById(R.id.TaPresetSpinner);
        spinner.setPrompt(getString(R.string.CalveZoPresetTitle));
        spinner.setOnClickSpinnerListener(new NoShowListSpinner.onClickSpinnerListener() {
            @Override
            public void onClick(SpinnerAdapter adapter, CharSequence prompt) {

                // The dialog gets its own copy, so clearing mPosPreseIcontList in onPause cannot
                // empty the list it holds.
                ArrayList<Integer> tmpPreseIcontList = new ArrayList<>(mPosPreseIcontList);
                DialogFragment dialog =
                        new SingleChoiceListDialogFragment();
                Bundle args = new Bundle();
                args.putStringArrayList("PRESET", mListenPositionInfo.mSpeakerPresetList);
                args.putIntegerArrayList("ICON_RES_LIST", tmpPreseIcontList);
                args.putInt("INDEX", mListenPositionInfo.mCurrentSpeakerPreset);
                args.putInt("RESOURCE", R.string.CalveZoPresetTitle);
                args.putInt("LAYOUT_RESOURCE", R.layout.soundpreset_select_dialog_singlechoice);
                dialog.setArguments(args);
                // Makes this fragment the dialog's target, which is how the choice comes back
                // through onPresetChange.
                dialog.setTargetFragment(CalveZoFragment.this, 1);
                dialog.show(getFragmentManager(), getClass().getName());
            }
        });

        Button undoButton = (Button) getView().findViewById(R.id.TaUndoButton);
        if (undoButton != null) {
            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TLog.d(TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
                    mControl.doUndo();
                }
            });
        }
    }

    /**
     * Moves a picker to a step without animation, clamped to [0, compareStep - 1]. Example: a step
     * of -1 (not yet known) shows page 0; with 11 pages, step 14 shows page 10. A picker the user
     * is scrolling is left alone, so device replies do not pull it away from under the finger.
     */
    private void updatePikerValue(CenterTopListView piker, int step, int compareStep) {
        if (!piker.isScrolling()) {
            piker.setNumberVisibility(true);
            if (step < 0) {
                piker.setCurrentItem(0, false);
            } else if (step >= compareStep) {
                piker.setCurrentItem(compareStep - 1, false);
            } else {
                piker.setCurrentItem(step, false);
            }
        }
    }

    /**
     * Redraws all four speaker pickers from the shared state. The right-front picker's enabled
     * state stands in for all four, and setTimeAlignmentEnabled only runs when it differs from
     * mTAStatus.
     */
    private void updatePickerView() {

        int compareStep = convertStep2Range(mListenPositionInfo.mSpeakerStep, mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue);

        CenterTopListView frPicker = (CenterTopListView) getView().findViewById(R.id.RightFront);
        if (mListenPositionInfo.mTAStatus != frPicker.isEnabled()) {
            setTimeAlignmentEnabled(mListenPositionInfo.mTAStatus);
        }

        updatePikerValue(frPicker, mListenPositionInfo.mFrontRightStep, compareStep);

        CenterTopListView flPicker = (CenterTopListView) getView().findViewById(R.id.LeftFront);
        updatePikerValue(flPicker, mListenPositionInfo.mFrontLeftStep, compareStep);

        CenterTopListView rrPicker = (CenterTopListView) getView().findViewById(R.id.RightRear);
        updatePikerValue(rrPicker, mListenPositionInfo.mRearRightStep, compareStep);

        CenterTopListView rlPicker = (CenterTopListView) getView().findViewById(R.id.LeftRear);
        updatePikerValue(rlPicker, mListenPositionInfo.mRearLeftStep, compareStep);
    }

    /**
     * Shows the current subwoofer page, then syncs the picker's enabled state and the undo button.
     * For the DISTANCE mode the stored step is clamped through updatePikerValue, which needs
     * mSWStepCapability to be set.
     */
    private void updateSubVolumeView() {
        CenterTopListView swPicker = (CenterTopListView) getView().findViewById(R.id.SubW);
        swPicker.setNumberVisibility(true);

        switch (mListenPositionInfo.mCurrentSubPreset) {
            case SW_POS_INDEX_NEAR:
                swPicker.setCurrentItem(SW_POS_INDEX_NEAR, false);
                break;
            case SW_POS_INDEX_NORMAL:
                swPicker.setCurrentItem(SW_POS_INDEX_NORMAL, false);
                break;
            case SW_POS_INDEX_FAR:
                swPicker.setCurrentItem(SW_POS_INDEX_FAR, false);
                break;
            case SW_POS_INDEX_DISTANCE:
                int compareStep = convertStep2Range(mSWStepCapability.getStepInterval(),
                        mSWStepCapability.getMinValue(), mSWStepCapability.getMaxValue());
                updatePikerValue(swPicker, mListenPositionInfo.mSubWooferStep, compareStep);
                break;
        }

        setSWtEnabled(mListenPositionInfo.mSWStatus);
        updateUndoStatus();
    }

    private DisableStatusNotificationDialog mDisableStatusDialog;

    /**
     * Brings the spinner in line with a preset index. Only while time alignment is enabled are
     * indices 0 to 5 selected and stored; otherwise the stored preset is kept. The pickers are
     * redrawn only when the preset differs from mOldLPPreset, and the spinner is enabled or
     * disabled only when the status differs from mOldTAStatus.
     */
    private void updateCalveZoView(int preset) {
        try {
            NoShowListSpinner spinner =
                    (NoShowListSpinner) getView().findViewById(R.id.TaPresetSpinner);

            // Without an adapter one is built only while alignment is enabled; when it is disabled
            // the spinner stays without one.
            if (spinner.getAdapter() == null) {
                if (mListenPositionInfo.mTAStatus) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            getActivity(),
                            R.layout.listening_pos_preset_spinneritem_layout,
                            mListenPositionInfo.mSpeakerPresetList
                    );

                    adapter.setDropDownViewResource(R.layout.soundpreset_select_dialog_singlechoice);
                    spinner.setAdapter(adapter);
                }
            } else {
                setPresetAdapter(spinner);
            }

            int newIndex = -1;
            int mCurrentSpeakerPreset = mListenPositionInfo.mCurrentSpeakerPreset;

            if (mListenPositionInfo.mTAStatus) {
                switch (preset) {
                    case SPINNER_INDEX_OFF:
                        spinner.setSelection(SPINNER_INDEX_OFF);
                        newIndex = SPINNER_INDEX_OFF;
                        break;
                    case SPINNER_INDEX_FL:
                        spinner.setSelection(SPINNER_INDEX_FL);
                        newIndex = SPINNER_INDEX_FL;
                        break;
                    case SPINNER_INDEX_FR:
                        spinner.setSelection(SPINNER_INDEX_FR);
                        newIndex = SPINNER_INDEX_FR;
                        break;
                    case SPINNER_INDEX_FRONT:
                        spinner.setSelection(SPINNER_INDEX_FRONT);
                        newIndex = SPINNER_INDEX_FRONT;
                        break;
                    case SPINNER_INDEX_ALL:
                        spinner.setSelection(SPINNER_INDEX_ALL);
                        newIndex = SPINNER_INDEX_ALL;
                        break;
                    case SPINNER_INDEX_CUSTOM:
                        spinner.setSelection(SPINNER_INDEX_CUSTOM);
                        newIndex = SPINNER_INDEX_CUSTOM;
                        break;
                    default:
                        break;
                }
            }

            if (newIndex >= 0) {
                mListenPositionInfo.mCurrentSpeakerPreset = newIndex;
                if (mOldLPPreset != newIndex) {
                    updatePickerView();
                }
                mOldLPPreset = mListenPositionInfo.mCurrentSpeakerPreset;
            }

            if (mListenPositionInfo.mTAStatus != mOldTAStatus) {
                setPresetEnabled(mListenPositionInfo.mTAStatus);
            }

            updateUndoStatus();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setPresetEnabled(boolean enable) {
        NoShowListSpinner spinner =
                (NoShowListSpinner) getView().findViewById(R.id.TaPresetSpinner);

        spinner.setEnabled(enable);
    }

    private void updateUndoStatus() {
        try {
            // Undo is enabled once undo information is registered, unless both subwoofer and
            // time alignment are disabled.
            if (!mControl.isCompletedUndoRegistration()
                    || (!mListenPositionInfo.mSWStatus && !mListenPositionInfo.mTAStatus)) {
                setUndoEnabled(false);
            } else {
                setUndoEnabled(true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setUndoEnabled(boolean enable) {
        Button undoButton = (Button) getView().findViewById(R.id.TaUndoButton);
        if (undoButton != null) {
            undoButton.setEnabled(enable);
        }
    }

    /**
     * setEnabled is only called when the state actually changes.
     */
    private void setSWtEnabled(boolean enable) {
        CenterTopListView picker = (CenterTopListView) getView().findViewById(R.id.SubW);

        if (picker.isEnabled() != enable) {
            picker.setEnabled(enable);
        }
    }

    /**
     * Returns whether the state changed. The left-front picker stands in for all four, so they are
     * assumed to share one enabled state, as only this method changes it.
     */
    private boolean setTimeAlignmentEnabled(boolean enable) {
        CenterTopListView picker = (CenterTopListView) getView().findViewById(R.id.LeftFront);

        if (picker.isEnabled() == enable) {
            return false;
        }

        picker.setEnabled(enable);
        picker = (CenterTopListView) getView().findViewById(R.id.RightFront);
        picker.setEnabled(enable);
        picker = (CenterTopListView) getView().findViewById(R.id.LeftRear);
        picker.setEnabled(enable);
        picker = (CenterTopListView) getView().findViewById(R.id.RightRear);
        picker.setEnabled(enable);

        return true;
    }

    /**
     * Snapshots the four picker indices as device values under the state lock, in the order FL,
     * FR, RL, RR, and sends them after the lock is released. Example: min -10, step 2, FL index 5
     * becomes 0.
     */
    private void updateCalveZoValue() {
        CalveZoDetailInformation information = null;
        synchronized (mListenPositionInfo) {
            information = new CalveZoDetailInformation(
                    convertRangeValue2Value(mListenPositionInfo.mSpeakerStep, mListenPositionInfo.mFrontLeftStep, mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue),
                    convertRangeValue2Value(mListenPositionInfo.mSpeakerStep, mListenPositionInfo.mFrontRightStep, mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue),
                    convertRangeValue2Value(mListenPositionInfo.mSpeakerStep, mListenPositionInfo.mRearLeftStep, mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue),
                    convertRangeValue2Value(mListenPositionInfo.mSpeakerStep, mListenPositionInfo.mRearRightStep, mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue));
        }
        if (mControl != null) {
            mControl.updateCalveZoSpeakerDetailValue(information);
        }
    }

    /**
     * Builds the subwoofer message under the lock: type 1 sends only the preset code, and type 2
     * also sends the distance converted from the picker index. It is only called from the page
     * listeners set up for types 1 and 2.
     */
    private void updateSWValue() {
        SubWooferPresetInformation information = null;
        synchronized (mListenPositionInfo) {
            switch (mSwPositionType) {
                case 1:
                    information = new SubWooferPresetInformation(
                            new SubWooferPreset(convertSubwooferPresetType(mListenPositionInfo.mCurrentSubPreset)));
                    break;
                case 2:
                    information = new SubWooferPresetInformation(
                            new SubWooferPreset(convertSubwooferPresetType(mListenPositionInfo.mCurrentSubPreset),
                                    convertRangeValue2Value(mSWStepCapability.getStepInterval(), mListenPositionInfo.mSubWooferStep,
                                            mSWStepCapability.getMinValue(), mSWStepCapability.getMaxValue())));
                    break;
            }
        }
        if (mControl != null) {
            mControl.updateCalveZoSubWooferValue(information);
        }
    }

    /**
     * Sends the current spinner index converted to a device preset code, for example Custom (5)
     * becomes 5.
     */
    private void updateCalveZoPresetValue() {
        CalveZoInformation information = null;
        synchronized (mListenPositionInfo) {
            information = new CalveZoInformation(
                    new SpeakerPreset(convertSpeakerPresetType(mListenPositionInfo.mCurrentSpeakerPreset)));
        }
        if (mControl != null) {
            mControl.updateCalveZoSpeakerValue(information);
        }
    }

    /**
     * Replies arriving while the fragment is not resumed are dropped. The first reply after the
     * full request uses setCalveZoInfoFirst; later ones use setCalveZoInfo.
     */
    private void updateLiteningPosInfo(CalveZoDetailInformation information) {
        if (isResumed()) {
            if (mFirstReqFlag) {
                setCalveZoInfoFirst(information);
                mFirstReqFlag = false;
            } else {
                setCalveZoInfo(information);
            }
        }
    }

    private void updateSubWooferPresetInfo(SubWooferPresetInformation information) {
        if (isResumed()) {
            CenterTopListView swPicker = (CenterTopListView) getView().findViewById(R.id.SubW);

            // A reply that arrives while the user is dragging the subwoofer picker is ignored, so
            // it does not overwrite the drag.
            if (!swPicker.isScrolling()) {
                setSubWooferPresetInfo(information);
            }
        }
    }

    private void updateCalveZoPresetInfo(CalveZoInformation information) {
        if (isResumed()) {
            setCalveZoInfoPreset(information);
        }
    }

    /**
     * Applies a time-alignment status change, then decides the notice. It is shown if time
     * alignment or the preset is disabled, and dismissed only if all three flags are true.
     * Example: TA on, preset on, subwoofer off neither shows nor dismisses it here.
     */
    private void updateCalveZoStatusInformation(StatusInformation information) {
        if (isResumed()) {
            synchronized (mListenPositionInfo) {
                mOldTAStatus = mListenPositionInfo.mTAStatus;
                // The new status is recorded before the pickers are toggled, and the old one is
                // kept for updateCalveZoView.
                mListenPositionInfo.mTAStatus = information.isEnable();
                // The pickers are redrawn only when they were just re-enabled, since disabled
                // pickers keep their last position.
                boolean change = setTimeAlignmentEnabled(mListenPositionInfo.mTAStatus);
                if (mListenPositionInfo.mTAStatus && change) {
                    updatePickerView();
                }
                updateCalveZoView(mListenPositionInfo.mCurrentSpeakerPreset);
            }

            if (mListenPositionInfo.mTAStatus && mListenPositionInfo.mPresetStatus) {
                if (mListenPositionInfo.mTAStatus && mListenPositionInfo.mPresetStatus
                        && mListenPositionInfo.mSWStatus) {
                    dismissDisableStatusNotificationDialog();
                }
            } else {
                showDisableStatusNotificationDialog();
            }
        }
    }

    /**
     * Applies a subwoofer status change and redraws its picker. The notice is shown when the
     * subwoofer is disabled, and dismissed only when the preset and time alignment are also
     * enabled.
     */
    private void updateSubWooferPresetStatus(StatusInformation information) {
        if (isResumed()) {
            synchronized (mListenPositionInfo) {
                mListenPositionInfo.mSWStatus = information.isEnable();
                updateSubVolumeView();
            }
            if (!mListenPositionInfo.mSWStatus) {
                showDisableStatusNotificationDialog();
            } else if (mListenPositionInfo.mPresetStatus && mListenPositionInfo.mTAStatus) {
                dismissDisableStatusNotificationDialog();
            }
        }
    }

    @Override
    public void onDialogClose() {
        mShowDisableStatusDialiog = false;
    }

    /**
     * Shows the notice only if the flag is clear and no dialog with the tag exists yet. If one is
     * already attached while the flag is clear, nothing is shown and the flag stays clear.
     */
    private void showDisableStatusNotificationDialog() {
        if (!mShowDisableStatusDialiog) {
            DisableStatusNotificationDialog oldDialog = (DisableStatusNotificationDialog) getFragmentManager()
                    .findFragmentByTag(LP_STATUS_DISABLE_DIALOG);
            if (oldDialog == null) {
                mDisableStatusDialog = DisableStatusNotificationDialog.newInstance();
                mDisableStatusDialog.setTargetFragment(this, 0);
                mDisableStatusDialog.show(getFragmentManager(), LP_STATUS_DISABLE_DIALOG);
                mShowDisableStatusDialiog = true;
            }
        } else {
            TLog.w("already displayed DisableStatusDialog");
        }
    }

    /**
     * Prefers the dialog found by tag, which is the live one after recreation, and falls back to
     * the held reference; the flag is cleared either way.
     */
    private void dismissDisableStatusNotificationDialog() {
        if (mShowDisableStatusDialiog) {
            DisableStatusNotificationDialog oldDialog = (DisableStatusNotificationDialog) getFragmentManager()
                    .findFragmentByTag(LP_STATUS_DISABLE_DIALOG);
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
     * First reply after a full request: sets all four steps even while a picker is being scrolled,
     * unlike setCalveZoInfo, and then redraws.
     */
    private void setCalveZoInfoFirst(CalveZoDetailInformation information) {
        synchronized (mListenPositionInfo) {
            mListenPositionInfo.mFrontLeftStep = convertValue2RangeValue(mListenPositionInfo.mSpeakerStep, information.getFrontLeftValue(),
                    mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue);
            mListenPositionInfo.mFrontRightStep = convertValue2RangeValue(mListenPositionInfo.mSpeakerStep, information.getFrontRightValue(),
                    mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue);
            mListenPositionInfo.mRearLeftStep = convertValue2RangeValue(mListenPositionInfo.mSpeakerStep, information.getRearLeftValue(),
                    mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue);
            mListenPositionInfo.mRearRightStep = convertValue2RangeValue(mListenPositionInfo.mSpeakerStep, information.getRearRightValue(),
                    mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue);
            // This forces mOldTAStatus to differ from the current status. The next
            // updateCalveZoView then always calls setPresetEnabled, so the spinner's
            // enabled state gets synced on the first response.
            mOldTAStatus = !mListenPositionInfo.mTAStatus;
            updatePickerView();
        }

    }

    /**
     * Regular detail update: each picker's step is updated only if that picker is not being
     * dragged, then the pickers and the spinner are redrawn.
     */
    private void setCalveZoInfo(CalveZoDetailInformation information) {
        synchronized (mListenPositionInfo) {
            View v = getView();
            CenterTopListView rfPicker = (CenterTopListView) v.findViewById(R.id.RightFront);
            CenterTopListView lfPicker = (CenterTopListView) v.findViewById(R.id.LeftFront);
            CenterTopListView rrPicker = (CenterTopListView) v.findViewById(R.id.RightRear);
            CenterTopListView lrPicker = (CenterTopListView) v.findViewById(R.id.LeftRear);

            if (!lfPicker.isScrolling()) {
                mListenPositionInfo.mFrontLeftStep = convertValue2RangeValue(mListenPositionInfo.mSpeakerStep, information.getFrontLeftValue(),
                        mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue);
            }

            if (!rfPicker.isScrolling()) {
                mListenPositionInfo.mFrontRightStep = convertValue2RangeValue(mListenPositionInfo.mSpeakerStep, information.getFrontRightValue(),
                        mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue);
            }

            if (!lrPicker.isScrolling()) {
                mListenPositionInfo.mRearLeftStep = convertValue2RangeValue(mListenPositionInfo.mSpeakerStep, information.getRearLeftValue(),
                        mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue);
            }

            if (!rrPicker.isScrolling()) {
                mListenPositionInfo.mRearRightStep = convertValue2RangeValue(mListenPositionInfo.mSpeakerStep, information.getRearRightValue(),
                        mListenPositionInfo.mMinValue, mListenPositionInfo.mMaxValue);
            }
            updatePickerView();
            updateCalveZoView(mListenPositionInfo.mCurrentSpeakerPreset);
        }
    }

    /**
     * Applies a preset reply: records the old preset and old enabled flag, stores the new ones,
     * redraws, and then shows or dismisses the notice on the same rule as the status updates.
     */
    private void setCalveZoInfoPreset(CalveZoInformation information) {
        synchronized (mListenPositionInfo) {
            mOldLPPreset = mListenPositionInfo.mCurrentSpeakerPreset;
            // Unknown device codes become the Off index.
            mListenPositionInfo.mCurrentSpeakerPreset = convertSpeakerPresetType2ViewType(
                    information.getSpeakerPositionPreset().getPresetType());

            mOldPresetStatus = mListenPositionInfo.mPresetStatus;
            mListenPositionInfo.mPresetStatus = information.getSpeakerPositionPreset().isEnable();

            updateCalveZoView(mListenPositionInfo.mCurrentSpeakerPreset);

            if (!(mListenPositionInfo.mPresetStatus)) {
                showDisableStatusNotificationDialog();
            } else if (mListenPositionInfo.mSWStatus && mListenPositionInfo.mTAStatus) {
                dismissDisableStatusNotificationDialog();
            }
        }
    }

    /**
     * Applies a subwoofer reply: the preset code becomes a page index and the distance becomes a
     * step index. It relies on mSWStepCapability being set.
     */
    private void setSubWooferPresetInfo(SubWooferPresetInformation information) {
        synchronized (mListenPositionInfo) {
            mListenPositionInfo.mCurrentSubPreset = converSubwooferPresetType2tViewType(
                    information.getSubWooferPositionPreset().getPresetType());
            mListenPositionInfo.mSubWooferStep = convertValue2RangeValue(mSWStepCapability.getStepInterval(),
                    information.getSubWooferPositionPreset().getDistance(),
                    mSWStepCapability.getMinValue(), mSWStepCapability.getMaxValue());
            updateSubVolumeView();
        }
    }

    /**
     * Spinner index to device preset code. Indices 0 to 5 map to the same numbers, and any other
     * index gives 0.
     */
    private int convertSpeakerPresetType(int type) {
        int presetType = 0;
        switch (type) {
            case SPINNER_INDEX_OFF:
                presetType = 0;
                break;
            case SPINNER_INDEX_ALL:
                presetType = 4;
                break;
            case SPINNER_INDEX_FL:
                presetType = 1;
                break;
            case SPINNER_INDEX_FR:
                presetType = 2;
                break;
            case SPINNER_INDEX_FRONT:
                presetType = 3;
                break;
            case SPINNER_INDEX_CUSTOM:
                presetType = 5;
                break;
            default:
                break;
        }
        return presetType;
    }

    /**
     * Device preset code to spinner index, the reverse of convertSpeakerPresetType; codes outside
     * 0 to 5 give the Off index.
     */
    private int convertSpeakerPresetType2ViewType(int type) {
        int presetType = SPINNER_INDEX_OFF;
        switch (type) {
            case 0:
                presetType = SPINNER_INDEX_OFF;
                break;
            case 4:
                presetType = SPINNER_INDEX_ALL;
                break;
            case 1:
                presetType = SPINNER_INDEX_FL;
                break;
            case 2:
                presetType = SPINNER_INDEX_FR;
                break;
            case 3:
                presetType = SPINNER_INDEX_FRONT;
                break;
            case 5:
                presetType = SPINNER_INDEX_CUSTOM;
                break;
            default:
                break;
        }
        return presetType;
    }

    /**
     * Subwoofer page index to device code. Near, normal, far and distance give 0, 1, 2 and 4, and
     * any other value gives 0.
     */
    private int convertSubwooferPresetType(@ViewSubWooferPresetType int SWtype) {
        int type = 0;
        switch (SWtype) {
            case SW_POS_INDEX_NEAR:
                type = 0;
                break;
            case SW_POS_INDEX_NORMAL:
                type = 1;
                break;
            case SW_POS_INDEX_FAR:
                type = 2;
                break;
            case SW_POS_INDEX_DISTANCE:
                type = 4;
                break;
        }
        return type;
    }

    @ViewSubWooferPresetType
    private int converSubwooferPresetType2tViewType(int SWtype) {
        int type = SW_POS_INDEX_NEAR;
        switch (SWtype) {
            case 0:
                type = SW_POS_INDEX_NEAR;
                break;
            case 1:
                type = SW_POS_INDEX_NORMAL;
                break;
            case 2:
                type = SW_POS_INDEX_FAR;
                break;
            case 4:
                type = SW_POS_INDEX_DISTANCE;
                break;
        }
        return type;
    }
}
