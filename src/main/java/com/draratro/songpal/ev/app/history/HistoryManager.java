package com.draratro.songpal.ev.app.history;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 *  The class manage history of using EV devices.
 * 2 main types of History
 *    1. usage with EV devices
 *    2. usage in appliction
 *
 * This version support 1.
 */
public class HistoryManager {

    Context mContext;

    /**
     * Every call goes straight to the open helper on the caller's thread and opens and closes the
     * database each time.
     */
    HistoryDeviceInformationOpenHelper mHistoryDeviceOpenHelper;

    /**
     * Constructor
     *
     * @param context Context
     */
    public HistoryManager(@NonNull Context context) {
        mContext = context;
        mHistoryDeviceOpenHelper = new HistoryDeviceInformationOpenHelper(context);
    }

    /**
     * get Last function of application. ### Not Implement ###
     */
    public void lastFunctionOfApplication() {

    }

    /**
     *  Dump informations of history.
     *  ### Not Implement ###
     */
    public void dump() {

    }

    /**
     * find a EvPluginDevice history by UniqueId.
     *
     * @param uniqueID UniqueID.
     * @return EvPluginDevice. if you did not find any EvPluginDevice, null returns.
     */
    @Nullable
    public EvPluginDevice findEvPluginDeviceWithUniqueId(@NonNull UniqueID uniqueID) {
        // Returns null when no row matches. A null ID throws NullPointerException.
        return mHistoryDeviceOpenHelper.readHistoryDeviceWithUniqueId(uniqueID);
    }

    /**
     * find a EvPluginDevice history by BluethoothAddress.
     *
     * @param bluetoothAddress BluethoothAddress.
     * @return EvPluginDevice. if you did not find any EvPluginDevice, null returns.
     */
    @Nullable
    public EvPluginDevice findEvPluginDeviceWithBluethoothAddress(@NonNull BluetoothAddress bluetoothAddress) {
        // Matches the exact address text. If several rows share it, the first row the query
        // returns is used.
        return mHistoryDeviceOpenHelper.readHistoryDeviceWithBluetoothAddress(bluetoothAddress);
    }

    /**
     * add EvPluginDevice.
     *
     * @param evPluginDevice EvPluginDevice.
     */
    public void addHistoryDevice(EvPluginDevice evPluginDevice) {
        // A row with the same unique ID is replaced; otherwise a new row is added. A failed write
        // rolls back and is not reported.
        mHistoryDeviceOpenHelper.insertHistoryDevice(evPluginDevice);
    }

    /**
     * delete all data of EvPluginDevice.
     *
     */
    public void deleteHistoryEvPluginDevice() {
        // Removes every row but keeps the table.
        mHistoryDeviceOpenHelper.deleteAll();
    }
}
