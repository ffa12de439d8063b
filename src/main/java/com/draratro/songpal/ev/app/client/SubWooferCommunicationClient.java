/*
 * Sends subwoofer get and set commands through the ClientCore singleton. Replies arrive at the
 * SubWooferReceiver that the constructor registers under a SubWooferFilter. recycle unregisters
 * that receiver and clears the field.
 */
package com.draratro.songpal.ev.app.client;

import androidx.annotation.NonNull;

import com.draratro.songpal.ev.app.information.SubWooferInformation;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferGetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferGetStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandSubwooferSetParam;
import com.draratro.songpal.ev.linkservice.receiver.LinkServiceFilter;

public class SubWooferCommunicationClient {

    private SubWooferReceiver mCurrentReceiver;

    public SubWooferCommunicationClient(@NonNull SubWooferReceiver receiver) {
        mCurrentReceiver = receiver;
        LinkServiceFilter filter = new SubWooferFilter();
        ClientCore.getInstance().registerReceiver(mCurrentReceiver, filter);
    }

    public void recycle() {
        ClientCore.getInstance().unregisterReceiver(mCurrentReceiver);
        mCurrentReceiver = null;
    }

    public boolean isClientBinded() {
        return ClientCore.getInstance().isBinded();
    }

    public void reqGetSubwooferStatus() {
        EVCommandSubwooferGetStatus getStatusCommand = new EVCommandSubwooferGetStatus();
        // Both get requests fix the type at 1.
        getStatusCommand.setType(1);

        ClientCore.getInstance().doSendCommand(getStatusCommand);
    }

    public void reqGetCurrentSubwooferValue() {
        EVCommandSubwooferGetParam getParamCommand = new EVCommandSubwooferGetParam();
        getParamCommand.setType(1);

        ClientCore.getInstance().doSendCommand(getParamCommand);
    }

    /**
     * info has no NonNull annotation but is dereferenced, so a null info throws
     * NullPointerException before any command is sent.
     */
    public void reqSendSubwooferValue(SubWooferInformation info) {
        EVCommandSubwooferSetParam setParamCommand = new EVCommandSubwooferSetParam();
        // The param type is always 1, and the volume is copied from the information object without
        // a range check.
        setParamCommand.setParamType(1);
        setParamCommand.setSWVolume(info.getSubWooferVolume());
        // The attenuation flag becomes att type 1 when set and 0 otherwise.
        if (info.isAttenuating()) {
            setParamCommand.setAttType(1);
        } else {
            setParamCommand.setAttType(0);
        }

        ClientCore.getInstance().doSendCommand(setParamCommand);
    }
}
