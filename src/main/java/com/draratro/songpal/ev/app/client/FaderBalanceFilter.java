/*
 * Filter with status 1 and category 1, used when registering a FaderBalanceReceiver.
 */
package com.draratro.songpal.ev.app.client;

import com.draratro.songpal.ev.linkservice.receiver.LinkServiceFilter;

public class FaderBalanceFilter extends LinkServiceFilter {

    public FaderBalanceFilter() {
        addStatus(1);
        addCategory(1);
    }

};
