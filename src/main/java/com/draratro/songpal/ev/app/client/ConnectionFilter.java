/*
 * Filter that matches status 0 and category 0; ConnectionCommunicationClient passes it when
 * registering its ConnectionReceiver.
 */
package com.draratro.songpal.ev.app.client;

import com.draratro.songpal.ev.linkservice.receiver.LinkServiceFilter;

public class ConnectionFilter extends LinkServiceFilter {

    public ConnectionFilter() {
        super();
        addStatus(0);
        addCategory(0);
    }
}
