package app.protocol;

/**
 * Command 31, the listening-position parameter reply; laid out as the notification
 * (ResponseHolder, command 33).
 */
public class CalveZoUpdateEvent extends ResponseHolder {
    public CalveZoUpdateEvent() {
        command = 31;
    }
}
