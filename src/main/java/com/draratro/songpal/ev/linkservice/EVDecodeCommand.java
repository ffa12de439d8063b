/*
 * Turns one raw received packet into a checked EVCommandFrame. It first strips the framing and
 * undoes escapes, then checks the minimum size, the declared length and the trailing checksum,
 * returning null if any check fails. The unescaped buffer itself becomes the frame's backing data.
 */
package com.draratro.songpal.ev.linkservice;

import app.link.frame.Sum8Checksum;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;

public class EVDecodeCommand {
    private static final int FRAME_HEADER_SIZE = 6;
    public @Nullable EVCommandFrame analysisCommandPacket(@NonNull ByteArrayOutputStream commandPacket) {

        ByteArrayOutputStream commandData = new ByteArrayOutputStream();
        byte[] packetBytes = commandPacket.toByteArray();
        final int size = commandPacket.size();
        int i = 0;
        // 0x3e is dropped wherever it appears, and 0x3c ends decoding, so bytes after it are
        // ignored. 0x3d means the next byte is restored by setting bit 0x10, so 0x3d 0x2e becomes
        // 0x3e.
        while(i<size)
        {
            final byte data = packetBytes[i];
            switch(data)
            {
                case 0x3e:
                    break;
                case 0x3c:
                    i=size;
                    break;
                case 0x3d: {
                    // An escape as the last byte has nothing to restore, so decoding stops there.
                    if (i + 1 >= size) {
                        i = size;
                        break;
                    }
                    byte escByte;
                    escByte = packetBytes[++i];
                    escByte = (byte) (escByte | 0x10);
                    commandData.write(escByte);
                    break;
                }
                default:
                    commandData.write(data);
                    break;
            }
            ++i;
        }


        final int frameSize = commandData.size();
        // Six header bytes plus the checksum byte are the least a frame can hold.
        if (frameSize < FRAME_HEADER_SIZE + 1) {
            return null;
        }
        byte[] frameBytes = commandData.toByteArray();
        final int declaredLen =
                ((frameBytes[2] & 0xFF) << 24)
                        | ((frameBytes[3] & 0xFF) << 16)
                        | ((frameBytes[4] & 0xFF) << 8)
                        | (frameBytes[5] & 0xFF);
        // A length with its top bit set reads as negative. Otherwise the header and checksum must
        // still fit, so a 10-byte frame allows at most 3 payload bytes.
        if (declaredLen < 0 || declaredLen > frameSize - FRAME_HEADER_SIZE - 1) {
            return null;
        }

        // The checksum covers every byte before the last, header included, and only the low 8 bits
        // of the Sum8Checksum value are compared with it.
        byte originalSum = getSumData(commandData);
        ByteArrayOutputStream payload = getPayload(commandData);

        Sum8Checksum sumCalc = new Sum8Checksum();
        sumCalc.reset();
        sumCalc.update(payload.toByteArray(),0, payload.size());
        long sum = sumCalc.getValue();
        final byte checksum = (byte) (0xFF & sum);

        if(originalSum!=checksum){
            return null;
        }

        return new EVCommandFrame(commandData);
    }

    private byte getSumData(@NonNull ByteArrayOutputStream commandData){
        final int size=commandData.size();
        byte[] commandDataByte=commandData.toByteArray();
        return commandDataByte[size-1];
    }

    private @NonNull ByteArrayOutputStream getPayload(ByteArrayOutputStream commandData){
        final int size=commandData.size();
        byte[] commandDataByte=commandData.toByteArray();
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(commandDataByte, 0, size-1);
        return payload;
    }
}
