/*
 * Defines the remote interface of the link service and the binder code that carries it across
 * processes. A client obtains a LinkService through asInterface and calls it like a local object;
 * each Proxy method writes the interface token and its arguments, makes a blocking transact and
 * reads back the reply after checking it for a remote exception. On the service side, onTransact
 * checks the token, reads the arguments in the same order, calls the matching abstract method and
 * writes a no-exception marker before any result. Callbacks registered here travel as LinkCallback
 * binders, so the service can call the client back one-way.
 */
package com.draratro.songpal.ev.linkservice;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.link.frame.ParcelablePayload;

/**
 * Binder interface of SppLinkService: Stub runs in the service, Proxy marshals calls from a client
 * in another process.
 */
public interface LinkService extends IInterface {

    /**
     * The callback travels as a strong binder; the Stub turns it back into a LinkCallback with
     * LinkCallback.Stub.asInterface, so an in-process callback arrives as the same object and a
     * remote one as a proxy.
     */
    void registerCallback(LinkCallback callback) throws RemoteException;
    void unregisterCallback(LinkCallback callback) throws RemoteException;
    /** Address of the connected device, or "". */
    String getDeviceName() throws RemoteException;
    /** Sends the payload in a DATA frame that the device acknowledges. */
    boolean isConnected(ParcelablePayload payload) throws RemoteException;
    /** Sends the payload in a SHOT frame, without acknowledgement. */
    boolean isSupported(ParcelablePayload payload) throws RemoteException;
    /** Connects out to the device at this address. */
    void setDeviceName(String address) throws RemoteException;
    /** Starts the server accept. */
    void connect() throws RemoteException;
    /** Stops the server accept. */
    void disconnect() throws RemoteException;
    /**
     * Takes no arguments and returns nothing over the binder.
     */
    void refresh() throws RemoteException;
    /** 0 while the SPP link is up, otherwise 1. */
    int getVersion() throws RemoteException;
    /** 0 while the SPP link is up, otherwise 1. */
    int getState() throws RemoteException;
    /**
     * The notification may be null; it is sent after the id behind a presence marker.
     */
    void startForeground2(int id, Notification notification) throws RemoteException;
    /** Drops the SPP link. */
    void stopForeground2() throws RemoteException;
    /**
     * Travels as an int, 1 for true and 0 for false.
     */
    void setForegroundEnabled(boolean removeNotification) throws RemoteException;

    public static abstract class Stub extends Binder implements LinkService {

        /**
         * Written as the token by every Proxy call and checked by onTransact before any in-range
         * code is handled.
         */
        private static final String DESCRIPTOR = "com.draratro.songpal.ev.linkservice.LinkService";
        /**
         * The fourteen codes run without gaps from FIRST_CALL_TRANSACTION to
         * FIRST_CALL_TRANSACTION + 13; the range check in onTransact depends on that, so a new
         * code beyond setForegroundEnabled must also widen that check.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getDeviceName = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isSupported = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setDeviceName = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_refresh = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_startForeground2 = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_stopForeground2 = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setForegroundEnabled = IBinder.FIRST_CALL_TRANSACTION + 13;

        /**
         * Registers this object under DESCRIPTOR so asInterface returns it directly within the
         * same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when it lives in this process, otherwise a Proxy; a null
         * binder gives null.
         */
        public static LinkService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof LinkService) {
                return (LinkService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the presence marker a Proxy writes: 0 gives null without touching the parcel
         * further, anything else reads the object with the creator. For example, isConnected(null)
         * writes 0 and the service method receives null.
         */
        private static <T> T readNullable(Parcel data, android.os.Parcelable.Creator<T> creator) {
            return data.readInt() != 0 ? creator.createFromParcel(data) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers descriptor queries before the token check, since such parcels carry no
            // interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder, which handles system codes and
            // returns false for the rest.
            if (code < TRANSACTION_registerCallback || code > TRANSACTION_setForegroundEnabled) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the parcel's token differs from DESCRIPTOR, so no
            // method below runs for a foreign parcel.
            data.enforceInterface(DESCRIPTOR);
            // Every code that passed the range check has a case, so each path reaches the final
            // return true.
            switch (code) {
                case TRANSACTION_registerCallback:
                    // A null binder in the parcel gives a null callback, since asInterface returns
                    // null for null.
                    registerCallback(LinkCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_unregisterCallback:
                    unregisterCallback(LinkCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_getDeviceName:
                    // The reply order, no-exception marker then string, is what
                    // Proxy.getDeviceName reads: readException first, then readString.
                    String name = getDeviceName();
                    reply.writeNoException();
                    reply.writeString(name);
                    break;
                case TRANSACTION_isConnected:
                    boolean sent = isConnected(readNullable(data, ParcelablePayload.CREATOR));
                    reply.writeNoException();
                    // Booleans go back as int 1 or 0; Proxy.isConnected treats any nonzero value
                    // as true.
                    reply.writeInt(sent ? 1 : 0);
                    break;
                case TRANSACTION_isSupported:
                    boolean shot = isSupported(readNullable(data, ParcelablePayload.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(shot ? 1 : 0);
                    break;
                case TRANSACTION_setDeviceName:
                    setDeviceName(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_connect:
                    connect();
                    reply.writeNoException();
                    break;
                case TRANSACTION_disconnect:
                    disconnect();
                    reply.writeNoException();
                    break;
                case TRANSACTION_refresh:
                    refresh();
                    reply.writeNoException();
                    break;
                case TRANSACTION_getVersion:
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    break;
                case TRANSACTION_getState:
                    int state = getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    break;
                case TRANSACTION_startForeground2:
                    // The id is read before the notification because the Proxy writes it first;
                    // swapping either side would misread both values.
                    int id = data.readInt();
                    startForeground2(id, readNullable(data, Notification.CREATOR));
                    reply.writeNoException();
                    break;
                case TRANSACTION_stopForeground2:
                    stopForeground2();
                    reply.writeNoException();
                    break;
                case TRANSACTION_setForegroundEnabled:
                    // Any nonzero int becomes true, matching the 1 or 0 the Proxy writes.
                    setForegroundEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        /**
         * Wraps a remote binder; each method builds its argument writer and hands it to call,
         * callVoid or callInt.
         */
        private static class Proxy implements LinkService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Writes the token and the arguments, makes the call and returns the checked reply. */
            private Parcel call(int code, ParcelWriter writer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writer.write(data);
                    // Flags 0 make the call synchronous, so it blocks until the service method has
                    // returned and written its reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply; on success it
                    // consumes the no-exception marker so results can be read next.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * For calls without a result: the reply is only needed for the exception check inside
             * call.
             */
            private void callVoid(int code, ParcelWriter writer) throws RemoteException {
                call(code, writer).recycle();
            }

            /**
             * Reads the int result and recycles the reply whether or not readInt throws.
             */
            private int callInt(int code, ParcelWriter writer) throws RemoteException {
                Parcel reply = call(code, writer);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Writes 1 followed by the payload, or a lone 0 for null, which readNullable on the
             * Stub reads back.
             */
            private static ParcelWriter payload(ParcelablePayload payload) {
                return data -> {
                    if (payload != null) {
                        data.writeInt(1);
                        payload.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                };
            }

            @Override
            public void registerCallback(LinkCallback callback) throws RemoteException {
                // A null callback is sent as a null binder, which the Stub turns back into a null
                // callback.
                callVoid(Stub.TRANSACTION_registerCallback,
                        data -> data.writeStrongBinder(callback != null ? callback.asBinder() : null));
            }

            @Override
            public void unregisterCallback(LinkCallback callback) throws RemoteException {
                callVoid(Stub.TRANSACTION_unregisterCallback,
                        data -> data.writeStrongBinder(callback != null ? callback.asBinder() : null));
            }

            @Override
            public String getDeviceName() throws RemoteException {
                // An empty writer sends only the interface token, since this call has no
                // arguments.
                Parcel reply = call(Stub.TRANSACTION_getDeviceName, data -> { });
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isConnected(ParcelablePayload payload) throws RemoteException {
                // The Stub replies 1 or 0 for the boolean result; any nonzero int counts as true
                // here.
                return callInt(Stub.TRANSACTION_isConnected, payload(payload)) != 0;
            }

            @Override
            public boolean isSupported(ParcelablePayload payload) throws RemoteException {
                return callInt(Stub.TRANSACTION_isSupported, payload(payload)) != 0;
            }

            @Override
            public void setDeviceName(String address) throws RemoteException {
                callVoid(Stub.TRANSACTION_setDeviceName, data -> data.writeString(address));
            }

            @Override
            public void connect() throws RemoteException {
                callVoid(Stub.TRANSACTION_connect, data -> { });
            }

            @Override
            public void disconnect() throws RemoteException {
                callVoid(Stub.TRANSACTION_disconnect, data -> { });
            }

            @Override
            public void refresh() throws RemoteException {
                callVoid(Stub.TRANSACTION_refresh, data -> { });
            }

            @Override
            public int getVersion() throws RemoteException {
                return callInt(Stub.TRANSACTION_getVersion, data -> { });
            }

            @Override
            public int getState() throws RemoteException {
                return callInt(Stub.TRANSACTION_getState, data -> { });
            }

            @Override
            public void startForeground2(int id, Notification notification) throws RemoteException {
                // Writes the id first, then the presence marker and the notification, the order
                // the Stub reads them in.
                callVoid(Stub.TRANSACTION_startForeground2, data -> {
                    data.writeInt(id);
                    if (notification != null) {
                        data.writeInt(1);
                        notification.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                });
            }

            @Override
            public void stopForeground2() throws RemoteException {
                callVoid(Stub.TRANSACTION_stopForeground2, data -> { });
            }

            @Override
            public void setForegroundEnabled(boolean removeNotification) throws RemoteException {
                // Encodes the boolean as 1 or 0, which the Stub decodes with != 0.
                callVoid(Stub.TRANSACTION_setForegroundEnabled, data -> data.writeInt(removeNotification ? 1 : 0));
            }

            /**
             * Lets each Proxy method pass its argument writes as a lambda into call; write
             * declares no checked exception, so a lambda cannot throw one.
             */
            private interface ParcelWriter {
                void write(Parcel data);
            }
        }
    }
}
