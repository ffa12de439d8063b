package com.draratro.songpal.ev.app.information;

import android.net.Uri;

/**
 * The device's fader and balance, and their status.
 */
public class FaderBalanceContentProvider extends InformationContentProvider {
    public static final String AUTHORITY = "com.draratro.songpal.ev.faderbalance";
    public static final Uri informationUri = uri(AUTHORITY, "information");
    public static final Uri statusUri = uri(AUTHORITY, "status");
    /** The same URIs under the older tree's names. */
    public static final Uri INFORMATION_KEY_TYPE_FADER_BALANCE_INFORMATION = informationUri;
    public static final Uri INFORMATION_KEY_TYPE_FADER_BALANCE_STATUS = statusUri;

    public FaderBalanceContentProvider() {
        super(InformationOpenHelper.FADER_BALANCE_INFORMATION_TABLE);
    }
}
