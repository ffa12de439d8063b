/*
 * Holds one private Context field, initially null, with no methods.
 */
package com.draratro.songpal.ev.app.settings;

import android.content.Context;

public class EvPluginContext {

    private Context mContext = null;

}
