/*
 * Wraps a non-empty Bluetooth address string as a value object that serves as a history lookup
 * key; equality and hash both come from the wrapped string.
 */
package com.draratro.songpal.ev.app.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * The class manage bluetooth address for distinguishing the plugin devices.
 *
 */
public class BluetoothAddress implements Serializable {

    private static final long serialVersionUID = -2791535310051482062L;

    private String mBluetoothAddress;


    public BluetoothAddress(@NonNull String bluetoothAddress){
        // TextUtils.isEmpty rejects both null and the empty string, so toString never returns
        // null.
        if(TextUtils.isEmpty(bluetoothAddress)){
            throw new IllegalArgumentException();
        }
        mBluetoothAddress = bluetoothAddress;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if(!(obj instanceof BluetoothAddress)) {
            return false;
        }
        // Compares against the other object's toString, which for a BluetoothAddress is its raw
        // string, so two instances match when their strings are equal, case-sensitively.
        String address = obj.toString();
        return (mBluetoothAddress.equals(address));
    }

    @Override
    public int hashCode() {
        // Adding 31 keeps equal strings mapping to equal hashes, which matches equals.
        return mBluetoothAddress.hashCode() + 31;
    }

    @Override
    @NonNull
    public String toString() {
        return mBluetoothAddress;
    }
}
