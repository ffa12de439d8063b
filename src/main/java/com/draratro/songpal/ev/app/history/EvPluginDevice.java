/*
 * Immutable record of one plugin device as a history table row holds it: unique ID, name, model,
 * protocol version, capability counter and Bluetooth address. All are set once in the constructor
 * and read through getters.
 */
package com.draratro.songpal.ev.app.history;

import androidx.annotation.NonNull;

/**
 *  The class manage EvPluginDevice information.
 *
 */
public class EvPluginDevice {

    private UniqueID mUniqueID;

    private String mName;

    private ModelType mModelType;

    private ProtocolVersion mProtocolVersion;

    private int mCapabilityCounter;

    private BluetoothAddress mBluetoothAddress;

    /** Constructor */
    public EvPluginDevice(@NonNull UniqueID uniqueID,
                          String name,
                          @NonNull ModelType modelType,
                          @NonNull ProtocolVersion protocolVersion,
                          @NonNull int capabilityCounter,
                          @NonNull BluetoothAddress bluetoothAddress) {
        // No argument is checked, because the @NonNull annotations are not enforced at runtime.
        // The name may be null and is then stored as a null DEVICE_NAME.
        mUniqueID = uniqueID;
        mName = name;
        mModelType = modelType;
        mProtocolVersion = protocolVersion;
        mCapabilityCounter = capabilityCounter;
        mBluetoothAddress = bluetoothAddress;
    }

    public UniqueID getUniqueID() {
        return mUniqueID;
    }

    public String getName() {
        return mName;
    }

    public ModelType getModelType() {
        return mModelType;
    }

    public ProtocolVersion getProtocolVersion() {
        return mProtocolVersion;
    }

    public int getCapabilityCounter() {
        return mCapabilityCounter;
    }

    public BluetoothAddress getBluetoothAddress() {
        return mBluetoothAddress;
    }

    @Override
    public String toString() {
        // Falls back to Object's class-name-and-hash form, so logging an instance shows none of
        // its field values.
        return super.toString();
    }

}
