/*
 * Base type for presets that turn themselves into display text through a Context.
 */
package com.draratro.songpal.ev.app.capability;

import android.content.Context;

public abstract class PresetBase {
    public abstract String getString(Context context);
}
