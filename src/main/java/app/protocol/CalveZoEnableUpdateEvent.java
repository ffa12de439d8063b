package app.protocol;

/**
 * Command 28, the listening-position status reply; laid out as the notification.
 */
public class CalveZoEnableUpdateEvent extends CalveZoEnableEvent {
    public CalveZoEnableUpdateEvent() {
        command = 28;
    }
}
