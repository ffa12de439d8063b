package com.draratro.songpal.ev.app.information;

import android.net.Uri;

/**
 * The device's sub-woofer position (preset or distance), and its status.
 */
public class SubWooferPresetContentProvider extends InformationContentProvider {
    public static final String AUTHORITY = "com.draratro.songpal.ev.subwooferpreset";
    public static final Uri informationUri = uri(AUTHORITY, "information");
    public static final Uri statusUri = uri(AUTHORITY, "status");
    /** The same URIs under the older tree's names. */
    public static final Uri INFORMATION_KEY_TYPE_SUBWOOFER_PRESET_INFORMATION = informationUri;
    public static final Uri INFORMATION_KEY_TYPE_SUBWOOFER_PRESET_STATUS = statusUri;

    public SubWooferPresetContentProvider() {
        super(InformationOpenHelper.SUBWOOFER_PRESET_INFORMATION_TABLE);
    }
}
