package app.speaker;

import com.draratro.songpal.ev.app.capability.EvPluginFunction;

/**
 * A content the device supports: fader/balance, sub-woofer volume or listening position.
 */
public abstract class DeviceType extends EvPluginFunction {
}
