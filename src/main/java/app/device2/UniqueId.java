/*
 * Serializable identifier wrapping a non-null, non-empty string. Equality and hash code depend
 * only on that string, and toString returns it unchanged for use as a database key.
 */
package app.device2;

import java.io.Serializable;

public class UniqueId implements Serializable {
	private String value;

	public UniqueId(String value) {
		if (value == null || value.equals("")) {
			throw new IllegalArgumentException();
		}
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (! (o instanceof UniqueId)) {
			return false;
		}
		return value.equals(o.toString());
	}

	@Override
	public int hashCode() {
		return 31 + value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}


}
