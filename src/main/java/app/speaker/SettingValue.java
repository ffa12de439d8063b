package app.speaker;

import com.draratro.songpal.ev.app.capability.FunctionCapabilityBase;

/**
 * The capability of a content the device supports.
 */
public abstract class SettingValue extends FunctionCapabilityBase {
}
