/*
 * Sends fader and balance get and set commands through the ClientCore singleton. Replies go to the
 * FaderBalanceReceiver that the constructor registers under a FaderBalanceFilter. recycle
 * unregisters that receiver, but the field keeps its reference.
 */
package com.draratro.songpal.ev.app.client;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceGetParam;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceGetStatus;
import com.draratro.songpal.ev.linkservice.command.EVCommandFaderBalanceSetParam;
import com.draratro.songpal.ev.linkservice.receiver.LinkServiceFilter;

public class FaderBalanceCommunicationClient {
    private FaderBalanceReceiver mCurrentReceiver;

    public FaderBalanceCommunicationClient(@NonNull FaderBalanceReceiver receiver) {
        mCurrentReceiver = receiver;
        LinkServiceFilter filter = new FaderBalanceFilter();
        ClientCore.getInstance().registerReceiver(mCurrentReceiver, filter);
    }

    public void recycle() {
        ClientCore.getInstance().unregisterReceiver(mCurrentReceiver);
    }

    public boolean isClinetBinded() {
        return ClientCore.getInstance().isBinded();
    }

    public void reqGetCurrentFaderBalanceValue() {
        EVCommandFaderBalanceGetParam getParamsCommand = new EVCommandFaderBalanceGetParam();
        // Both get requests always send type 1.
        getParamsCommand.setType(1);
        ClientCore.getInstance().doSendCommand(getParamsCommand);
    }

    public void reqGetFaderBalanceStatus() {
        EVCommandFaderBalanceGetStatus getStatusCommand = new EVCommandFaderBalanceGetStatus();
        getStatusCommand.setType(1);
        ClientCore.getInstance().doSendCommand(getStatusCommand);
    }

    /**
     * IntRange is only a lint hint, so values outside -20 to 20 reach the command unchanged.
     */
    public void reqSendFaderBalanceValue(@IntRange(from = -20, to = 20) int fader, @IntRange(from = -20, to = 20) int balance) {
        EVCommandFaderBalanceSetParam sendParamsCommand = new EVCommandFaderBalanceSetParam();
        // The param object is created through the outer command and attached with setTypeInfo, so
        // fader and balance are always sent together.
        EVCommandFaderBalanceSetParam.FaderBalanceSetParam param = sendParamsCommand.new FaderBalanceSetParam();
        param.setFaderValue(fader);
        param.setBalanceValue(balance);
        sendParamsCommand.setTypeInfo(param);
        ClientCore.getInstance().doSendCommand(sendParamsCommand);
    }
}
