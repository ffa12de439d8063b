package com.draratro.songpal.ev.app.client;

import com.draratro.songpal.ev.linkservice.receiver.LinkServiceFilter;

/**
 * Status 1 with category 3; used only to register a CalveZoReceiver.
 */
public class CalveZoFilter extends LinkServiceFilter {
    public CalveZoFilter() {
        addStatus(1);
        addCategory(3);
    }
}
