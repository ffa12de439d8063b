/*
 * Keeps a running total of the bytes fed in, each counted as unsigned 0 to 255; the shown callers
 * use only the low byte of getValue().
 */
package app.link.frame;

import java.util.zip.Checksum;

public class Sum8Checksum implements Checksum {

	private long sum = 0;
		
	@Override
	public long getValue() {
		return sum;
	}

	@Override
	public void reset() {
		sum = 0;
	}

	@Override
	public void update(int i) {
		// Masking makes byte 0xFF add 255 rather than -1.
		sum += (i & 0xff);
	}

	@Override
	public void update(byte[] b, int off, int len) {
		for (int i = 0; i < len; i++) {
			this.update((int)b[i + off]);
		}
	}
}
