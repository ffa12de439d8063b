/*
 * Holds one process-wide ProtocolSession and forwards sends, connection checks and handler
 * registration to it. Controllers call register with their listener and a TypeRegistry, then
 * sendPacket. DeviceConnection reaches the session field directly from within the package.
 */
package app.device;

import app.command.Command;
import app.message.MessageHandler;
import app.message.TypeRegistry;
import app.session.ProtocolSession;

/**
 * プロトコルセッションのエンドポイントのシングルトンとして動作する。
 */
public class DeviceSession {
    ProtocolSession session = null;

    //  Singleton
    private DeviceSession() {
        session = new ProtocolSession();
    }

    //  Singleton
    public static DeviceSession getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is initialized only on the first getInstance call, so the singleton is
     * built lazily and exactly once under Java class-initialization rules.
     */
    private static class InstanceHolder {
        private static final DeviceSession INSTANCE = new DeviceSession();
    }

    public boolean sendPacket(Command command) {
        return session.send(command);
    }

    public boolean isConnected() {
        return session.isConnected();
    }

    public void register(MessageHandler messageHandler, TypeRegistry typeRegistry) {
        if (null == session) throw new IllegalStateException();
        session.registerHandler(messageHandler, typeRegistry);
    }

    public void unregister(MessageHandler messageHandler) {
        if (null == session) throw new IllegalStateException();
        session.unregisterHandler(messageHandler);

    }
}
