package com.draratro.songpal.ev.app.capability;

/**
 * Listed by getFunctionList when a fader balance capability row exists for the device.
 */
public class FaderBalanceFunction extends EvPluginFunction {
    // Now, this is like tagging class. So this class can not do anything.
}
