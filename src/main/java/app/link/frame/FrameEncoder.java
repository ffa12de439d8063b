/*
 * Builds link frames: a header byte, a command byte, a four-byte big-endian length, the payload
 * and a one-byte additive checksum, then escapes them and wraps them between start byte 62 and end
 * byte 60. encodeFrame and encodeData write their result into the buffer field, replacing the
 * previous frame, and getBuffer copies it out; encodeCommand instead returns a new stream for a
 * command with no payload. A single static Sum8Checksum is shared by all instances, so each use
 * resets it first.
 */
package app.link.frame;

import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FrameEncoder {
	private static Sum8Checksum crc = new Sum8Checksum();
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private ByteArrayOutputStream escape(byte stream[]) {
		ByteArrayOutputStream escaped = new ByteArrayOutputStream();

		// Each special byte is sent as escape byte 0x3d followed by the byte with bit 0x10
		// cleared; 60 (0x3c) becomes 0x3d 0x2c, and FrameDecoder sets bit 0x10 again.
		byte escStart[] = { (byte) 0x3d, (byte) 0x2e };
		byte escEnd[] =   { (byte) 0x3d, (byte) 0x2c }; 
		byte escEsc[] =   { (byte) 0x3d, (byte) 0x2d };
		
		// frame start
		escaped.write(62);
		
		for (byte b : stream) {
			switch(b) {
				case 60:
					escaped.write(escEnd, 0, 2);
					break;
					
				case 61:
					escaped.write(escEsc, 0, 2);
					break;				
				
				case 62:
					escaped.write(escStart, 0, 2);
					break;
				
				default:
					escaped.write(b);
					break;
			}
		}
		
		// frame end
		escaped.write(60);
		return escaped;
	}

	/**
	 * Returns a copy of the last frame built by encodeFrame or encodeData, or an empty array
	 * before either has run.
	 */
	public byte[] getBuffer() {
		return buffer.toByteArray();
	}

	public ByteArrayOutputStream encodeCommand(byte commandId)
	{
		ByteArrayOutputStream streamEncoded;
		{
			streamEncoded = new ByteArrayOutputStream();
			streamEncoded.write(62);

			// Header 1, the command and a zero length, as a command carries no payload; commandId
			// 5 sums to 1 + 5 = 6, giving checksum byte 0x06.
			byte bytesForChecksum[] = new byte[6];
			bytesForChecksum[0] = 1;
			bytesForChecksum[1] = commandId;

			// length
			bytesForChecksum[2] = 0;
			bytesForChecksum[3] = 0;
			bytesForChecksum[4] = 0;
			bytesForChecksum[5] = 0;

			crc.reset();
			crc.update(bytesForChecksum, 0, bytesForChecksum.length);
			long checksum = crc.getValue();

			streamEncoded.write(bytesForChecksum, 0, bytesForChecksum.length);

			// checksum
			streamEncoded.write( (byte) (checksum & 0xff) );

			streamEncoded.write(60);
		}
		
		return streamEncoded;
	}
	
	public void encodeFrame(byte[] data, int size, byte command)
	{
		byte b;
		// The old frame is cleared first, and the field is replaced by the escaped result at the
		// end.
		buffer.reset();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		// header
		b = 0x0a;
		stream.write(b);
		
		// command
		b = command;
		stream.write(b);

		// data size
		b = (byte) ((size >> 24) & 0xff);
		stream.write(b);
		b = (byte) ((size >> 16) & 0xff);
		stream.write(b);
		b = (byte) ((size >> 8) & 0xff);
		stream.write(b);
		b = (byte) (size & 0xff);
		stream.write(b);
		
		// write data
		try {
			stream.write(data);
		} catch (IOException e) {
			Logger.logErrorThrowable(e);
		}

		// checksum
		crc.reset();
		// The checksum covers header, command, length and data, but not the start and end bytes
		// that escape adds.
		crc.update(stream.toByteArray(), 0, stream.size());
		b = (byte) (crc.getValue() & 0xff);
		stream.write(b);
		
		// escape
		buffer = escape(stream.toByteArray());
	}

	public void encodeData(byte[] data, int size)
	{
		byte b;
		buffer.reset();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		// header
		b = 0x1a;
		stream.write(b);
		
		// command
		b = (byte) 0xff;
		stream.write(b);

		// data size
		b = (byte) ((size >> 24) & 0xff);
		stream.write(b);
		b = (byte) ((size >> 16) & 0xff);
		stream.write(b);
		b = (byte) ((size >> 8) & 0xff);
		stream.write(b);
		b = (byte) (size & 0xff);
		stream.write(b);
		
		// write data
		try {
			stream.write(data);
		} catch (IOException e) {
			Logger.logErrorThrowable(e);
		}

		// checksum
		crc.reset();
		crc.update(stream.toByteArray(), 0, stream.size());
		b = (byte) (crc.getValue() & 0xff);
		stream.write(b);
		
		// escape
		buffer = escape(stream.toByteArray());
	}
}
