package com.draratro.songpal.ev.app.information;

import android.net.Uri;

/**
 * The device's listening-position preset and speaker levels, and their status.
 */
public class CalveZoContentProvider extends InformationContentProvider {
    public static final String AUTHORITY = "com.draratro.songpal.ev.listeningposition";
    public static final Uri informationUri = uri(AUTHORITY, "information");
    public static final Uri statusUri = uri(AUTHORITY, "status");

    public CalveZoContentProvider() {
        super(InformationOpenHelper.LISTENING_POSITION_INFORMATION_TABLE);
    }
}
