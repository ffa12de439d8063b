/*
 * Holds one SpeakerPreset for the listening position. The undo accessor builds it from a stored
 * integer type and, when saving, reads it back through getType.
 */
package com.draratro.songpal.ev.app.information;

import com.draratro.songpal.ev.app.capability.SpeakerPreset;

/**
 * リスニングポジションの情報
 */
public class CalveZoInformation extends FunctionInformationBase {
    private SpeakerPreset mSpeakerPositionPreset;

    /**
     * コンストラクタ
     */
    public CalveZoInformation() {
        // The no-argument constructor never leaves the preset null. It starts from a SpeakerPreset
        // built with type 0, which the setter can later replace.
        mSpeakerPositionPreset = new SpeakerPreset(0);
    }

    /**
     * コンストラクタ
     * @param speakerPositionPreset リスニングポジションプリセット
     */
    public CalveZoInformation(SpeakerPreset speakerPositionPreset) {
        mSpeakerPositionPreset = speakerPositionPreset;
    }

    /**
     * リスニングポジションプリセットを取得する
     * @return リスニングポジションプリセット
     */
    public SpeakerPreset getSpeakerPositionPreset() {
        return mSpeakerPositionPreset;
    }

    /**
     * リスニングポジションプリセットを設定する
     * @param type リスニングポジションプリセット
     */
    public void setSpeakerPositionPresetType(SpeakerPreset type) {
        // Stores the reference as given. The undo accessor's insert calls getType on it, so the
        // value set here must not be null when it is saved.
        mSpeakerPositionPreset = type;
    }

    /**
     * 文字列表現を取得する.
     * @return 文字列表現
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
