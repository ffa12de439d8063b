/*
 * Holds two integer dimension resource ids as public constants.
 */
package app.link.frame;

final public class DimenRes {
	public static final int firstDimenRes = 2131165344;
	public static final int secondDimenRes = 2131165346;
}
