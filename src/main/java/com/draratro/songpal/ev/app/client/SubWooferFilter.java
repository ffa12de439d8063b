/*
 * Filter with status 1 and category 2, used when registering a SubWooferReceiver.
 */
package com.draratro.songpal.ev.app.client;

import com.draratro.songpal.ev.linkservice.receiver.LinkServiceFilter;

public class SubWooferFilter extends LinkServiceFilter {

    public SubWooferFilter() {
        addStatus(1);
        addCategory(2);
    }
}
