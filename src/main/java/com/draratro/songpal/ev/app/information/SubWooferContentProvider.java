package com.draratro.songpal.ev.app.information;

import android.net.Uri;

/**
 * The device's sub-woofer volume and attenuation, and their status.
 */
public class SubWooferContentProvider extends InformationContentProvider {
    public static final String AUTHORITY = "com.draratro.songpal.ev.subwoofer";
    public static final Uri informationUri = uri(AUTHORITY, "information");
    public static final Uri statusUri = uri(AUTHORITY, "status");

    public SubWooferContentProvider() {
        super(InformationOpenHelper.SUBWOOFER_INFORMATION_TABLE);
    }
}
