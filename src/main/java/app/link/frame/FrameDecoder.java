/*
 * Reverses FrameEncoder's framing: it skips start bytes, stops at the first end byte, restores
 * escaped bytes, and checks that the last decoded byte equals the low byte of the sum of those
 * before it. It returns null on a truncated escape, an empty frame or a checksum mismatch;
 * otherwise the decoded bytes, checksum byte included, go into a LinkPacket.
 */
package app.link.frame;

import com.draratro.songpal.ev.linkservice.LinkPacket;

import java.io.ByteArrayOutputStream;

public class FrameDecoder {

	private ByteArrayOutputStream dropLastByte(ByteArrayOutputStream stream) {
		int size = stream.size();
		byte[] buffer = stream.toByteArray();
		ByteArrayOutputStream newStream = new ByteArrayOutputStream();
		newStream.write(buffer, 0, size - 1);
		return newStream;
	}

	private byte lastByte(ByteArrayOutputStream stream) {
		int size = stream.size();
		byte[] buffer = stream.toByteArray();
		return buffer[size - 1];
	}

	public LinkPacket decode(ByteArrayOutputStream streamEncoded) 
	{
		ByteArrayOutputStream streamDecoded = new ByteArrayOutputStream();
		byte[] buffer = streamEncoded.toByteArray();
		int length = streamEncoded.size();
		
		for (int i = 0; i < length; i++) {
			byte b = buffer[i];
			switch (b) {
				// frame end
				case 60:
					// Setting i to length ends the loop, so anything after the first end byte is
					// ignored.
					i = length;
					break;
				
				// escape: next byte carries the original value without bit 0x10
				case 61:
					i++;
					if (i >= length) {
						return null;
					}
					// For example, the pair 0x3d 0x2c yields 0x2c | 0x10 = 0x3c, which is 60, the
					// end byte itself.
					b = (byte)(buffer[i] | 0x10);
					streamDecoded.write(b);
					break;
					
				// frame start
				case 62:
					break;
				 
				default:
					streamDecoded.write(b);
					break;
			}
		}

		// check checksum
		if (streamDecoded.size() == 0) {
			// This check also keeps lastByte and dropLastByte from indexing at -1.
			return null;
		}
		byte crc = lastByte(streamDecoded);
		ByteArrayOutputStream streamForCalc = dropLastByte(streamDecoded);
		Sum8Checksum checksum = new Sum8Checksum();
		
		checksum.reset();
		checksum.update(streamForCalc.toByteArray(), 0, streamForCalc.size());
		byte calculated = (byte) (checksum.getValue() & 0xFF);
		
		if (crc != calculated) {
			// illegal checksum
			return null;
		}
		
		return new LinkPacket(streamDecoded);
	}
}
