package com.draratro.songpal.ev.app.capability;

/**
 * Subclasses are told apart only by instanceof checks when capabilities are stored.
 */
public class EvPluginFunction {
    // Now, this is like tagging class. So this class can not do anything.
}
