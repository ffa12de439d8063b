/*
 * Connects to an Android bound service on behalf of a subclass, which chooses the target component
 * and handles the service callbacks. Once the connected component is checked against that target,
 * the binder is wrapped as ILinkService and a callback stub is registered with it; each of the
 * stub's calls goes to an abstract hook. Bind and unbind events become status bundles, which
 * ServiceReceiverManager dispatches to receivers registered with filters of command class names
 * and status names. Device and foreground requests reach the service only while the interface is
 * held, and remote errors are logged rather than thrown. doBindService must run first, because
 * onServiceConnected proceeds only while the context it stores is set.
 */
package com.draratro.songpal.ev.linkservice.client;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.ev.linkservice.EVServiceCommandData;
import com.draratro.songpal.ev.linkservice.ILinkCallback;
import com.draratro.songpal.ev.linkservice.ILinkService;
import com.draratro.songpal.ev.linkservice.protocol.EVCommandBase;
import com.draratro.songpal.ev.linkservice.receiver.LinkServiceFilter;
import com.draratro.songpal.ev.linkservice.receiver.LinkServiceReceiver;
import com.draratro.songpal.ev.linkservice.util.TLog;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class LinkServiceProtocolClient {
    /**
     * Non-null only from a verified onServiceConnected until a disconnect, unbind or recycle;
     * isBinded and every forwarding method test it.
     */
    protected ILinkService mServiceIF = null;
    /**
     * Kept so doUnBindService can unregister the same stub instance that was registered.
     */
    private ILinkCallback.Stub mCallBack = null;
    protected ServiceConnection mServiceConnection = null;
    protected ServiceReceiverManager mReceiverManager = null;

    /**
     * Set by doBindService and cleared by the first onServiceConnected, so one bind call lets at
     * most one connection through.
     */
    private Context mContext = null;

    public LinkServiceProtocolClient() {
        mReceiverManager = new ServiceReceiverManager();
        // One connection object serves both bindService and unbindService, which lets the unbind
        // match the binding.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Dropping the interface turns later forwarding calls into no-ops; receivers then
                // get BIND_STATUS (type 1) with status value 2.
                mServiceIF = null;
                mCallBack = null;
                Bundle b = new Bundle();
                b.putInt("receive_status_type_key", 1);
                b.putInt("receive_status_key", 2);
                mReceiverManager.onReceivedStatus(1, b);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                ComponentName targetName;
                // A connection that arrives with no pending bind is ignored and leaves mServiceIF
                // null.
                if(mContext == null) {
                    return;
                }
                targetName = getTargetServiceComponentName(mContext);
                // Cleared before the checks, so a component that fails them is not retried on a
                // later callback for the same bind.
                mContext = null;
                // Package and class must both equal the target, ignoring case; on a mismatch no
                // interface is kept and no bound status is sent.
                if (!targetName.getPackageName().equalsIgnoreCase(name.getPackageName())){
                    TLog.w("PackageName NG");
                    return;
                }
                if (!targetName.getClassName().equalsIgnoreCase(name.getClassName())) {
                    TLog.w("ClassName NG");
                    return;
                }

                mServiceIF = ILinkService.Stub.asInterface(service);
                // Every method of the stub hands its arguments unchanged to the matching abstract
                // hook; the calls come from the service process.
                mCallBack = new ILinkCallback.Stub() {

                    @Override
                    public void receiveCommand(EVServiceCommandData data)
                            throws RemoteException {
                        onReceiveCommand(data);
                    }

                    @Override
                    public void clientConnectStatus(int sts) throws RemoteException {
                        onClientConnectStatus(sts);
                    }

                    @Override
                    public void serverAcceptStatus(int sts) throws RemoteException {
                        onAcceptStatus(sts);
                    }

                    @Override
                    public void devConnectStatus(int sts,String MacAdd) throws RemoteException {
                        onDevConnectStatus(sts,MacAdd);
                    }

                    @Override
                    public void lineConnectStatus(int sts,String MacAdd) throws RemoteException {
                        onLineConnectStatus(sts,MacAdd);
                    }
                };
                // A failed registration is only logged, and the bound status below is still sent.
                try {
                    mServiceIF.registerCallback(mCallBack);
                } catch (RemoteException e) {
                    TLog.w(e);
                }
                // Bound status is type 1 with status value 0, against the value 2 sent on
                // disconnect.
                Bundle b = new Bundle();
                b.putInt("receive_status_type_key", 1);
                b.putInt("receive_status_key", 0);
                mReceiverManager.onReceivedStatus(1, b);
            }
        };
    }

    /**
     * After this the manager is null, so registerReceiver, unregisterReceiver and any later
     * connection callback must not follow.
     */
    public void recycle() {
        mServiceIF = null;
        mCallBack = null;
        mReceiverManager.recycle();
        mReceiverManager = null;
        mContext = null;
    }

    /**
     * bindService only starts the bind; the interface appears later in onServiceConnected, which
     * uses the stored context to resolve the target again and compare it.
     */
    public void doBindService(@NonNull Context context) {
        Intent i = new Intent();

        ComponentName tgt = getTargetServiceComponentName(context);
        i.setComponent(tgt);
        context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
        mContext = context;
    }

    /**
     * With no interface the unregister call raises NullPointerException, which is logged, while a
     * RemoteException is swallowed; unbindService runs in both cases. mCallBack is left as it is.
     */
    public void doUnBindService(@NonNull Context context) {
        try {
            mServiceIF.unregisterCallback(mCallBack);
        } catch (RemoteException re) {
        } catch(NullPointerException e){
            TLog.w(e);
        }
        context.unbindService(mServiceConnection);
        mServiceIF = null;
        mContext = null;
    }

    public boolean isBinded() {
        return (mServiceIF != null);
    }


    public abstract boolean doSendShotCommand(@NonNull EVCommandBase command);
    public abstract boolean doSendCommand(@NonNull EVCommandBase command);
    public abstract int getConnectStatus();


    /**
     * Both foreground requests are dropped without notice while unbound.
     */
    public void startForegroundMode(int id,@NonNull Notification notification){
        if(mServiceIF != null){
            try {
                mServiceIF.startForegroundMode(id,notification);
            } catch (RemoteException e) {
                TLog.w(e);
            }
        }
    }

    public void stopForegroundMode(boolean isRemove){
        if(mServiceIF != null){
            try {
                mServiceIF.stopForegroundMode(isRemove);
            } catch (RemoteException e) {
                TLog.w(e);
            }
        }
    }

    public void registerReceiver(@NonNull LinkServiceReceiver receiver,@NonNull LinkServiceFilter filter){
        mReceiverManager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(@NonNull LinkServiceReceiver receiver){
        mReceiverManager.unregisterReceiver(receiver);
    }

    protected abstract void onReceiveCommand(@NonNull EVServiceCommandData data);
    protected abstract void onClientConnectStatus(int sts);
    protected abstract void onAcceptStatus(int sts);
    protected abstract void onDevConnectStatus(int sts,@NonNull String MacAdd);
    protected abstract void onLineConnectStatus(int sts,@NonNull String MacAdd);
    public abstract int getDeviceConnectStatus();

    @NonNull
    protected abstract ComponentName getTargetServiceComponentName(@NonNull Context context);

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void doCancelCommand() {
    }

    /* --------------------------------------------------------*/
    /* Service Connection  */
    /* --------------------------------------------------------*/
    public void doConnectDevice(@NonNull String macAdd) {
        // The request is dropped while unbound; a remote failure is only logged.
        if(mServiceIF != null){
            try {
                mServiceIF.connectDevice(macAdd);
            } catch (RemoteException e) {
                TLog.w(e);
            }
        }
    }

    public void doDisconnectDevice() {
        if(mServiceIF != null){
            try {
                mServiceIF.disconnectDevice();
            } catch (RemoteException e) {
                TLog.w(e);
            }
        }
    }

    /**
     * Returns null when unbound, or when the remote call throws, since macAdd keeps its initial
     * value.
     */
    public @Nullable String getConnectDeviceAddress() {
        String macAdd = null;
        if(mServiceIF == null){
            return macAdd;
        }
        try {
            macAdd = mServiceIF.getConnectDeviceAddress();
        } catch (RemoteException e) {
            TLog.w(e);
        }catch(NullPointerException e) {
            TLog.w(e);
        }
        return macAdd;
    }

    /**
     * Routes commands and statuses to receivers; all three maps are guarded by locking mReceivers.
     */
    public class ServiceReceiverManager{
        /**
         * Maps each receiver to every filter it registered, so unregistering can find all keys to
         * clean up.
         */
        private final HashMap<LinkServiceReceiver,ArrayList<LinkServiceFilter>> mReceivers = new HashMap<LinkServiceReceiver,ArrayList<LinkServiceFilter>>();
        /**
         * Keyed by the name taken from each filter command, which is compared with the runtime
         * class name of an incoming command.
         */
        private final HashMap<String, ArrayList<ReceiverRecord>> mCommand = new HashMap<String, ArrayList<ReceiverRecord>>();
        /**
         * Keyed by status names as produced by getStatus, such as "BIND_STATUS".
         */
        private final HashMap<String, ArrayList<ReceiverRecord>> mStatus = new HashMap<String, ArrayList<ReceiverRecord>>();

        /**
         * Empties every map without taking the lock.
         */
        public void recycle(){
            mReceivers.clear();
            mCommand.clear();
            mStatus.clear();
            mReceivers.clear();
        }
        /**
         * Made once per registerReceiver call and shared under every key of its filter;
         * broadcasting is true only while its receiver is being notified.
         */
        protected class ReceiverRecord {
            final LinkServiceFilter filter;
            final LinkServiceReceiver receiver;
            boolean broadcasting;

            public ReceiverRecord(@NonNull LinkServiceFilter filter, @NonNull LinkServiceReceiver receiver) {
                this.filter = filter;
                this.receiver = receiver;
            }
        }

        public void registerReceiver(@NonNull LinkServiceReceiver receiver, @NonNull LinkServiceFilter filter) {
            synchronized (mReceivers) {
                // Registering the same receiver and filter twice adds a second record, so that
                // receiver is notified twice for each matching event.
                ReceiverRecord pReceiverRecord = new ReceiverRecord(filter, receiver);
                ArrayList<LinkServiceFilter> filters = mReceivers.get(receiver);
                if (filters == null) {
                    filters = new ArrayList<LinkServiceFilter>();
                    mReceivers.put(receiver, filters);
                }
                filters.add(filter);
                for (int i = 0; i < filter.countCommand(); i++) {
                    String command = filter.getCommand(i).getName();
                    makeHashMap(mCommand, command, pReceiverRecord);
                }
                for (int i = 0; i < filter.countStatus(); i++) {
                    String status = filter.getStatus(i);
                    makeHashMap(mStatus, status, pReceiverRecord);
                }
            }
        }

        /**
         * Appends to the list for key, first creating a list with capacity 1 when the key is new.
         */
        protected void makeHashMap(@NonNull HashMap<String, ArrayList<ReceiverRecord>> m,@NonNull String key,@NonNull ReceiverRecord receiverRecord) {
            ArrayList<ReceiverRecord> list = null;
            list = m.get(key);
            if (list == null) {
                list = new ArrayList<ReceiverRecord>(1);
                m.put(key, list);
            }
            list.add(receiverRecord);
        }

        public void unregisterReceiver(@NonNull LinkServiceReceiver receiver) {
            TLog.d("unregisterReceiver");
            synchronized (mReceivers) {
                // Removing the receiver first yields its filters, which name every key it may be
                // stored under; visiting a key again just finds nothing left to remove.
                ArrayList<LinkServiceFilter> filters = mReceivers.remove(receiver);
                if (filters != null) {
                    for (int i = 0; i < filters.size(); i++) {
                        LinkServiceFilter filter = filters.get(i);
                        for (int j = 0; j < filter.countCommand(); j++) {
                            String command = filter.getCommand(j).getName();
                            deleteHashMap(mCommand, filters, receiver, command);
                        }
                    }
                    for (int i = 0; i < filters.size(); i++) {
                        LinkServiceFilter filter = filters.get(i);
                        for (int j = 0; j < filter.countStatus(); j++) {
                            String command = filter.getStatus(j);
                            deleteHashMap(mStatus, filters, receiver, command);
                        }
                    }
                }
            }
        }

        /**
         * Removes every record of the receiver under tag, comparing by identity, whichever filter
         * added it; an emptied list is removed, so the map holds only keys that have listeners.
         */
        private void deleteHashMap(@NonNull HashMap<String, ArrayList<ReceiverRecord>> m, ArrayList<LinkServiceFilter> ary,@NonNull LinkServiceReceiver receiver,@NonNull String tag){
            ArrayList<ReceiverRecord> list = null;
            list = m.get(tag);
            if(list != null){
                for (int k = 0; k < list.size(); k++) {
                    ReceiverRecord rRec = list.get(k);
                    if (rRec.receiver == receiver) {
                        // Stepping k back keeps the scan from skipping the element that shifts
                        // into this slot: removing A from [A, B, A] leaves [B] after k goes 0, -1,
                        // 0, 1.
                        list.remove(k);
                        k--;
                    }
                }
                if (list.size() <= 0) {
                    m.remove(tag);
                }
            }
        }

        /**
         * Looks up the records by the command's runtime class name and keeps those whose filter
         * commandMatch returns an index of 0 or more. Matches are collected first and notified
         * afterwards, all while holding the lock, so registration from other threads waits until
         * delivery ends. Returns true only if at least one receiver was notified; a null command
         * gives false.
         */
        @NonNull
        public boolean onReceiveCommand(EVCommandBase commandObj)
        {
            boolean rtcd = false;
            synchronized (mReceivers) {
                if(commandObj != null) {
                    ArrayList<ReceiverRecord> list = mCommand.get(commandObj.getClass().getName());
                    if (list != null) {
                        ArrayList<ReceiverRecord> receivers = null;
                        for (int i = 0; i < list.size(); i++) {
                            ReceiverRecord rRec = list.get(i);
                            int idx = rRec.filter.commandMatch(commandObj.getClass());
                            if (idx >= 0) {
                                if(receivers == null) {
                                    receivers = new ArrayList<ReceiverRecord>();
                                }
                                receivers.add(rRec);
                                rRec.broadcasting = true;
                            }
                        }
                        if(receivers != null) {
                            for (int i = 0; i < receivers.size(); i++) {
                                (receivers.get(i).receiver).onNotifyCommandReceive(commandObj);
                                receivers.get(i).broadcasting = false;
                            }
                            rtcd = true;
                        }
                    }
                }
            }
            return rtcd;
        }

        /**
         * Maps the type to a name and delivers the same Bundle instance to each receiver whose
         * filter statusMatch accepts that name. An unknown type gives no name and returns false.
         */
        @NonNull
        public boolean onReceivedStatus(int statusType, Bundle status)
        {
            boolean rtcd = false;
            TLog.d("onReceivedStatus statusType:" + statusType);
            synchronized (mReceivers) {
                String statusName = getStatus(statusType);
                if(statusName != null){
                    ArrayList<ReceiverRecord> list = mStatus.get(statusName);
                    if(list != null){
                        ArrayList<ReceiverRecord> receivers = null;
                        for(int i = 0; i < list.size(); i++) {
                            ReceiverRecord rRec = list.get(i);
                            int idx = rRec.filter.statusMatch(statusName);
                            if (idx >= 0) {
                                if(receivers == null) {
                                    receivers = new ArrayList<ReceiverRecord>();
                                }
                                receivers.add(rRec);
                                rRec.broadcasting = true;
                            }
                        }
                        if(receivers != null) {
                            for (int i = 0; i < receivers.size(); i++) {
                                (receivers.get(i).receiver).onNotifyStatusChange(status);
                                receivers.get(i).broadcasting = false;
                            }
                            rtcd = true;
                        }
                    }
                }
            }

            return rtcd;
        }

        /**
         * For example 1 gives "BIND_STATUS", the type the connection callbacks send; any value
         * outside 1 to 5 returns null.
         */
        private String getStatus(int type){
            String name = null;
            switch(type){
                case 1:
                    name = "BIND_STATUS";
                    break;
                case 2:
                    name = "CONNECT_STATUS";
                    break;
                case 3:
                    name = "ACCEPT_STATUS";
                    break;
                case 4:
                    name = "CONNECT_DEVICE";
                    break;
                case 5:
                    name = "SPPCONNECT_STATUS";
                    break;
            }
            return name;
        }

        /**
         * Reads the outer mServiceIF; unlike getConnectDeviceAddress it catches only
         * RemoteException, returning null when unbound or when the call fails.
         */
        public @Nullable String getConnectDevice() {
            String macAdd = null;
            if(mServiceIF == null){
                return macAdd;
            }
            try {
                macAdd = mServiceIF.getConnectDeviceAddress();
            } catch (RemoteException e) {
                TLog.w(e);
            }
            return macAdd;
        }
    }
}
