/*
 * Wraps a string that the constructor guarantees non-empty, rejecting null or empty input with
 * IllegalArgumentException.
 */
package app.device2;

import android.text.TextUtils;

import java.io.Serializable;

public class NonEmptyString implements Serializable {
	private String value;

	public NonEmptyString(String value) {
		if (TextUtils.isEmpty(value)) {
			throw new IllegalArgumentException();
		}
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (! (o instanceof NonEmptyString)) {
			return false;
		}
		// Compares against the other object's toString, which for this class returns its wrapped
		// value.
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
