package app.command;

import java.io.ByteArrayOutputStream;

/**
 * What the session sends to the device and what handlers receive from it: a message with its
 * command index and its bytes on the wire ([command byte][fields]).
 */
public interface Command {
    int getCommandType();

    ByteArrayOutputStream getCommandStream();
}
