/*
 * Callbacks the controller invokes to deliver listening-position values, detail values, subwoofer
 * presets, their status information, and completion of the undo snapshot.
 */
package com.draratro.songpal.ev.app.function.calvezo;

import com.draratro.songpal.ev.app.information.CalveZoDetailInformation;
import com.draratro.songpal.ev.app.information.CalveZoInformation;
import com.draratro.songpal.ev.app.information.StatusInformation;
import com.draratro.songpal.ev.app.information.SubWooferPresetInformation;

public interface CalveZoListener {

    /**
     * Receives speaker values from handler requests, observer changes and undo.
     */
    void updateCalveZoInformation(CalveZoInformation calveZoInformation);

    void onNotifyCalveZoValueChange(CalveZoInformation calveZoInformation);

    void updateSubWooferPresetInformation(SubWooferPresetInformation subWooferPresetInformation);

    void onNotifySubWooferPresetValueChange(SubWooferPresetInformation subWooferPresetInformation);

    void updateCalveZoDetailInformation(CalveZoDetailInformation calveZoDetailInformation);

    void onNotifyCalveZoDetailValueChange(CalveZoDetailInformation calveZoDetailInformation);

    /**
     * Receives status read on handler requests; observer-driven status changes arrive at
     * onNotifyCalveZoStatusInformation instead.
     */
    void updateCalveZoStatusInformation(StatusInformation information);

    void onNotifyCalveZoStatusInformation(StatusInformation information);

    void updateSubWooferPresetStatusInformation(StatusInformation information);

    void onNotifySubWooferPresetStatusInformation(StatusInformation information);

    /**
     * Called after a complete undo snapshot has been stored.
     */
    void notifyMemorizeUndoInformationComplete();
}
