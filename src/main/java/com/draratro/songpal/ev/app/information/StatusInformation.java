package com.draratro.songpal.ev.app.information;

/**
 * データベースのステータスの情報
 */
public class StatusInformation {
    private boolean mStatus;

    /**
     * コンストラクタ
     * @param status 状態
     */
    public StatusInformation(boolean status) {
        mStatus = status;
    }

    /**
     * コンストラクタ
     */
    public StatusInformation() {

    }

    /**
     * データベースの状態を取得する
     * @return データベースの状態
     */
    public boolean isEnable() {
        return mStatus;
    }

    /**
     * データベースの状態を設定する
     * @param status 状態
     */
    public void setEnable(boolean status) {
        mStatus = status;
    }
}
