package com.draratro.songpal.ev.app.information;

import android.net.Uri;

/**
 * The device's sub-woofer position (preset or distance), and its status.
 */
public class SubWooferPresetContentProvider extends InformationContentProvider {
    public static final String AUTHORITY = "com.draratro.songpal.ev.subwooferpreset";
    public static final Uri informationUri = uri(AUTHORITY, "information");
    public static final Uri statusUri = uri(AUTHORITY, "status");

    public SubWooferPresetContentProvider() {
        super(InformationOpenHelper.SUBWOOFER_PRESET_INFORMATION_TABLE);
    }
}
