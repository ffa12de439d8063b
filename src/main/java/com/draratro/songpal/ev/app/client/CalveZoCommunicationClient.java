/*
 * Builds listening-position commands and hands each one to the shared ClientCore singleton.
 * Replies reach the CalveZoReceiver that the constructor registers under a CalveZoFilter. Get
 * requests pick the part to query with an int type. Set requests wrap either a preset or
 * per-speaker values in an inner object of EVCommandPositionSetParam before sending. Preset
 * numbers pass through private converters that keep known values and turn every other value into
 * 0. No method checks binding first, and the boolean from doSendCommand is dropped, so callers
 * learn the outcome only through the receiver callbacks.
 */
package com.draratro.songpal.ev.app.client;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.draratro.songpal.ev.app.capability.SubWooferPreset;
import com.draratro.songpal.ev.app.information.CalveZoDetailInformation;
import com.draratro.songpal.ev.app.information.CalveZoInformation;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionGetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionGetStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandPositionSetParam;
import com.draratro.songpal.ev.linkservice.receiver.LinkServiceFilter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Registers a CalveZoReceiver with the shared ClientCore; recycle unregisters it and
 * drops the reference, so the instance cannot be reused afterwards.
 */
public class CalveZoCommunicationClient {

    /**
     * Query selectors for the two get methods; each one is copied unchanged into the command's
     * type field.
     */
    public static final int LISTENING_POSITION_TYPE_ALL = 0;
    public static final int LISTENING_POSITION_TYPE_SPEAKER_POSITION = 1;
    public static final int LISTENING_POSITION_TYPE_SUBWOOFER_POSITION = 2;

    /**
     * The IntDef has source retention only, so lint flags other ints at call sites, but at run
     * time any int still gets through.
     */
    @IntDef({LISTENING_POSITION_TYPE_ALL, LISTENING_POSITION_TYPE_SPEAKER_POSITION,
            LISTENING_POSITION_TYPE_SUBWOOFER_POSITION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CalveZoType {
    }

    /**
     * Kept so that recycle can unregister the same object that was registered.
     */
    private CalveZoReceiver mCurrentReceiver;

    public CalveZoCommunicationClient(@NonNull CalveZoReceiver receiver) {
        mCurrentReceiver = receiver;
        LinkServiceFilter filter = new CalveZoFilter();
        // Registration happens in the constructor, so replies can be delivered as soon as any
        // command goes out.
        ClientCore.getInstance().registerReceiver(mCurrentReceiver, filter);
    }

    public void recycle() {
        // Unregistering has to happen before the reference is cleared, because it needs the object
        // that was registered.
        ClientCore.getInstance().unregisterReceiver(mCurrentReceiver);
        mCurrentReceiver = null;
    }

    public boolean isClientBinded() {
        return ClientCore.getInstance().isBinded();
    }

    public void reqGetCalveZoStatus(@CalveZoType int type) {
        EVCommandPositionGetStatus getPositionStatus = new EVCommandPositionGetStatus();
        // The mapping is the identity: LISTENING_POSITION_TYPE_SUBWOOFER_POSITION (2) sets type 2.
        // An unknown value such as 9 matches no case and leaves the command's default type, yet
        // the command is still sent.
        switch (type) {
            case LISTENING_POSITION_TYPE_ALL:
                getPositionStatus.setType(0);
                break;
            case LISTENING_POSITION_TYPE_SPEAKER_POSITION:
                getPositionStatus.setType(1);
                break;
            case LISTENING_POSITION_TYPE_SUBWOOFER_POSITION:
                getPositionStatus.setType(2);
                break;
            default:
                break;
        }
        ClientCore.getInstance().doSendCommand(getPositionStatus);
    }

    public void reqGetCurrentCalveZoValue(@CalveZoType int type) {
        EVCommandPositionGetParam getPositionParam = new EVCommandPositionGetParam();
        // Same mapping as reqGetCalveZoStatus, likewise sending the command with the
        // type unset for unknown values.
        switch (type) {
            case LISTENING_POSITION_TYPE_ALL:
                getPositionParam.setType(0);
                break;
            case LISTENING_POSITION_TYPE_SPEAKER_POSITION:
                getPositionParam.setType(1);
                break;
            case LISTENING_POSITION_TYPE_SUBWOOFER_POSITION:
                getPositionParam.setType(2);
                break;
            default:
                break;
        }

        ClientCore.getInstance().doSendCommand(getPositionParam);
    }

    public void reqSendListeningSpeakerPositionValue(@NonNull CalveZoInformation info) {
        EVCommandPositionSetParam setPositionParam = new EVCommandPositionSetParam();
        // The inner-class instance is created through setPositionParam, so it is bound to that
        // particular command object.
        EVCommandPositionSetParam.PositionSetTypeSpeakerPositionPreset setTypeSpeakerPreset = setPositionParam.new PositionSetTypeSpeakerPositionPreset();
        // The preset type from the information object goes through the converter, so 3 stays 3 and
        // 7 becomes 0.
        setTypeSpeakerPreset.setSpeakerPositionPresetType(convertSpeakerPositionPresetType(info.getSpeakerPositionPreset().getPresetType()));

        setPositionParam.setPositionInfo(setTypeSpeakerPreset);
        ClientCore.getInstance().doSendCommand(setPositionParam);
    }

    public void reqSendListeningSubwooferPositionValue(@NonNull SubWooferPreset preset) {
        EVCommandPositionSetParam setPositionParam = new EVCommandPositionSetParam();
        EVCommandPositionSetParam.PositionSetTypeSubWoofer setTypeSubwoofer = setPositionParam.new PositionSetTypeSubWoofer();
        // Only 1, 2 and 4 survive the subwoofer converter; 3 or any other value is sent as 0.
        setTypeSubwoofer.setSWPositionPresetType(convertSubwooferPositionPresetType(preset.getPresetType()));
        // Distance is attached only when the preset reports a distance type; otherwise that field
        // keeps its default.
        if (preset.isTypeDistance()) {
            setTypeSubwoofer.setDistance(preset.getDistance());
        }
        setPositionParam.setPositionInfo(setTypeSubwoofer);
        ClientCore.getInstance().doSendCommand(setPositionParam);
    }

    public void reqSendListeningSpeakerDetailValue(@NonNull CalveZoDetailInformation info) {
        EVCommandPositionSetParam setPositioinParam = new EVCommandPositionSetParam();
        EVCommandPositionSetParam.PositionSetTypeSpeaker setTypeSpeaker = setPositioinParam.new PositionSetTypeSpeaker();
        // 5 is the user preset
        setTypeSpeaker.setSpeakerPositionPresetType(convertSpeakerPositionPresetType(5));
        // The four corner values are copied as given, with no range check at this level.
        setTypeSpeaker.setFrontLeftValue(info.getFrontLeftValue());
        setTypeSpeaker.setFrontRightValue(info.getFrontRightValue());
        setTypeSpeaker.setRearLeftValue(info.getRearLeftValue());
        setTypeSpeaker.setRearRightValue(info.getRearRightValue());

        setPositioinParam.setPositionInfo(setTypeSpeaker);
        ClientCore.getInstance().doSendCommand(setPositioinParam);
    }

    /**
     * Returns the input for 1 through 5 and 0 for anything else, so 0, 6 and -1 all give 0.
     */
    private int convertSpeakerPositionPresetType(int type) {
        int retType = 0;
        switch (type) {
            case 1:
                retType = 1;
                break;
            case 2:
                retType = 2;
                break;
            case 3:
                retType = 3;
                break;
            case 4:
                retType = 4;
                break;
            case 5:
                retType = 5;
                break;
            default:
                break;
        }
        return retType;
    }

    /**
     * Unlike the speaker converter, this one has no case for 3, so
     * convertSubwooferPositionPresetType(3) returns 0; only 1, 2 and 4 pass through unchanged.
     */
    private int convertSubwooferPositionPresetType(int type) {
        int retType = 0;
        switch (type) {
            case 1:
                retType = 1;
                break;
            case 2:
                retType = 2;
                break;
            case 4:
                retType = 4;
                break;
            default:
                break;
        }
        return retType;
    }
}
