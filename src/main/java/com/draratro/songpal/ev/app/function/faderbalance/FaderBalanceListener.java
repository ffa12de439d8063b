package com.draratro.songpal.ev.app.function.faderbalance;

import com.draratro.songpal.ev.app.information.FaderBalanceInformation;
import com.draratro.songpal.ev.app.information.StatusInformation;

/**
 * フェーダーバランス値の変化を通知するリスナ。
 */
public interface FaderBalanceListener {
    /**
     * FaderBalanceValueを変更した旨を通知する。
     */
    void updateFaderBalanceInformation(FaderBalanceInformation information);

    /**
     * FaderBalance値の変更を通知する。
     */
    void onNotifyFaderBalanceValueChanged(FaderBalanceInformation information);

    /**
     * FaderBalanceステータスを変更した旨を通知する。
     */
    void updateFaderBalanceStatusInformation(StatusInformation information);

    /**
     * FaderBalanceステータスの変更を通知する。
     */
    void onNotifyFaderBalanceStatusChanged(StatusInformation information);
}
