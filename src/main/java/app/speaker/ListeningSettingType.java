/*
 * Key type under which SpeakerSettingsStore saves a SpeakerLayout.
 */
package app.speaker;

public class ListeningSettingType extends DeviceType {
}
