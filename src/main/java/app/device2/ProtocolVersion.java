/*
 * Wraps a protocol version number; negative values throw IllegalArgumentException, while zero is
 * accepted.
 */
package app.device2;

public class ProtocolVersion {

	private int version;

	public ProtocolVersion(int version) {
		if (version < 0) {
			throw new IllegalArgumentException();
		}
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

}
