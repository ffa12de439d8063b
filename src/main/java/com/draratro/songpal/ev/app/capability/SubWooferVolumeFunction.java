/*
 * Names a subwoofer volume function; it adds no members to EvPluginFunction.
 */
package com.draratro.songpal.ev.app.capability;

public class SubWooferVolumeFunction extends EvPluginFunction {
}
