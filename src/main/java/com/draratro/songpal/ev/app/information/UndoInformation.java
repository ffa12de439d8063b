/*
 * Bundles what is needed to restore the listening position for one entry: two support flags fixed
 * at construction and up to three undo objects set afterwards. The flags decide which objects must
 * be present. hasNecessaryUndoInformation checks this, and the database accessor uses the same
 * flags to choose which columns to write and which objects to rebuild when reading.
 */
package com.draratro.songpal.ev.app.information;

/**
 * リスニングポジションの復旧情報
 */
public class UndoInformation {
    /**
     * Set only by the constructor and has no setter, so a caller who needs different flags must
     * build a new instance.
     */
    private boolean mSupportCalveZo;
    private boolean mSupportSubWooferPreset;

    /**
     * Each of these stays null until its setter is called; one is required only when its matching
     * support flag is true.
     */
    private CalveZoInformation mUndoCalveZoInformation;
    private SubWooferPresetInformation mUndoSubWooferPresetInformation;
    private CalveZoDetailInformation mUndoCalveZoDetailInformation;

    /**
     * コンストラクタ
     * @param isSupportCalveZo リスニングポジションの有効、無効
     * @param isSupportSubWooferPreset サブウーハープリセットの有効、無効
     */
    public UndoInformation(boolean isSupportCalveZo, boolean isSupportSubWooferPreset) {
        mSupportCalveZo = isSupportCalveZo;
        mSupportSubWooferPreset = isSupportSubWooferPreset;

        // Initialize
        mUndoCalveZoInformation = null;
        mUndoSubWooferPresetInformation = null;
        mUndoCalveZoDetailInformation = null;
    }

    /**
     * 復旧用リスニングポジションの情報を取得する
     * @return 復旧用リスニングポジションの情報
     */
    public CalveZoInformation getUndoCalveZoInformation() {
        return mUndoCalveZoInformation;
    }

    /**
     * 復旧用リスニングポジションの情報を設定する
     * @param calveZoInformation 復旧用リスニングポジションの情報
     */
    public void setUndoCalveZoInformation(CalveZoInformation calveZoInformation) {
        mUndoCalveZoInformation = calveZoInformation;
    }

    /**
     * 復旧用サブウーハープリセットの情報を取得する
     * @return 復旧用サブウーハープリセットの情報
     */
    public SubWooferPresetInformation getUndoSubWooferPresetInformation() {
        return mUndoSubWooferPresetInformation;
    }

    /**
     * 復旧用サブウーハープリセットの情報を設定する
     * @param presetInformation 復旧用サブウーハープリセットの情報
     */
    public void setUndoSubWooferPresetInformation(SubWooferPresetInformation presetInformation) {
        mUndoSubWooferPresetInformation = presetInformation;
    }

    /**
     * 復旧用リスニングポジション詳細の情報を取得する
     * @return 復旧用リスニングポジション詳細の情報
     */
    public CalveZoDetailInformation getUndoCalveZoDetailInformation() {
        return mUndoCalveZoDetailInformation;
    }

    /**
     * 復旧用リスニングポジション詳細の情報を設定する
     * @param lsteningPositionDetailInformation 復旧用リスニングポジション詳細の情報
     */
    public void setUndoCalveZoDetailInformation(CalveZoDetailInformation lsteningPositionDetailInformation) {
        mUndoCalveZoDetailInformation = lsteningPositionDetailInformation;
    }

    /**
     * リスニングポジションの有効、無効を取得する
     * @return リスニングポジションの有効、無効
     */
    public boolean isSupportCalveZo() {
        return mSupportCalveZo;
    }

    /**
     * サブウーハープリセットの有効、無効を取得する
     * @return サブウーハープリセットの有効、無効
     */
    public boolean isSupportSubWooferPreset() {
        return mSupportSubWooferPreset;
    }

    /**
     * 復旧に必要な情報の有無を取得する
     * @return 復旧に必要な情報の有無
     */
    public boolean hasNecessaryUndoInformation() {
        // Returns false as soon as a supported feature lacks an object. The listening position
        // needs both the preset and the detail, and the subwoofer preset needs its own object.
        // Example: flags (true, false) with the preset set but the detail null give false. Flags
        // (false, false) give true even when all three objects are null.
        if((mSupportCalveZo && mUndoCalveZoInformation == null) ||
           (mSupportCalveZo && mUndoCalveZoDetailInformation == null) ||
           (mSupportSubWooferPreset && mUndoSubWooferPresetInformation == null)){
            return false;
        }
        return true;
    }
}
