package com.draratro.songpal.ev.app.information;

import android.net.Uri;

/**
 * The device's fader and balance, and their status.
 */
public class FaderBalanceContentProvider extends InformationContentProvider {
    public static final String AUTHORITY = "com.draratro.songpal.ev.faderbalance";
    public static final Uri informationUri = uri(AUTHORITY, "information");
    public static final Uri statusUri = uri(AUTHORITY, "status");

    public FaderBalanceContentProvider() {
        super(InformationOpenHelper.FADER_BALANCE_INFORMATION_TABLE);
    }
}
