package com.draratro.songpal.ev.app.information;

/**
 * リスニングポジション詳細の情報
 */
public class CalveZoDetailInformation extends FunctionInformationBase {
    /**
     * Fields are declared right before left, but the constructor takes front-left, front-right,
     * rear-left, rear-right. Callers must follow the parameter order.
     */
    private int mFrontRightValue;
    private int mFrontLeftValue;
    private int mRearRightValue;
    private int mRearLeftValue;

    /**
     * コンストラクタ
     */
    public CalveZoDetailInformation() {
        // All four values start at 0. No range is checked here or in the setters.
        mFrontRightValue = 0;
        mFrontLeftValue = 0;
        mRearRightValue = 0;
        mRearLeftValue = 0;
    }

    /**
     * コンストラクタ
     *
     * @param frontLeftValue  前方（左）の値
     * @param frontRightValue 前方（右）の値
     * @param rearLeftValue   後方（左）の値
     * @param rearRightValue  後方（右）の値
     */
    public CalveZoDetailInformation(int frontLeftValue, int frontRightValue, int rearLeftValue, int rearRightValue) {
        // Each field is taken from the parameter of the same side, so the order of these
        // assignments does not matter.
        mFrontRightValue = frontRightValue;
        mFrontLeftValue = frontLeftValue;
        mRearRightValue = rearRightValue;
        mRearLeftValue = rearLeftValue;
    }

    /**
     * 前方（左）の値を取得する
     * @return 前方（左）の値
     */
    public int getFrontLeftValue() {
        return mFrontLeftValue;
    }

    /**
     * 前方（右）の値を取得する
     * @return 前方（右）の値
     */
    public int getFrontRightValue() {
        return mFrontRightValue;
    }

    /**
     * 後方（右）の値を取得する
     * @return 後方（右）の値
     */
    public int getRearRightValue() {
        return mRearRightValue;
    }

    /**
     * 後方（左）の値を取得する
     * @return 後方（左）の値
     */
    public int getRearLeftValue() {
        return mRearLeftValue;
    }

    /**
     * 前方（左）の値を設定する
     * @param value 前方（左）の値
     */
    public void setFrontLeftValue(int value) {
        mFrontLeftValue = value;
    }

    /**
     * 前方（右）の値を設定する
     * @param value 前方（右）の値
     */
    public void setFrontRightValue(int value) {
        mFrontRightValue = value;
    }

    /**
     * 後方（左）の値を設定する
     * @param value 後方（左）の値
     */
    public void setRearLeftValue(int value) {
        mRearLeftValue = value;
    }

    /**
     * 後方（右）の値を設定する
     * @param value 後方（右）の値
     */
    public void setRearRightValue(int value) {
        mRearRightValue = value;
    }

    /**
     * 文字列表現を取得する
     * @return 文字列表現
     */
    @Override
    public String toString() {
        return super.toString();
    }

}
