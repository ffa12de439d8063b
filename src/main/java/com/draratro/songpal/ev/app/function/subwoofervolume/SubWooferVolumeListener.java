package com.draratro.songpal.ev.app.function.subwoofervolume;

import com.draratro.songpal.ev.app.information.StatusInformation;
import com.draratro.songpal.ev.app.information.SubWooferInformation;

/**
 * Definition of SubWoofer Volume Function Execute result listener
 *
 */
public interface SubWooferVolumeListener {
    /**
     * Update subwoofer information response
     *
     */
    void updateSubWooferInformation(SubWooferInformation info);

    /**
     * Update onNotifyCalveZoValueChange
     *
     */
    void onNotifyCalveZoValueChange(SubWooferInformation info);

    /**
     * Update sub-woofer div's status information 
     *
     */
    void updateSubWooferStatusInformation(StatusInformation statusInfo);

    /**
     * SubWoofer's status change send from device
     *
     */
    void onNotifySubWooferStatusInformation (StatusInformation statusInfo);
}
