package com.draratro.songpal.ev.app.information;

import android.net.Uri;

/**
 * The device's listening-position preset and speaker levels, and their status.
 */
public class CalveZoContentProvider extends InformationContentProvider {
    public static final String AUTHORITY = "com.draratro.songpal.ev.listeningposition";
    public static final Uri informationUri = uri(AUTHORITY, "information");
    public static final Uri statusUri = uri(AUTHORITY, "status");
    /** The same URIs under the older tree's names. */
    public static final Uri INFORMATION_KEY_TYPE_LISTENING_POSITION_INFORMATION = informationUri;
    public static final Uri INFORMATION_KEY_TYPE_LISTENING_POSITION_STATUS = statusUri;

    public CalveZoContentProvider() {
        super(InformationOpenHelper.LISTENING_POSITION_INFORMATION_TABLE);
    }
}
