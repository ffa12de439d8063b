/*
 * Abstract MessageHandler subtype that DeviceConnection registers to receive session messages.
 */
package app.device;

import app.message.MessageHandler;

public abstract class ConnectionListener extends MessageHandler {
}
