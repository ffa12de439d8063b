/*
 * Puts the fader balance, CalveZo and subwoofer capability stores behind one facade keyed by
 * device unique ID. Calls must run in order: construct, initialize, then any queries or updates,
 * then finish; recycle drops the context. Updates are routed by the runtime class of each map key,
 * and getFunctionList turns each stored capability into a marker function object.
 */
package com.draratro.songpal.ev.app.capability;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.ev.app.history.UniqueID;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceCapabilityManager {
    private Context mContext;
    private FaderBalanceCapabilityOpenHelper mFaderBalanceOpenHelper;
    private CalveZoCapabilityOpenHelper mCalveZoOpenHelper;
    private SubWooferCapabilityOpenHelper mSubWooferOpenHelper;

    public DeviceCapabilityManager(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Clears only the context. initialize builds the helpers from mContext, so it must be called
     * before this.
     */
    public void recycle() {
        mContext = null;
    }

    /**
     * Must run before any other method except recycle. Until then the helper fields are null and
     * every query, update or clear throws NullPointerException.
     */
    public void initialize() {
        mFaderBalanceOpenHelper = new FaderBalanceCapabilityOpenHelper(mContext);
        mCalveZoOpenHelper = new CalveZoCapabilityOpenHelper(mContext);
        mSubWooferOpenHelper = new SubWooferCapabilityOpenHelper(mContext);
    }

    /**
     * After this the helpers are null again, so further calls throw until initialize runs again.
     */
    public void finish() {
        mFaderBalanceOpenHelper = null;
        mCalveZoOpenHelper = null;
        mSubWooferOpenHelper = null;
    }

    /**
     * Returns one marker object for each function whose capability is stored for the ID, in fader,
     * CalveZo, subwoofer order. A device with only fader data stored, for example, gives a
     * one-element list. Each check opens and reads its own database.
     */
    @NonNull
    public List<EvPluginFunction> getFunctionList(@NonNull UniqueID uniqueID) {
        List<EvPluginFunction> functionList = new ArrayList<>();

        FaderBalanceFunctionCapability fbCapability = getFaderBalanceFunctionCapability(uniqueID);
        if (fbCapability != null) {
            functionList.add(new FaderBalanceFunction());
        }

        // A CalveZo entry also needs the subwoofer row in its store, because that getCapability
        // returns null without it.
        CalveZoFunctionCapability lpCapability = getCalveZoFunctionCapability(uniqueID);
        if (lpCapability != null) {
            functionList.add(new CalveZoFunction());
        }

        SubWooferFunctionCapability swCapability = getSubWooferFunctionCapability(uniqueID);
        if (swCapability != null) {
            functionList.add(new SubWooferVolumeFunction());
        }

        return functionList;
    }

    /**
     * Each store deletes in its own call, so a failure partway leaves the earlier stores already
     * cleared.
     */
    public void clearDeviceCapabilities(@NonNull UniqueID uniqueID) {
        mFaderBalanceOpenHelper.delete(uniqueID);
        mCalveZoOpenHelper.delete(uniqueID);
        mSubWooferOpenHelper.delete(uniqueID);
    }

    public void dump() {

    }

    @Nullable
    public FaderBalanceFunctionCapability getFaderBalanceFunctionCapability(@NonNull UniqueID uniqueID) {
        return mFaderBalanceOpenHelper.getCapability(uniqueID);
    }

    @Nullable
    public CalveZoFunctionCapability getCalveZoFunctionCapability(@NonNull UniqueID uniqueID) {
        return mCalveZoOpenHelper.getCapability(uniqueID);
    }

    /**
     * True once the CalveZo store has run a schema upgrade in the current helper instance.
     */
    public boolean isCalveZoDbUpdated() {
        return mCalveZoOpenHelper.dbUpdated();
    }

    @Nullable
    public SubWooferFunctionCapability getSubWooferFunctionCapability(@NonNull UniqueID uniqueID) {
        return mSubWooferOpenHelper.getCapability(uniqueID);
    }

    /**
     * Dispatches on the key's class and casts its value to the matching capability type. A
     * mismatched value throws ClassCastException, and keys of any other class are ignored. Each
     * store writes in its own transaction, so an exception midway keeps the updates already made.
     */
    public void updateDeviceCapabilities(@NonNull UniqueID uniqueID,
                                         @NonNull Map<EvPluginFunction, FunctionCapabilityBase> capabilityMap) {
        Set<EvPluginFunction> capabilityFunctionSet = capabilityMap.keySet();
        for (EvPluginFunction function : capabilityFunctionSet) {
            if (function instanceof FaderBalanceFunction) {
                updateFaderBalanceCapability(uniqueID, (FaderBalanceFunctionCapability) capabilityMap.get(function));
            } else if (function instanceof CalveZoFunction) {
                updateCalveZoFunctionCapability(uniqueID ,(CalveZoFunctionCapability) capabilityMap.get(function));
            } else if (function instanceof SubWooferVolumeFunction) {
                updateSubWooferFunctionCapability(uniqueID ,(SubWooferFunctionCapability) capabilityMap.get(function));
            }
        }
    }

    public void updateFaderBalanceCapability(@NonNull UniqueID uniqueID,
                                             @NonNull FaderBalanceFunctionCapability faderBalanceFunctionCapability) {
        mFaderBalanceOpenHelper.insert(uniqueID, faderBalanceFunctionCapability);
    }

    public void updateSubWooferFunctionCapability(@NonNull UniqueID uniqueID,
                                                  @NonNull SubWooferFunctionCapability subWooferFunctionCapability) {
        mSubWooferOpenHelper.insert(uniqueID, subWooferFunctionCapability);
    }

    /**
     * The CalveZo store deletes and re-inserts every row for the ID, while the fader balance store
     * updates its row in place.
     */
    public void updateCalveZoFunctionCapability(@NonNull UniqueID uniqueID,
                                                          @NonNull CalveZoFunctionCapability calveZoFunctionCapability) {
        mCalveZoOpenHelper.insert(uniqueID, calveZoFunctionCapability);
    }
}
