/*
 * Key type under which SpeakerSettingsStore saves a FaderBalanceInfo.
 */
package app.speaker;

public class FaderSettingType extends DeviceType {
}
