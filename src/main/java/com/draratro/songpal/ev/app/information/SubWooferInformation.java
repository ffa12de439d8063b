package com.draratro.songpal.ev.app.information;

/**
 * サブウーハーの情報
 */
public class SubWooferInformation extends FunctionInformationBase {
    /**
     * Volume is an unchecked int.
     */
    private int mSubWooferVolume;
    /**
     * The database column for this flag is an integer, so the flag needs converting to and from a
     * number when stored.
     */
    private boolean mAttenuating;

    /**
     * コンストラクタ
     */
    public SubWooferInformation() {
        mSubWooferVolume = 0;
        mAttenuating = false;
    }

    /**
     * コンストラクタ
     * @param volume ボリューム値
     * @param attenuating アッテネート状態
     */
    public SubWooferInformation(int volume, boolean attenuating) {
        mSubWooferVolume = volume;
        mAttenuating = attenuating;
    }

    /**
     * ボリューム値を取得する
     * @return ボリューム値
     */
    public int getSubWooferVolume() {
        return mSubWooferVolume;
    }

    /**
     * ボリューム値を設定する
     * @param volume ボリューム値
     */
    public void setSubWooferVolume(int volume) {
        mSubWooferVolume = volume;
    }

    /**
     * アッテネート状態か否かを返す
     * @return アッテネート状態
     */
    public boolean isAttenuating() {
        return mAttenuating;
    }

    /**
     * アッテネート状態を設定する
     * @param bool アッテネート状態
     */
    public void setAttenuating(boolean bool) {
        mAttenuating = bool;
    }

    /**
     * 文字列表現を取得する
     * @return 文字列表現
     */
    @Override
    public String toString() {
        // Returns only the Object text, without the volume or flag.
        return super.toString();
    }

}
