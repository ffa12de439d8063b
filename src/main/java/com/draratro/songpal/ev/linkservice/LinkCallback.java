/*
 * Defines five callbacks and the binder plumbing that carries them between processes. A caller
 * holding a Proxy writes the interface token and the arguments into a parcel and sends it one-way;
 * the receiving Stub's onTransact checks the token, reads the arguments back in the same order and
 * calls the matching abstract method, which a concrete Stub subclass implements. asInterface
 * chooses between the local object and a Proxy, so callers use the LinkCallback type either way.
 * No call has a reply: the transaction code, not the method name, ties each Proxy method to its
 * Stub case.
 */
package com.draratro.songpal.ev.linkservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.link.frame.ParcelablePayload;

/**
 * Binder callback interface: Stub runs in the receiving process, Proxy marshals calls from the
 * other side.
 */
public interface LinkCallback extends IInterface {

//client --> LinkService
    void onConnectionChanged(int sts)throws RemoteException;

//Accept --> LinkService
    void onStateChanged(int sts)throws RemoteException;


//LinkService --> client
    void onDeviceChanged(ParcelablePayload data)throws RemoteException;
    /**
     * Carries a status code and a serial number string, which may be null.
     */
    void onError(int sts, String deviceSerialNo)throws RemoteException;
    /**
     * Same argument layout as onError but travels under its own transaction code.
     */
    void onMessage(int sts, String deviceSerialNo)throws RemoteException;

    public static abstract class Stub extends Binder implements LinkCallback {

        /**
         * Written as the interface token by every Proxy call and checked by every Stub case, so
         * both ends must use this exact string.
         */
        private static final String DESCRIPTOR = "com.draratro.songpal.ev.linkservice.LinkCallback";
        /**
         * Codes must be identical on both ends of the binder; they do not follow declaration
         * order, and renumbering breaks peers built with the old values.
         */
        static final int TRANSACTION_receiveCommand = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Mapping of codes to methods: receiveCommand to onDeviceChanged, clientConnectStatus to
         * onConnectionChanged, serverAcceptStatus to onStateChanged, devConnectStatus to onError,
         * lineConnectStatus to onMessage.
         */
        static final int TRANSACTION_clientConnectStatus = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_serverAcceptStatus = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_devConnectStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_lineConnectStatus = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub(){
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface find
            // it when caller and Stub share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when it lives in this process, otherwise a Proxy; a null
         * binder gives null.
         */
        public static LinkCallback asInterface(IBinder obj)
        {
            if((obj==null)){
                return null;
            }
            // Non-null only when obj is a local Binder that attached an interface under this
            // descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(((iin!=null)&&(iin instanceof LinkCallback)))
            {
                return ((LinkCallback)iin);
            }
            // A remote binder, or a local one registered under another descriptor, gets wrapped so
            // calls are marshalled.
            return new LinkCallback.Stub.Proxy(obj);
        }


        /**
         * The Stub is its own binder; a Proxy instead returns the remote binder it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * The reply parcel is left untouched in the callback cases because every Proxy call is
         * one-way and sends no reply parcel.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code)
            {
                // Answers descriptor queries from the framework.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_receiveCommand: {
                    // Rejects parcels whose interface token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    ParcelablePayload _arg0;
                    // A leading int 1 means a command follows, 0 means null, matching the Proxy.
                    if(0 != data.readInt()){
                        _arg0 = ParcelablePayload.CREATOR.createFromParcel(data);
                    }else{
                        _arg0 = null;
                    }
                    onDeviceChanged(_arg0);
                    return true;
                }
                // Reads the single int that Proxy.onConnectionChanged wrote after the token.
                case TRANSACTION_clientConnectStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    onConnectionChanged(_arg0);
                    return true;
                }
                case TRANSACTION_devConnectStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    String _arg1;
                    _arg0 = data.readInt();
                    // Read order must match the Proxy's write order: int, then string, which may
                    // be null.
                    _arg1 = data.readString();
                    onError(_arg0,_arg1);
                    return true;
                }
                // Same read order as the onError case: int first, then the possibly null string.
                case TRANSACTION_lineConnectStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    String _arg1;
                    _arg0 = data.readInt();
                    _arg1 = data.readString();
                    onMessage(_arg0,_arg1);
                    return true;
                }
                // Reads the single int that Proxy.onStateChanged wrote after the token.
                case TRANSACTION_serverAcceptStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    onStateChanged(_arg0);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles system codes and returns false
                    // otherwise.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Used only through asInterface when the binder is not local; every method marshals its
         * arguments and sends them one-way.
         */
        private static class Proxy implements LinkCallback{
            /**
             * The binder of the receiving Stub; each call goes through its transact.
             */
            private IBinder mRemote;
            Proxy(IBinder remote){
                mRemote = remote;
            }
            @Override public IBinder asBinder(){
                return mRemote;
            }
            /**
             * Returns the same token the Stub checks, for callers that want to identify the
             * interface.
             */
            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }

            @Override
            public void onDeviceChanged(ParcelablePayload data)throws RemoteException {
                // Parcels come from a pool, so each one obtained here is handed back by recycle in
                // the finally block.
                Parcel _data = Parcel.obtain();
                try {
                    // Must come first: enforceInterface on the Stub side reads this token before
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a 1 marker before the payload or a lone 0 for null; the Stub's
                    // receiveCommand case reads the marker to pick between the two.
                    if((data!=null)){
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    }
                    else{
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns at once without a reply, so exceptions thrown by the
                    // receiver never reach this caller.
                    mRemote.transact(Stub.TRANSACTION_receiveCommand, _data, null, FLAG_ONEWAY);
                } finally {
                    // Returns the pooled parcel even if transact throws.
                    _data.recycle();
                }
            }


            /**
             * Sends the token and one int under TRANSACTION_clientConnectStatus.
             */
            @Override
            public void onConnectionChanged(int sts)throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sts);
                    mRemote.transact(Stub.TRANSACTION_clientConnectStatus, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            /**
             * Sends the token and one int under TRANSACTION_serverAcceptStatus, which the Stub
             * routes to onStateChanged.
             */
            @Override
            public void onStateChanged(int sts)throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sts);
                    mRemote.transact(Stub.TRANSACTION_serverAcceptStatus, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends under TRANSACTION_devConnectStatus; writeString accepts null, and the Stub's
             * readString returns it as null.
             */
            @Override
            public void onError(int sts,String deviceSerialNo)throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sts);
                    _data.writeString(deviceSerialNo);
                    mRemote.transact(Stub.TRANSACTION_devConnectStatus, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            /**
             * Sends under TRANSACTION_lineConnectStatus with the same int-then-string layout the
             * Stub reads for onMessage.
             */
            @Override
            public void onMessage(int sts,String deviceSerialNo)throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sts);
                    _data.writeString(deviceSerialNo);
                    mRemote.transact(Stub.TRANSACTION_lineConnectStatus, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }
    }
}
