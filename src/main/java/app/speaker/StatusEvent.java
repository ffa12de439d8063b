/*
 * Empty subclass of DeviceType that adds no members of its own.
 */
package app.speaker;

public class StatusEvent extends DeviceType {
}
