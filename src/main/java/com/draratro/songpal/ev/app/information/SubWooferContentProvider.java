package com.draratro.songpal.ev.app.information;

import android.net.Uri;

/**
 * The device's sub-woofer volume and attenuation, and their status.
 */
public class SubWooferContentProvider extends InformationContentProvider {
    public static final String AUTHORITY = "com.draratro.songpal.ev.subwoofer";
    public static final Uri informationUri = uri(AUTHORITY, "information");
    public static final Uri statusUri = uri(AUTHORITY, "status");
    /** The same URIs under the older tree's names. */
    public static final Uri INFORMATION_KEY_TYPE_SUB_WOOFER_VOLUME_INFORMATION = informationUri;
    public static final Uri INFORMATION_KEY_TYPE_SUB_WOOFER_VOLUME_STATUS = statusUri;

    public SubWooferContentProvider() {
        super(InformationOpenHelper.SUBWOOFER_INFORMATION_TABLE);
    }
}
