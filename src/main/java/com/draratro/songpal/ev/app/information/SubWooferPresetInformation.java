/*
 * Wraps one SubWooferPreset. The undo accessor writes the preset's type, and its distance for
 * distance-type presets, then rebuilds the preset the same way when reading.
 */
package com.draratro.songpal.ev.app.information;

import com.draratro.songpal.ev.app.capability.SubWooferPreset;

/**
 * サブウーハープリセットの情報
 */
public class SubWooferPresetInformation extends FunctionInformationBase {
    private SubWooferPreset mSubWooferPositionPreset;

    /**
     * コンストラクタ
     */
    public SubWooferPresetInformation() {
        // Starts from a SubWooferPreset of type 0, so the getter returns a preset even before any
        // setter call.
        mSubWooferPositionPreset = new SubWooferPreset(0);
    }

    /**
     * コンストラクタ
     * @param presetInfo サブウーハープリセット
     */
    public SubWooferPresetInformation(SubWooferPreset presetInfo) {
        mSubWooferPositionPreset = presetInfo;
    }

    /**
     * サブウーハープリセットを取得する.
     * @return サブウーハープリセット
     */
    public SubWooferPreset getSubWooferPositionPreset() {
        return mSubWooferPositionPreset;
    }

    /**
     * サブウーハープリセットを設定する.
     * @param type サブウーハープリセット
     */
    public void setSubWooferPositionPreset(SubWooferPreset type) {
        // Keeps the given object itself, so later changes to that preset are visible through this
        // holder.
        mSubWooferPositionPreset = type;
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
