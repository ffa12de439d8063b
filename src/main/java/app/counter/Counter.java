/*
 * Defines an abstract integer counter and a shared default instance resolved once at class
 * initialization. The nested delegating counter forwards every read to that default, so EMPTY
 * reports whatever the default returns.
 */
package app.counter;

import java.io.Serializable;

import app.throwable.b_2;
import l1.e_2;

public abstract class Counter {

	public abstract int getValue();


	public static final DelegatingCounter EMPTY = new DelegatingCounter(null);

	/**
	 * 既定のカウンターへ委譲する。
	 */
	public static final class DelegatingCounter extends Counter implements Serializable {

		private DelegatingCounter() {}

		public DelegatingCounter(e_2 marker) {
			// The marker argument is ignored, so every instance behaves identically.
			this();
		}

		@Override
		public int getValue() {
			return Counter.getDefault().getValue();
		}

	}



	private static final Counter DEFAULT;

	/**
	 * 既定のカウンター。
	 */
	public static final Counter getDefault() {
		return DEFAULT;
	}

	static {
		DEFAULT = b_2.a.b();
	}
}
