/*
 * Wraps a non-empty string that identifies a plugin device; the history table uses it as its
 * primary key and as a lookup key. It is Serializable and compares by its string.
 */
package com.draratro.songpal.ev.app.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * The class manage uniqueID for distinguishing the plugin devices.
 *
 */

public class UniqueID implements Serializable {

    private static final long serialVersionUID = -3409022714274809327L;

    private String mUniqueID;

    public UniqueID(@NonNull String uniqueID) {
        // Only null and the empty string are rejected; a string of spaces is accepted.
        if (uniqueID == null || uniqueID.equals("")) {
            throw new IllegalArgumentException();
        }
        mUniqueID = uniqueID;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if(!(obj instanceof UniqueID)) {
            return false;
        }
        // For a UniqueID, obj.toString() is its raw ID, so equality is a case-sensitive string
        // match.
        String uniqueID = obj.toString();
        return (mUniqueID.equals(uniqueID));
    }

    @Override
    public int hashCode() {
        return mUniqueID.hashCode() + 31;
    }
    @Override
    @NonNull
    public String toString() {
        return mUniqueID;
    }
}
