/*
 * Gives callers the default SharedPreferences of the given context through one static method; the
 * private constructor prevents instances.
 */
package app.res;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The plug-in's one SharedPreferences.
 */
public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
