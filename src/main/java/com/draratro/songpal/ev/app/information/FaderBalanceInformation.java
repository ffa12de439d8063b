package com.draratro.songpal.ev.app.information;

/**
 * フェーダー、バランスの情報
 */
public class FaderBalanceInformation extends FunctionInformationBase {
    /**
     * Plain ints with no range check. The no-argument constructor starts both at 0.
     */
    private int mFaderValue;
    private int mBalanceValue;

    /**
     * コンストラクタ
     */
    public FaderBalanceInformation() {
        mFaderValue = 0;
        mBalanceValue = 0;
    }

    /**
     * コンストラクタ
     * @param faderValue フェーダー値
     * @param balanceValue バランス値
     */
    public FaderBalanceInformation(int faderValue, int balanceValue) {
        mFaderValue = faderValue;
        mBalanceValue = balanceValue;
    }

    /**
     * フェーダー値を設定する
     * @param value フェーダー値
     */
    public void setFaderValue(int value) {
        mFaderValue = value;
    }

    /**
     * バランス値を設定する
     * @param value バランス値
     */
    public void setBalanceValue(int value) {
        mBalanceValue = value;
    }

    /**
     * フェーダー値を取得する
     * @return フェーダー値
     */
    public int getFaderValue() {
        return mFaderValue;
    }

    /**
     * バランス値を取得する
     * @return バランス値
     */
    public int getBalanceValue() {
        return mBalanceValue;
    }

    /**
     * 文字列表現を取得する
     * @return 文字列表現
     */
    @Override
    public String toString() {
        // Adds nothing to the Object text, so the fader and balance values do not appear in this
        // string.
        return super.toString();
    }

}
