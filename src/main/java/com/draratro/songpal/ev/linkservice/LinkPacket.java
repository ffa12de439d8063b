package com.draratro.songpal.ev.linkservice;

import java.io.ByteArrayOutputStream;

/**
 * A decoded frame as SppLinkService reads it: type, sequence number, 4-byte length, payload,
 * checksum. Request is the ACK type, response the DATA type, event the SHOT type.
 */
public class LinkPacket extends EVCommandFrame {
    public LinkPacket(ByteArrayOutputStream frame) {
        super(frame);
    }

    public boolean isRequest() {
        return isAckFrame();
    }

    public boolean isResponse() {
        return isDataFrame();
    }

    public boolean isEvent() {
        return isShotFrame();
    }

    public byte getFlags() {
        return getSequenceNumber();
    }

    public PAYLOAD_COMMAND_TYPE getCommand() {
        return getCommandType();
    }

    /** Length field, payload and checksum. */
    public ByteArrayOutputStream getShortBody() {
        return getPayloadData();
    }

    /** Payload only. */
    public ByteArrayOutputStream getBody() {
        return getPayloadDataOnly();
    }

    public byte[] toBytes() {
        return toByteArray();
    }
}
