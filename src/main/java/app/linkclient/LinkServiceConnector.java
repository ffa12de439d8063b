/*
 * Binds to a remote link service whose component a subclass supplies, forwards that service's
 * callbacks to five abstract hooks, and fans status bundles and command objects out to registered
 * message handlers. bind starts an explicit bind and records the context. When the system
 * connects, the reported component is checked against getServiceComponent, the binder is wrapped,
 * a callback stub is registered, and a BIND_STATUS bundle with status 0 goes to the dispatcher; a
 * disconnect clears the service and sends status 2. unbind unregisters the callback and releases
 * the binding. StatusDispatcher indexes handler registrations by command class name and by status
 * name under one lock.
 */
package app.linkclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.command.Command;
import app.link.frame.ParcelablePayload;
import app.message.MessageHandler;
import app.message.TypeRegistry;
import app.util.Logger;

import com.draratro.songpal.ev.linkservice.LinkCallback;
import com.draratro.songpal.ev.linkservice.LinkService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses supply the service component and the five hook methods. Handlers can be registered
 * before or after binding, because the dispatcher exists from construction.
 */
public abstract class LinkServiceConnector
{
    /**
     * Non-null from a verified onServiceConnected until onServiceDisconnected or unbind;
     * isConnected reports exactly this field.
     */
    protected LinkService               service          = null;
    /**
     * Kept so that unbind can pass the same stub to unregisterCallback; it is null until the first
     * accepted connection.
     */
    private   LinkCallback.Stub serviceCallback  = null;
    protected ServiceConnection         connection       = null;
    protected StatusDispatcher          dispatcher       = null;
    /**
     * Assigned in bind only after bindService has been called, and cleared again by unbind.
     */
    private   Context             context          = null;

    public LinkServiceConnector()
    {
        // Created once per connector, so handler registrations survive repeated bind and unbind
        // cycles.
        this.dispatcher = new StatusDispatcher();

        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder boundService) {
                // context is set by bind and cleared by unbind, so a connection that arrives with no
                // binding is ignored. A service that the system restarts connects again here.
                if (LinkServiceConnector.this.context == null) {
                    return;
                }

                // The expected component is resolved from the context given to bind.
                ComponentName targetComponent = LinkServiceConnector.this.getServiceComponent(LinkServiceConnector.this.context);

                // Package and class names are both compared ignoring case. On a mismatch the
                // binder is dropped, service stays null and no status is dispatched.
                if (!(targetComponent.getPackageName().equalsIgnoreCase(className.getPackageName()))) {
                    Logger.logWarn("PackageName NG");
                    return;
                }
                if (!(targetComponent.getClassName().equalsIgnoreCase(className.getClassName()))) {
                    Logger.logWarn("ClassName NG");
                    return;
                }

                // Assigned before the callback is registered, so isConnected turns true even if
                // registerCallback below throws.
                LinkServiceConnector.this.service = LinkService.Stub.asInterface(boundService);

                // Each service callback goes to a hook of a different name: connection changes to
                // onBindStatus, errors to onAcceptStatus, messages to onConnectDevice, device
                // changes to onSppStatus and state changes to onConnectStatus, each with its
                // arguments unchanged.
                LinkServiceConnector.this.serviceCallback = new LinkCallback.Stub() {

                    @Override
                    public void onConnectionChanged(int i) {
                        LinkServiceConnector.this.onBindStatus(i);
                    }

                    @Override
                    public void onError(int i, String s) {
                        LinkServiceConnector.this.onAcceptStatus(i, s);
                    }

                    @Override
                    public void onMessage(int i, String s) {
                        LinkServiceConnector.this.onConnectDevice(i, s);
                    }

                    @Override
                    public void onDeviceChanged(ParcelablePayload parcelable) {
                        LinkServiceConnector.this.onSppStatus(parcelable);
                    }

                    @Override
                    public void onStateChanged(int i) {
                        LinkServiceConnector.this.onConnectStatus(i);
                    }
                };

                // A RemoteException is only logged; the connection still counts as made, and the
                // bind status below is still sent.
                try {
                    LinkServiceConnector.this.service.registerCallback(LinkServiceConnector.this.serviceCallback);
                } catch (RemoteException e) {
                    Logger.logWarnThrowable(e);
                }

                // Type 1 maps to BIND_STATUS in the dispatcher. Connect sends receive_status_key 0
                // and disconnect sends 2 under the same type, so handlers tell the two apart by
                // that key.
                Bundle _data = new Bundle();

                _data.putInt("receive_status_type_key", 1);
                _data.putInt("receive_status_key", 0);
                LinkServiceConnector.this.dispatcher.onReceivedStatus(1, _data);
            }

            @Override
            public void onServiceDisconnected(ComponentName className)
            {
                // Clearing both fields makes isConnected false and getDeviceName return null.
                // context is kept, so a later reconnect from the system is accepted again.
                LinkServiceConnector.this.service = null;
                LinkServiceConnector.this.serviceCallback = null;

                Bundle _data = new Bundle();
                _data.putInt("receive_status_type_key", 1);
                _data.putInt("receive_status_key", 2);

                LinkServiceConnector.this.dispatcher.onReceivedStatus(1, _data);
            }
        };
    }
    /**
     * Binds with BIND_AUTO_CREATE to the explicit component from getServiceComponent. The boolean
     * that bindService returns is ignored, so success shows up only as a later onServiceConnected.
     */
    public void bind(Context pContext)
    {
        Intent _intent;

        _intent = new Intent();
        _intent.setComponent(getServiceComponent(pContext));

        pContext.bindService(_intent, this.connection, Context.BIND_AUTO_CREATE);
        this.context = pContext;
    }

    /**
     * Expects an earlier bind with this connection, since unbindService rejects a connection that
     * is not bound. When no service is connected, the null service raises a NullPointerException
     * that is logged, and the binding is still released. A RemoteException from the service is
     * ignored.
     */
    public void unbind(Context pContext)
    {
        try
        {
            this.service.unregisterCallback(this.serviceCallback);
        }
        catch (RemoteException _ex1)
        {
        }
        catch (NullPointerException _ex2)
        {
            Logger.logWarnThrowable(_ex2);
        }

        pContext.unbindService(this.connection);
        this.service = null;
        // Once context is null, any connection delivered after this point is ignored.
        this.context = null;
    }

    /**
     * Returns null when not connected, when the remote call throws, or when the service itself
     * returns null.
     */
    public String getDeviceName()
    {
        // The field is read once into a local, so a disconnect on another thread between the null
        // check and the call cannot cause a NullPointerException here.
        LinkService _service = this.service;
        if (_service == null)
        {
            return null;
        }

        String _name = null;
        try
        {
            _name = _service.getDeviceName();
        }
        catch (RemoteException _ex)
        {
            Logger.logWarnThrowable(_ex);
        }
        catch (NullPointerException _ex)
        {
            Logger.logWarnThrowable(_ex);
        }

        return _name;
    }

    /**
     * bind builds its intent from this component, and onServiceConnected compares against it. If
     * the two calls return different components, the connection is rejected.
     */
    protected abstract ComponentName getServiceComponent(Context paramContext);

    public boolean isConnected()
    {
        return this.service != null;
    }

    /**
     * The five hooks below are called only from the LinkCallback stub registered in
     * onServiceConnected.
     */
    protected abstract void onConnectStatus(int paramInt);

    protected abstract void onBindStatus(int paramInt);

    protected abstract void onConnectDevice(int paramInt, String paramString);

    protected abstract void onAcceptStatus(int paramInt, String paramString);

    protected abstract void onSppStatus(ParcelablePayload paramParcelablePayload);

    /**
     * One handler may be registered several times with different type registries; each call adds a
     * separate Registration.
     */
    public void registerHandler(MessageHandler dl, TypeRegistry mr)
    {
        this.dispatcher.register(dl, mr);
    }

    /**
     * Removes the handler under every class name and status name from all the registries it was
     * registered with.
     */
    public void unregisterHandler(MessageHandler dl)
    {
        this.dispatcher.unregister(dl);
    }

    /**
     * dispatchMessage routes Command objects by their exact runtime class name, and
     * onReceivedStatus routes Bundles by status name. Every public method locks on the receivers
     * map, so handlers are also called while that lock is held.
     */
    public class StatusDispatcher
    {
        /**
         * For each handler, the registries it registered with; unregister uses this to find the
         * keys it must clean up.
         */
        private final HashMap<MessageHandler, ArrayList<TypeRegistry>> receivers = new HashMap();
        /**
         * Keyed by the fully qualified name of each class that a TypeRegistry lists.
         */
        private final HashMap<String, ArrayList<Registration>> actionRegistrations = new HashMap();
        /**
         * Keyed by each name that a TypeRegistry lists, which is compared against the names from
         * statusTypeName.
         */
        private final HashMap<String, ArrayList<Registration>> statusRegistrations = new HashMap();


        public StatusDispatcher()
        {
        }

        /**
         * Returns false for a null command or when no registration passes the filter, and true
         * once at least one handler got sendEvent. A subclass of a registered class does not
         * match, because the lookup uses the exact name from cmd.getClass().
         */
        public boolean dispatchMessage(Command cmd) {
            synchronized (this.receivers) {
                if (cmd != null) {
                    ArrayList<Registration> _regs = this.actionRegistrations
                            .get(cmd.getClass().getName());
                    if (_regs != null) {
                        ArrayList<Registration> regs = null;
                        for (int i = 0; i < _regs.size(); i++) {
                            Registration _reg = _regs.get(i);
                            // Matches are gathered into a separate list before any delivery. A
                            // handler that registers or unregisters from inside sendEvent (the
                            // lock is reentrant for the same thread) therefore does not change the
                            // list being walked.
                            if (_reg.receiver.countClass(cmd.getClass()) >= 0) {

                                if (regs == null) {
                                    regs = new ArrayList<Registration>();
                                }
                                regs.add(_reg);
                                _reg.active = true;
                            }
                        }
                        if (regs != null) {
                            for (int i = 0; i < regs.size(); i++) {
                                (regs.get(i)).owner.sendEvent(cmd);
                                (regs.get(i)).active = false;
                            }
                            return true;
                        }
                    }
                } else {
                    return false;
                }
                return false;
            }
        }

        /**
         * Only types 1 to 5 have names. Any other type yields null, and onReceivedStatus then
         * returns false without delivering anything.
         */
        private String statusTypeName(int type)
        {
            switch (type)
            {
                case 1:
                    return "BIND_STATUS";

                case 2:
                    return "CONNECT_STATUS";

                case 3:
                    return "ACCEPT_STATUS";

                case 4:
                    return "CONNECT_DEVICE";

                case 5:
                    return "SPPCONNECT_STATUS";
            }
            return null;
        }
        /**
         * Every selected handler receives the same Bundle instance, so a change that one handler
         * makes is seen by the handlers called after it. Example: onServiceConnected passes type
         * 1, which becomes BIND_STATUS, and the bundle goes to each handler whose registry lists
         * that name.
         */
        public boolean onReceivedStatus(int type, Bundle data) {
            Logger.logDebug("onReceivedStatus statusType:" + type);
            synchronized (this.receivers) {
                // マッチするステータスを検索
                String _type = statusTypeName(type);
                if (_type != null) {
                    // このタイプに一致するすべての登録先を選択
                    ArrayList<Registration> _regs = this.statusRegistrations.get(_type);
                    if (_regs != null) {
                        ArrayList<Registration> regs = null;
                        for (int i = 0; i < _regs.size(); i++) {
                            Registration _reg = _regs.get(i);
                            // dataの名前がレシーバー登録と一致するか？
                            if (_reg.receiver.countName(_type) >= 0) {
                                if (regs == null) {
                                    regs = new ArrayList<Registration>();
                                }
                                regs.add(_reg);
                                _reg.active = true;
                            }
                        }
                        if (regs != null) {
                            // 選択された登録先に配信
                            for (int i = 0; i < regs.size(); i++) {
                                (regs.get(i)).owner.sendBundle(data);
                                (regs.get(i)).active = false;
                            }
                            return true;
                        }
                    }
                } else {
                    return false;
                }
                return false;
            }
        }

        /**
         * One Registration object is shared by every key of this registry. Registering the same
         * pair twice, or a registry that lists a key twice, adds a second entry under that key,
         * and matching dispatches then reach the handler twice.
         */
        public void register(MessageHandler dl, TypeRegistry mr) {
            synchronized (this.receivers) {
                Registration _reg = new Registration(mr, dl);

                ArrayList<TypeRegistry> receiver = this.receivers.get(dl);

                if (receiver == null) {
                    receiver = new ArrayList<TypeRegistry>();
                    this.receivers.put(dl, receiver);
                }
                receiver.add(mr);
                for (int i = 0; i < mr.classCount(); i++) {
                    String name = mr.getClassAt(i).getName();
                    addRegistration(this.actionRegistrations, name, _reg);
                }
                for (int i = 0; i < mr.nameCount(); i++) {
                    String action = mr.getNameAt(i);
                    addRegistration(this.statusRegistrations, action, _reg);
                }
            }
        }

        /**
         * Appends without checking for an existing entry; the list is created on the first
         * registration for a key.
         */
        protected void addRegistration(HashMap<String, ArrayList<Registration>> map, String action, Registration reg)
        {
            ArrayList list = (ArrayList)map.get(action);
            if (list == null) {
                list = new ArrayList(1);
                map.put(action, list);
            }
            list.add(reg);
        }


        /**
         * The handler is looked up in receivers by HashMap equality, but index entries are removed
         * only where owner is the same reference. All of the handler's entries under a key go at
         * once, so a key listed by several of its registries is handled harmlessly.
         */
        public void unregister(MessageHandler dl) {
            Logger.logDebug("unregisterReceiver");
            synchronized (this.receivers) {
                ArrayList<TypeRegistry> receiver = this.receivers.remove(dl);
                if (receiver == null) {
                    return;
                }
                for (int i = 0; i < receiver.size(); i++) {
                    TypeRegistry mr = receiver.get(i);
                    for (int j = 0; j < mr.classCount(); j++) {
                        String name = mr.getClassAt(j).getName();
                        removeRegistration(this.actionRegistrations, receiver, dl, name);
                    }
                }
                for (int i = 0; i < receiver.size(); i++) {
                    TypeRegistry mr = receiver.get(i);
                    for (int j = 0; j < mr.nameCount(); j++) {
                        String name = mr.getNameAt(j);
                        removeRegistration(this.statusRegistrations, receiver, dl, name);
                    }
                }
            }
        }

        /**
         * Removes every registration of the given handler from the list stored under the given key.
         * If that list becomes empty, the key is removed from the map.
         * @param map The map from which the registrations are removed.
         * @param name The key whose registrations are examined.
         */
        private void removeRegistration(HashMap<String, ArrayList<Registration>> map,
                                        ArrayList<TypeRegistry> receiver,
                                        MessageHandler dl,
                                        String name) {
            ArrayList<Registration> _regs = map.get(name);
            if (_regs != null) {
                for (int _i = 0; _i < _regs.size(); _i++) {
                    Registration _reg = _regs.get(_i);
                    if (_reg.owner == dl) {
                        // Stepping the index back revisits the slot the next entry shifted into.
                        // For example, in [A, dl, C], removing index 1 moves C to index 1, which
                        // is checked next.
                        _regs.remove(_i);
                        _i--;
                    }
                }
                if (_regs.size() <= 0) {
                    map.remove(name);
                }
            }
        }

        /**
         * Links one TypeRegistry to the handler that registered it; the same instance sits in
         * every index list for that registry.
         */
        protected class Registration
        {
            final TypeRegistry receiver;
            final MessageHandler owner;
            /**
             * Set true when this registration is selected for a delivery, and reset to false right
             * after its handler is called.
             */
            boolean active;

            public Registration(TypeRegistry mr, MessageHandler owner)
            {
                this.receiver = mr;
                this.owner = owner;
            }
        }
    }
}
