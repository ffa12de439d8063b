/*
 * Holds two integer string resource ids as public constants.
 */
package app.link.frame;

final public class StringRes {
	public static final int firstStringRes = 2131689495;
	public static final int secondStringRes = 2131689496;
}
