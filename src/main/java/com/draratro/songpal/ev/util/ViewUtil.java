/*
 * Removes a global layout listener through whichever ViewTreeObserver method the running API level
 * offers; a null observer is ignored.
 */
package com.draratro.songpal.ev.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

public class ViewUtil {
    @SuppressLint("NewApi")
    public static void removeGlobalOnLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if ( viewTreeObserver != null ) {
            // Below API 16 only the older method name exists.
            if ( Build.VERSION.SDK_INT < 16 ) {
                viewTreeObserver.removeGlobalOnLayoutListener( listener );
            } else {
                viewTreeObserver.removeOnGlobalLayoutListener( listener );
            }
        }
    }
}
