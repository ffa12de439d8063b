/*
 * Empty common supertype for the values in the capability map passed to updateDeviceCapabilities.
 */
package com.draratro.songpal.ev.app.capability;

public abstract class FunctionCapabilityBase {
}
