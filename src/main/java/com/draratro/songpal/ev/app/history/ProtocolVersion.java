/*
 * Wraps a protocol version number that must be zero or greater.
 */
package com.draratro.songpal.ev.app.history;

/**
 * The class manage protocol version.
 *
 */
public class ProtocolVersion {

    private int mProtocolVersion;

    public ProtocolVersion(int protocolVersion) {
        // Zero is accepted; only negative values throw.
        if (protocolVersion < 0 ) {
            throw new IllegalArgumentException();
        }
        mProtocolVersion = protocolVersion;
    }

    public int getProtocolVersion() {
        return mProtocolVersion;
    }
}
